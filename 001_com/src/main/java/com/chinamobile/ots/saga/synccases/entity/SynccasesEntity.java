package com.chinamobile.ots.saga.synccases.entity;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.jcommon.support.OTSCTPEncryptionUtil;
import com.chinamobile.ots.jcommon.util.FileUtils;
import com.chinamobile.ots.saga.synccases.entity.listener.SynccasesEntityObserver;
import com.chinamobile.ots.util.jcommon.Zip4jUtils;
import com.chinamobile.ots.util.jhttp.StringHttpResponseHandler;
import com.chinamobile.ots.util.jhttp.manager.OTSHttpClientManager;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the server for the case list, then downloads and unpacks the cases on a worker thread,
 * reporting each stage to the observer.
 */
public class SynccasesEntity {

	/**
	 * 同步callback的url
	 * 
	 * @param uid
	 * @param probeid
	 * @param savePath
	 * @param observer
	 */
	public void syncCases(String uid, String probeid, String probever, String arch, String savePath,
			SynccasesEntityObserver observer) {

		String url = SagaUrl.apprendUrlUidProbeid(uid, probeid, SagaUrl.SyncCasesUrl.SYNCCASE) + "&" + "probever="
				+ probever;

		OTSLog.e("", "111---synccases url-->" + SagaUrl.apprendUrlUidProbeid(uid, probeid, SagaUrl.SyncCasesUrl.SYNCCASE)
				+ "&" + "probever=" + probever);
		// SYNCCASE is used both as the request path and as the key SynccasesMsgDispatch decodes
		// the response with.
		url = OTSCTPEncryptionUtil.encodeUrl(url);
		OTSLog.e("", "111---synccases url--enctyption-->" + url);

		StringHttpResponseHandler handler = new SynccasesMsgDispatch(SagaUrl.SyncCasesUrl.SYNCCASE,
				new SynccasesRequestForwarder(this, uid, probeid, savePath, observer));
		OTSHttpClientManager.getAsyncHttpClient().get(url, handler);
	}

	/**
	 * 下载同步文件
	 * 
	 * @param uid
	 * @param probeid
	 * @param savePath
	 * @param json
	 * @param observer
	 */
	static void startDownload(SynccasesEntity entity, String uid, String probeid, String savePath, String json,
			SynccasesEntityObserver observer) {
		List<ArrayList<SyncCaseBean>> list = parseSyncResponse(json);
		// A null result means the status was not 200, the message was not "SUCCESS", or the
		// response could not be parsed. Any other
		// result runs the download on a new thread, so this method returns before downloading.
		if (list == null || list.size() == 0) {
			if (null != observer) {
				observer.onDownloadError("sync case response parse to  syncobject fail!");
			}
		} else {
			if (null != observer) {
				// This is the number of groups, which is always 2 (parent and self), not the
				// number of cases.
				observer.onDownloadStart(list.size());
			}
			new Thread(new CaseDownloadTask(entity, list, savePath, uid, probeid, observer)).start();
		}

	}

