/*
 * Checks a server for a newer app version and, if there is one, offers to download and install it.
 * A background thread fetches the version JSON and posts a message to testVersionHandler, which
 * shows a notice dialog. Choosing download opens a progress dialog and fetches the package
 * asynchronously. The bytes are written to a fixed path, and the installer is launched only if the
 * archive's signatures match the installed app's. A forced update cannot be cancelled, and
 * declining it finishes the activity.
 */
package com.cmcc.datiba.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager.LayoutParams;

import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;
import com.example.datiba.utils.SerUrlS;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHelper {
	private final static String TAG = UpdateHelper.class.getSimpleName();
	private final static int FORCE_UPDATE = 111;  //强制更新
	private final static int NORMAL_UPDATE = 222; //普通更新
	private final static int ALREADY_LATEST_VERSION = 333; //已经是最新版本
	/**
	 * The update type only decides how an up-to-date result is reported: a manual check shows a
	 * toast, while an automatic one stays silent.
	 */
	private final static int UPDATE_TYPE_AUTO = 12345; //自动升级
	private final static int UPDATE_TYPE_MANUAL = 54321; //用户手动升级
	private Activity mActivity = null;
	/**
	 * Created by showDownloadDialog when the user accepts a download; the download callbacks
	 * update and dismiss it.
	 */
	private ProgressDialog mDownloadingProgressDialog = null;
	private int mUpdateType = UPDATE_TYPE_AUTO;

	public UpdateHelper(Activity context) {
		this(context, UPDATE_TYPE_AUTO);
	}
	
	public UpdateHelper(Activity context, int updateType) {
		mUpdateType = updateType;
		mActivity = context;
	}

	/**
	 * Returns at once because the network work runs on a new thread; the result arrives later
	 * through testVersionHandler.
	 */
	public void checkIsNeedUpdate(){
		Thread testVersionThread = new CheckIsNeedUpdateThread();
		testVersionThread.start();
	}

	private class CheckIsNeedUpdateThread extends Thread{
		@Override
		public void run() {
			URL myFileUrl = null;
			try {
				myFileUrl = new URL(SerUrlS.VERSION_INFO);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			HttpURLConnection conn = null;
			BufferedReader br = null;
			try {
				conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();

				br = new BufferedReader(new InputStreamReader(is, "utf-8"));
				String data = "";
				StringBuffer sb = new StringBuffer();
				// Reads the whole body into one string before parsing; readLine drops line ends,
				// so each one is added back.
				while ((data = br.readLine()) != null) {
					sb.append(data + "\n");
				}
				String result = sb.toString();
				try {
					JSONObject contentSec = new JSONObject(result);
					String new_versionName = contentSec.optString("versionName");
					String isServer = contentSec.optString("isserver");
					// CommonUtils compares the server's versionName with the running app's, and a
					// dialog message is sent only when it reports that an update is needed.
					boolean isNeedUpdate = CommonUtils.isNeedUpdate(new_versionName,CommonUtils.getAppVersionName(mActivity));
					if (isNeedUpdate) {
						String updateContent = contentSec.optString("update_content");
						// Any isserver value other than "0" takes the forced path.
						if (isServer.equals("0")) {
							Message msg = testVersionHandler.obtainMessage(NORMAL_UPDATE, updateContent);
							testVersionHandler.sendMessage(msg);
						} else {
							Message msg = testVersionHandler.obtainMessage(FORCE_UPDATE, updateContent);
							testVersionHandler.sendMessage(msg);
						}
					} else {
						testVersionHandler.sendEmptyMessage(ALREADY_LATEST_VERSION);
					}
				} catch (JSONException e) {
					// A malformed body sends no message, so no dialog or toast follows.
					e.printStackTrace();
				}
			} catch (IOException e) {
				// The same holds for read failures; the finally block still closes the reader and
				// disconnects.
				e.printStackTrace();
			} finally {
				closeSilently(br);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

	}

	/**
	 * Does the dialog work for messages posted by the check thread; obj carries the update_content
	 * text that becomes the dialog message.
	 */
	private Handler testVersionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FORCE_UPDATE:
				boolean flag = true;
				showNoticeDialog(flag, (String) msg.obj);
				break;
			case NORMAL_UPDATE:
				flag = false;
				showNoticeDialog(flag, (String) msg.obj);
				break;
			case ALREADY_LATEST_VERSION:
				if (UPDATE_TYPE_MANUAL == mUpdateType) {
					SystemInfo.Toast(mActivity, R.string.already_latest_version);
				}
				break;
			default:
				break;
			}
		}
	};

	private void showNoticeDialog(final boolean isForceUpdate, String updateContent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.dialog_update_tips);
		builder.setMessage(updateContent);
		// A forced update cannot be dismissed with back or an outside tap, so only download or
		// finishing the activity remain.
		builder.setCancelable(!isForceUpdate);
		builder.setPositiveButton(R.string.dialog_button_download, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
				// The progress dialog must exist before downloadApk runs, because onProgress
				// writes to mDownloadingProgressDialog without a null check.
				downloadApk();
			}
		});
		builder.setNegativeButton(R.string.dialog_button_later, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (isForceUpdate) {
					mActivity.finish();
				}
			}
		});
		AlertDialog noticeDialog = builder.create();
		noticeDialog.show();
		LayoutParams lp=noticeDialog.getWindow().getAttributes();
		noticeDialog.getWindow().setAttributes(lp);
	}

	private void showDownloadDialog() {
		mDownloadingProgressDialog = new ProgressDialog(mActivity);
		mDownloadingProgressDialog.setCancelable(false);
		mDownloadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
		mDownloadingProgressDialog.setTitle(R.string.dialog_downloading_tips);
		mDownloadingProgressDialog.setMessage(mActivity.getString(R.string.dialog_progress_downloading));  
		mDownloadingProgressDialog.setIndeterminate(false);  
		mDownloadingProgressDialog.setMax(100);
		mDownloadingProgressDialog.setProgress(0);
		mDownloadingProgressDialog.show();
	}

	private void dismissDownloadDialog() {
		if (null != mDownloadingProgressDialog) {
			mDownloadingProgressDialog.dismiss();
		}
	}

	private void downloadApk() {
		String downloadUrl = SerUrlS.APK_DOWNLOAD;
		LogTracer.printLogLevelDebug(TAG, "downloadApk, url = " + downloadUrl);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get(mActivity, downloadUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogTracer.printLogLevelDebug(TAG, "download apk failed! s = " + error);
				LogTracer.printException(error);
				dismissDownloadDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				LogTracer.printLogLevelDebug(TAG, "download apk success!");
				// installApk reads the file from the path that convertByte2Apk writes, so the
				// write has to come first.
				convertByte2Apk(responseBody);
				dismissDownloadDialog();
				installApk();
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// A zero or unknown total would divide by zero, so such callbacks leave the bar as
				// it is.
				if (totalSize <= 0) {
					return;
				}
				// Multiplying in long before dividing avoids overflow and gives whole percents:
				// 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
				int progress = (int)((bytesWritten * 100) / totalSize);
				LogTracer.printLogLevelDebug(TAG, "download apk onLoading! progress = " + progress);
				mDownloadingProgressDialog.setProgress(progress);
			}
		});
	}

	private void installApk() {
		File file = new File(DTBConstants.DOWNLOAD_APK_FILE_FULL_PATH);
		// A missing file shows a toast. A package whose signatures differ from the installed app's
		// is deleted instead of installed, so the user must download it again.
		if (!file.exists()) {
			SystemInfo.Toast(mActivity, "没有找到安装文件");
			return;
		} else if (!isSignedLikeInstalledApp(file)) {
			LogTracer.printLogLevelDebug(TAG, "installApk, apk signature does not match installed app");
			file.delete();
			SystemInfo.Toast(mActivity, "安装文件校验失败，请重新下载");
			return;
		}
		Intent intent = getFileIntent(file);
		mActivity.startActivity(intent);
	}

	private boolean isSignedLikeInstalledApp(File file) {
		PackageManager pm = mActivity.getPackageManager();
		// Reads the archive's signatures without installing it; a file that cannot be parsed, or
		// one with no signatures, fails the check.
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			// The archive must also declare this app's own package name.
			if (installed.signatures == null || !mActivity.getPackageName().equals(archive.packageName)) {
				return false;
			}
			// Compares the signatures as sets, so signer order and duplicate entries do not
			// matter, but every signer must match on both sides.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	private void convertByte2Apk(byte[] data) {
		if (data == null) {
			LogTracer.printLogLevelDebug(TAG, "convertByte2Apk, 下载的文件有问题，请重新下载。");
			return;
		}

		File file = new File(DTBConstants.DOWNLOAD_APK_FILE_FULL_PATH);
		// Removes any earlier download so the file is created fresh.
		if (file.exists()) {
			file.delete();
		}
		OutputStream os = null;
		try {
			try {
				// Creates missing parent folders. A failure here or while writing only prints the
				// trace, and the finally block still closes the stream.
				file.getParentFile().mkdirs();
				file.createNewFile();
				os = new FileOutputStream(file);
				byte[] buffer = new byte[4816];
				int temp = 0;
				InputStream is = new ByteArrayInputStream(data);
				// Copies the in-memory bytes in chunks of up to 4816 bytes; read returns -1 once
				// all of data has been consumed.
				while ((temp = is.read(buffer)) != -1) {
					os.write(buffer, 0, temp);
				}
	            os.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			closeSilently(os);
		}
	}

	private void closeSilently(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private Intent getFileIntent(File file) {
		Uri uri = Uri.fromFile(file);
		String type = getMIMEType(file);
		// Asks the system to view the file with the package-archive type, which opens the
		// installer; NEW_TASK lets it start as its own task.
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, type);
		return intent;
	}

	private String getMIMEType(File f) {
		String type="";
		// Takes the text after the last dot, so "update.apk" gives "apk". A name with no dot gives
		// the whole name, because lastIndexOf returns -1 and substring then starts at 0.
		String fName=f.getName();
		/* 取得扩展名 */
		String end=fName.substring(fName.lastIndexOf(".")+1,fName.length());
		/* 依扩展名的类型决定MimeType */
		if(end.equals("apk")){
			type = "application/vnd.android.package-archive";
		}else{
			type="*/*";
		}
		return type;
	}
}
