/*
 * Uploads recorded audio files to a server in two HTTP steps. uploadFile(String[], String[],
 * listener) cuts a time key out of the first file name and looks it up in the local database. It
 * copies app id, test mode and audio id from the matching row into fields, and apply4upload then
 * posts those fields with the device fields as XML. If the reply carries status "200", its code is
 * appended to the server path and uploadFileAction sends the files. On success the database row is
 * updated, the first file is deleted and the listeners are told. apply4upload reads the fields the
 * lookup fills, so calling it first sends empty or null values.
 */
package com.chinamobile.ots.upload.wav.moscheck;

import android.content.Context;
import android.database.Cursor;

import com.chinamobile.ots.upload.wav.db.Mos_Database;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadWavFilewrapper {

	private Context mContext;
	/**
	 * Set by the constructor and used only by sendFlag, which fires only after a successful
	 * upload.
	 */
	private IUploadWavListener onUploadWavListener = null;// 文件上传监听器

	private String ip;
	private String port;
	/**
	 * The constructor overwrites this with modulecode; it is sent as DevType, so setDevType must
	 * be called before apply4upload to take effect.
	 */
	private String devType = "Mobile";
	private String devModel = "";
	private String devImei = "";
	private String testMode = "";
	private String code = "";
	private String appid = "";
	private String audioid;
	/**
	 * Holds the array from the last non-empty uploadFile call; only its first entry names the time
	 * key and the file that is deleted.
	 */
	private String[] srcZipFile = null;// 待上传数据数组

	
	public UploadWavFilewrapper(Context context,String modulecode,String phoneMode, String imei,
			String ip, String port,String code,
			IUploadWavListener onUploadWavListener) {
		this.devModel = phoneMode;
		this.devImei = imei;
		this.ip = ip;
		this.port = port;
		this.devType = modulecode;
		this.code = code;
		this.mContext = context;
		this.onUploadWavListener = onUploadWavListener;
	}

	public String getTestMode() {
		return testMode;
	}

	public void setTestMode(String testMode) {
		this.testMode = testMode;
	}

	public String getDevType() {
		return devType;
	}

	public void setDevType(String devType) {
		this.devType = devType;
	}

	public String getDevModel() {
		return devModel;
	}

	public void setDevModel(String devModel) {
		this.devModel = devModel;
	}

	public String getDevImei() {
		return devImei;
	}

	public void setDevImei(String devImei) {
		this.devImei = devImei;
	}
	

	// 通过监听器回调文件上传结果(文件名、上传id)
	private void sendFlag(boolean isUpload, String uploadFile, String uploadWavId) {
		// The order is fixed for the listener: the file's time key first, then the server's upload
		// code.
		String[] result = new String[] { uploadFile, uploadWavId };
		if (onUploadWavListener != null) {
			onUploadWavListener.onUploadFinish(isUpload, result);
		}
	}
	
	
	/**
	 * 上传文件
	 * 
	 * @param mySrcZipFile 数据文件路径
	 * @return
	 */
	public boolean uploadFile(String[] mySrcReportFile,
			String[] mySrcZipFile, IUploadWavListener listener) {
		boolean isUpload =false;
		// A null or empty array returns false at once, and neither listener is called.
		if(mySrcZipFile == null || mySrcZipFile.length == 0){
			return isUpload;
		}else{
			srcZipFile = mySrcZipFile;
		}

		String mosTime = null;
		try {
			// Keeps the characters from index 22 up to length-11: a 40-character name gives
			// substring(22, 29), 7 characters. A name shorter than 33 characters throws here,
			// which is caught, so mosTime stays null and no lookup runs.
			mosTime = new File(srcZipFile[0]).getName().substring(22, new File(srcZipFile[0]).getName().length() - 11);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Cursor cu = null;
		
		if(mosTime != null){
			
			cu = Mos_Database.getInstance(mContext).selectmostime(mosTime);
			
		}
		
		// If several rows match, the loop leaves the values of the last row. Columns 3, 5 and 4
		// feed appid, testMode and audioid.
		if (cu != null && cu.getCount() != 0){
			
			while (cu.moveToNext()) {
				
				appid = cu.getString(3);
				testMode = cu.getString(5);
				audioid = cu.getString(4);
				
			}		
		
			String[] strTemp = apply4upload(ip, port);
			// Only a parsed status of exactly "200" starts the file upload; any other reply skips
			// straight to closing the cursor and the per-call listener.
			if(strTemp != null && strTemp.length == 2 && strTemp[0].equals("200")){

				String uploadURL = "http://" + ip + ":" + port + "/ctp/" + strTemp[1];
				isUpload = uploadFile(uploadURL, srcZipFile, true);
	
				String name = "";
				if(isUpload){
					File file = new File(srcZipFile[0]);
					name = file.getName();
					// The row is marked "waiting" before the file is deleted, using the same name
					// cuts: the name without its last 11 characters, and the key from index 22.
					Mos_Database.getInstance(mContext).updatemos("waiting",name.substring(0, name.length()-11),name.substring(22,name.length()-11));
					file.delete();
					
				}
				
				// name stays "" unless the upload succeeded, so the constructor's listener hears
				// only about successes.
				if(!name.equals(""))	{
					sendFlag(isUpload, name.substring(22,name.length()-11),strTemp[1]);
				}				
			}
					
		}
		
		
		// The cursor is closed whether or not an upload was tried.
		if (cu != null) {

			cu.close();
		}				
		
		// This per-call listener gets the full file name and runs whenever the array was
		// non-empty, even when no database row matched; after a success both listeners are called.
		if(listener != null){
			String[] result = new String[] { new File(srcZipFile[0]).getName() };			
			listener.onUploadFinish(isUpload, result);
			
		}
			
		
		return isUpload;
		
	}

	
	
	/**
	 * Returns null when the reply code is not 200 or an exception is thrown. Otherwise it returns
	 * the two-entry array from parseXMLContent.
	 */
	public String[] apply4upload(String ip,String port) {
	
		String[] strTemp = null;
		String uploadURL = "http://" + ip + ":" + port + "/ctp/uploadSpecifiedFileApply";
		

		// The order must match BuildXML's indexes: devImei is sent as SN and audioid as
		// AUDIOSAMPLEID.
		String[] s = { testMode, devType, devModel, devImei,appid,code,audioid};

		String body = UploadWavUtil.BuildXML(s);

		OutputStreamWriter out = null;
		BufferedReader reader = null;
		String sTotalString = "";

		OTSLog.e("", "111---upload wav-uploadcode-url-->" + uploadURL);
		OTSLog.e("", "111---upload wav-uploadcode-body-->" + body);
		try {

			URL LinkURL = new URL(uploadURL);
			HttpURLConnection connection = (HttpURLConnection) LinkURL
					.openConnection();
			connection.addRequestProperty("Content-type", "application/xml");
			connection.addRequestProperty("Accept", "application/xml");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			out = new OutputStreamWriter(connection.getOutputStream(), "utf8");

			out.write(body);
			out.flush();
			int resCode = connection.getResponseCode();
			OTSLog.e("", "111---upload wav-uploadcode-resCode->" + resCode);
			if (resCode == 200) {
				InputStream in = connection.getInputStream();
				reader = new BufferedReader(new InputStreamReader(in));

				String sCurrentLine = null;
				while ((sCurrentLine = reader.readLine()) != null) {
					// Lines are joined without separators, which is enough for XML whose structure
					// does not depend on line breaks.
					sTotalString += sCurrentLine;
				}
				reader.close();
				OTSLog.e("", "111---upload wav-uploadcode-->"+ sTotalString);
				strTemp = UploadWavUtil.parseXMLContent(sTotalString,"UploadCode");
			}

		} catch (Exception ex) {
			OTSLog.e("", "111---upload wav-uploadcode-ex->"+ ex.getLocalizedMessage());
			ex.printStackTrace();
		} finally {
			// The streams are also closed after an exception; a close failure is only printed.
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return strTemp;
	}

	
	/**
	 * 上传文件
	 * 
	 * @param srcFiles
	 * @return
	 */
	public boolean uploadFile(String uploadURL, String[] srcFiles,
			boolean isZipFile) {
		// With isZipFile false nothing is sent and true is returned.
		if (isZipFile) {
			// 向服务器端发送上传压缩文件并获得响应
			return uploadFileAction(uploadURL, srcFiles);
		} else {
			return true;
		}

	}

	
	
	public boolean uploadFileAction(String uploadURL, String[] srcFiles) {
		boolean result = false;
		// Null or empty paths leave null slots in the array handed to UploadFile.
		File[] file = new File[srcFiles.length];
		for (int i = 0; i < file.length; i++) {
			if (srcFiles[i] != null && !srcFiles[i].equals("")) {
				file[i] = new File(srcFiles[i]);
			}
		}		
		String responseMessage = new UploadFile().execute(uploadURL, file,
				false);
		// Success needs the response text to contain both "200" and "Successed" anywhere in it.
		if (responseMessage != null
				&& (responseMessage.contains("200"))
				&& responseMessage.contains("Successed")) {
			result = true;
		}
		return result;
	}

}