	/**
	 * 解析同步响应中的用例列表
	 * 
	 * @param json
	 * @return
	 */
	static ArrayList<ArrayList<SyncCaseBean>> parseSyncResponse(String json) {

		ArrayList<SyncCaseBean> parentsync = new ArrayList<SyncCaseBean>();
		ArrayList<SyncCaseBean> selfsync = new ArrayList<SyncCaseBean>();
		ArrayList<ArrayList<SyncCaseBean>> sync = new ArrayList<ArrayList<SyncCaseBean>>();
		try {
			JSONObject ob = new JSONObject(json);
			int status = ob.getInt("status");
			String message;
			// The server may send the text as "message" or as "msg". If neither is present, the
			// outer catch returns null.
			try {
				message = ob.getString("message");
			} catch (Exception e) {
				message = ob.getString("msg");
			}
			if (status == 200 && "SUCCESS".equals(message)) {
				JSONObject detail = ob.getJSONObject("detail");
				// The parent section is optional. If it is missing or an entry is bad, the loop
				// stops quietly and keeps the entries already added.
				try {
					JSONArray pcase = detail.getJSONObject("parent").getJSONArray("testcases");
					for (int i = 0; i < pcase.length(); i++) {
						// Each entry is split on commas, e.g. "x,y,z" gives
						// SyncCaseBean("x","y","z"). Fewer than three fields throws.
						String[] temp = pcase.getString(i).split(",");
						parentsync.add(new SyncCaseBean(temp[0], temp[1], temp[2]));
					}
				} catch (Exception e) {
				}
				// The self section is required. If it fails, the outer catch returns null.
				JSONArray scase = detail.getJSONObject("self").getJSONArray("testcases");
				for (int i = 0; i < scase.length(); i++) {
					String[] temp = scase.getString(i).split(",");
					selfsync.add(new SyncCaseBean(temp[0], temp[1], temp[2]));
				}
				sync.add(parentsync);
				sync.add(selfsync);
			} else {
				sync = null;
			}
		} catch (Exception ex) {
			// Parse errors, including bad JSON, return null, so startDownload reports an error.
			OTSLog.e("", "111---pareSyncResponse ex->" + ex.getLocalizedMessage());
			sync = null;
		}
		return sync;
	}

	/**
	 * 判断名称是否包含任一关键字
	 * 
	 * @param key
	 * @param keyowrds
	 * @return
	 */
	static boolean containsAnyKeyword(String key, List<String> keyowrds) {
		// This is a substring match. An empty keyword list gives false, and an empty keyword
		// matches every name.
		for (String keyword : keyowrds) {
			if (key.contains(keyword))
				return true;
		}
		return false;
	}

	/**
	 * 通过动态下载路径获取文件
	 * 
	 * @param path
	 * @return
	 */
	static ArrayList<ArrayList<String>> getFileListFromDownloadCasePath(SynccasesEntity entitiy, String path,
			ArrayList<String> parentpackeage, ArrayList<String> selfpackeage) {
		ArrayList<ArrayList<String>> files = new ArrayList<ArrayList<String>>();
		ArrayList<String> parentall = new ArrayList<String>();
		ArrayList<String> selfall = new ArrayList<String>();
		File[] f = null;
		File file = new File(path);
		if (!file.exists()) {
			throw new IllegalArgumentException("cases is not exists");
		}
		// Both checks throw before anything is extracted or deleted.
		if (!path.endsWith(".zip")) {
			throw new IllegalArgumentException("cases is not a zip file");
		}
		// The zip is unpacked next to itself and its contents are copied into the zip's parent
		// directory. The returned paths point to those copies.
		String parentpath = file.getParentFile().getAbsolutePath();
		// String.replace removes every ".zip", e.g. "/d/temp_1_cases.zip" becomes
		// "/d/temp_1_cases".
		String newPath = path.replace(".zip", "");
		if (Zip4jUtils.extractAllFile(path, newPath, "")) {
			File dir = new File(newPath);
			if (dir.exists() && dir.isDirectory()) {
				f = dir.listFiles();
			}
		}
		// The copy runs even if extraction failed. In that case f stays null and both lists come
		// back empty.
		if (FileUtils.copyFolder(newPath, parentpath)) {
			if (f != null) {
				for (File temp : f) {
					// The parent ids are checked first, so a name that matches both groups is
					// listed as parent.
					if (containsAnyKeyword(temp.getName(), parentpackeage)) {
						parentall.add(parentpath + File.separator + temp.getName());
					} else if (containsAnyKeyword(temp.getName(), selfpackeage)) {
						selfall.add(parentpath + File.separator + temp.getName());
					}
				}
			}
		} else {
			OTSLog.e("", "111----getFileListFromDownloadCasePath---copy fail");
		}
		// The zip and the extracted folder are removed whether or not the copy succeeded.
		file.delete();
		FileUtils.delFolder(newPath);
		files.add(parentall);
		files.add(selfall);
		return files;
	}
}
