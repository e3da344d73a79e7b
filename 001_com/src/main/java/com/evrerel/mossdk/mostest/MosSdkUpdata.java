/*
 * Looks up the device model in a local phonetype.json and copies that model's recording directory,
 * file extension and auto-mute flag into shared static fields, returning which list matched.
 * checkLocalJson replaces the local JSON with the bundled asset copy when the asset's "version" is
 * higher. The lookup reads only the local file, so checkLocalJson needs to run first for the
 * lookup to see the bundled list. Two small helpers report whether a network is connected and
 * whether the GPS provider is on.
 */
package com.evrerel.mossdk.mostest;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.util.common.FileUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;

/**
 * 机型适配文件 phonetype.json 的查询与更新，以及测试前的网络、GPS检查。
 * phonetype.json: {"version":n, "white_list"|"black_list"|"grey_list":{"型号":{"file_path":录音目录,
 * "file_ext":录音文件后缀, "automute":"TRUE"|"FALSE"}}}
 */
public class MosSdkUpdata {

	/** 录音文件夹(相对于存储根目录)，由 FindModleFromJson 填写 */
	public static String recordPath = "";
	/** 录音文件后缀 */
	public static String recordName = "";
	/** "TRUE" 时通话中自动静音 */
	public static String AUTOMUTE = "";

	/**
	 * The position in this array decides the return value: index 0 gives 1, index 1 gives 2, and
	 * so on. The first list holding the model wins, so a model listed in both white_list and
	 * black_list returns 1.
	 */
	private static final String[] LISTS = { "white_list", "black_list", "grey_list" };

	private static String getLocalJsonPath() {
		// Both the lookup and the update build the path here, so they always use the same file.
		// The path includes VERSION_CODE, so each engine version code keeps its own copy.
		return OTSDirManager.SD_PATH + "/cmri.ots/" + OTSEngineConf.VERSION_CODE + "/log/phonetype/phonetype.json";
	}

	/**
	 * @return 0 没有该型号, 1 白名单, 2 黑名单, 3 灰名单
	 */
	public static int FindModleFromJson(String model) {
		try {
			// A missing file or malformed JSON is caught below and ends in 0, the same result as
			// an unknown model.
			JSONObject object = new JSONObject(FileUtils.ReadFile(getLocalJsonPath(), "utf-8"));
			for (int i = 0; i < LISTS.length; i++) {
				JSONObject list = object.optJSONObject(LISTS[i]);
				// A list key that is absent is skipped instead of throwing.
				JSONObject modle = list == null ? null : list.optJSONObject(model);
				if (modle != null) {
					// The static fields change only on a match, so a 0 result leaves the previous
					// values in place. optString gives "" for a missing key.
					recordPath = modle.optString("file_path");
					recordName = modle.optString("file_ext");
					AUTOMUTE = modle.optString("automute");
					return i + 1;
				}
			}
		} catch (Exception e) {
			MyLog.log("phonetype.json::" + e.toString());
		}
		return 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager or no active network gives false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isOpenGPS(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider counts; network-based location does not.
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 应用自带的 phonetype.json 版本比本地的新时替换本地文件
	 */
	public static void checkLocalJson(Context context) {
		try {
			InputStream in = context.getAssets().open("phonetype.json");
			String assetJson = FileUtils.readFromInputStream(in, "utf-8");
			in.close();
			// optInt gives 0 when "version" is missing, so an asset without a version never
			// replaces the local file.
			int assetVersion = new JSONObject(assetJson).optInt("version");
			int localVersion = 0;
			try {
				// An unreadable local file leaves localVersion at 0. For example, an asset with
				// version 3 and no local file gives 3 > 0, and the asset is copied.
				localVersion = new JSONObject(FileUtils.ReadFile(getLocalJsonPath(), "utf-8")).optInt("version");
			} catch (Exception e) {
				MyLog.log("本地phonetype.json无效::" + e.toString());
			}
			if (assetVersion > localVersion) {
				File local = new File(getLocalJsonPath());
				// The phonetype directory may not exist yet, so it is created before the copy.
				local.getParentFile().mkdirs();
				// The first stream was read to the end and closed, so the asset is opened again
				// for copying.
				InputStream newJson = context.getAssets().open("phonetype.json");
				FileUtils.copyFile(newJson, local);
				newJson.close();
				MyLog.log("更新phonetype.json::" + localVersion + "->" + assetVersion);
			}
		} catch (Exception e) {
			MyLog.log("checkLocalJson::" + e.toString());
		}
	}
}
