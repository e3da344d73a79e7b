/*
 * Builds the request bodies the app sends to its server. Each static generate method copies its
 * arguments into a string map under fixed key names, turns that map into a JSONObject and
 * serializes it. It then hands the text to generateRequestJson, which returns it as the only value
 * of a one-entry map under "jsonInfo". Most builders first reject empty required arguments with
 * IllegalArgumentException, while a failure while building the JSON is logged and turned into a
 * null return. Several builders read the user type from the application-wide user info instead of
 * a parameter, the result submission Base64-encodes its JSON before wrapping, and the two
 * test-data uploads build nested JSON with an array of per-question entries.
 */
package com.cmcc.datiba.engine.task;

import android.text.TextUtils;

import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.bean.PhoneNetworkStatusInfo;
import com.cmcc.datiba.utils.encrypt.Base64;
import com.cmcc.datiba.utils.ots.bean.OneKeyTestDataBean;
import com.cmcc.datiba.utils.ots.bean.VoLteTestDataBean;
import com.cmcc.framework.log.LogTracer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no state besides constants, so the builders do not depend on each other and each call
 * returns a new map owned by the caller.
 */
public class NetworkJsonHelper {

	/**
	 * The single key of every map this class returns; the whole serialized body travels as its
	 * value.
	 */
	private static final String KEY_JSON_INFO = "jsonInfo";
	/**
	 * Registration sends the password under "pwd" and the city id under "cityid", while login and
	 * user-info requests use "password" and "cityId". JSON keys are case-sensitive, so the _2
	 * constants cannot be swapped with their look-alikes.
	 */
	private static final String KEY_PASSWORD_2 = "pwd";
	private static final String KEY_CITY_ID_2 = "cityid";
	private static final String KEY_USER_NAME = "uname";
	private static final String KEY_NAME = "name";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_VERIFY_CODE = "verifyCode";
	private static final String KEY_NEW_PASSWORD = "newPassword";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_GPS = "gps";
	private static final String KEY_RELEASE = "release";
	private static final String KEY_MODEL = "model";
	private static final String KEY_IMEI = "imei";
	/**
	 * Only the phone-log upload puts the device IMEI under this key; registration, paper download
	 * and network collection use KEY_IMEI instead.
	 */
	private static final String KEY_IMEI_CIDE = "imeiCide";
	private static final String KEY_BASE_STATION_ID = "jzId";
	private static final String KEY_SIGNAL = "signal";
	private static final String KEY_UTYPE = "utype";
	private static final String KEY_CITY_ID = "cityId";
	private static final String KEY_CITY_NAME = "cityname";
	private static final String KEY_CITY = "city";
	private static final String KEY_PROVINCE_ID = "pid";
	private static final String KEY_PROVINCE_NAME = "pname";
	private static final String KEY_PROVINCE = "province";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_INVITATION_CODE = "invitationCode";
	private static final String KEY_IMAGE_NAME = "uImagName";
	/**
	 * Four user-id spellings coexist: "uId" here (project list, sign-in), "u_id" in KEY_U_ID
	 * (account, answer-again check), "UId" in KEY_UID_1 (result submission) and "uid" in
	 * KEY_INBOXUID (most others). Switching the constant a builder uses changes the key the server
	 * receives.
	 */
	private static final String KEY_UID = "uId";
	private static final String KEY_PRODUCT_ID = "productID";
	private static final String KEY_AMOUNT = "amount";
	/**
	 * Login, score exchange, forgotten password and phone binding send the number as "phoneNum".
	 * The score queries, score history and SMS code use "phoneNumber" through KEY_PHONE_NUMBER,
	 * and registration uses "phone" through KEY_PHONE.
	 */
	private static final String KEY_PHONE_NUM = "phoneNum";
	private static final String KEY_SUBSCRIBER_ID = "subscriberId";
	private static final String KEY_STRENGTH_VALUE = "strengthValue";
	private static final String KEY_STRENGTH_CELL_INFO = "strengthCellInfo";
	private static final String KEY_SIM_OPERATOR = "simOperator";
	private static final String KEY_SIM_OPERATOR_NAME = "simOperatorName";
	private static final String KEY_NETWORK_OPERATOR_NAME = "networkOperatorName";
	private static final String KEY_NETWORK_OPERATOR = "networkOperator";
	private static final String KEY_DATA_STATE = "dataState";
	private static final String KEY_DATA_NETWORK_TYPE = "dataNetworkType";
	private static final String KEY_DEVICE_MODEL = "deviceModel";
	private static final String KEY_START_COLLECT_TIME = "startCollectTime";
	private static final String KEY_STOP_COLLECT_TIME = "stopCollectTime";
	private static final String KEY_DURATION_TIME = "durationTime";
	private static final String KEY_CURRENT_VERSION_CODE = "currentVersionCode";
	private static final String KEY_PHONE_NUMBER = "phoneNumber";
	private static final String KEY_TYPE = "type";
	private static final String KEY_START_PAGE = "startPage";
	private static final String KEY_PAGE_SIZE = "pageSize";
	private static final String KEY_SAMPLE_CODE = "scode";
	private static final String KEY_SSID = "ssid";

	/**
	 * The capitalized keys in this group (SampleId to InterruptPageId, plus the location and
	 * per-page-time keys) appear only in generateSubmitResultJson.
	 */
	private static final String KEY_SAMPLE_ID = "SampleId";
	private static final String KEY_RESULT_VALUES = "ResultValues";
	private static final String KEY_RESULT_FIELDS = "ResultFields";
	private static final String KEY_END_TIME = "EndTime";
	private static final String KEY_BEGIN_TIME = "BeginTime";
	private static final String KEY_SAMPLE_STATE = "SampleState";
	private static final String KEY_IS_TAG = "IsTag";
	/**
	 * Also sent by the sample-info, looked-sample and answer-again requests, not only by result
	 * submission.
	 */
	private static final String KEY_PRCODE = "prcode";
	private static final String KEY_IP_ADDRESS = "IPAddress";
	private static final String KEY_U_ID = "u_id";
	private static final String KEY_UID_1 = "UId";
	private static final String KEY_PER_PAGE_TIME = "perPageTime";
	private static final String KEY_START_LOCATION = "Slocation";
	private static final String KEY_END_LOCATION = "Elocation";
	/**
	 * Paper download sends the questionnaire code as "pcode"; every other questionnaire request
	 * sends it as "prcode" through KEY_PRCODE.
	 */
	private static final String KEY_PRCODE_1 = "pcode";
	private static final String KEY_INTERRUPT_PAGE_ID = "InterruptPageId";
	private static final String KEY_LOCATION = "location";
	private static final String KEY_ADDRESS = "address";
	private static final String KEY_FLAG = "flag";
	private static final String KEY_INBOXUID = "uid";
	
	private static final String TAG = NetworkJsonHelper.class.getSimpleName();
	
	/**
	 * Takes text that is already serialized and does not parse or check it, so null or non-JSON
	 * text is wrapped as given. For example, the text {"uid":"7"} becomes a map whose only entry
	 * is jsonInfo mapped to that same text.
	 */
	public static Map<String, String> generateRequestJson(String jsonStr) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(KEY_JSON_INFO, jsonStr);
		
		// Logs only the wrapped keys at debug level, not the field values.
		LogTracer.printLogLevelDebug(TAG, "with json keys = " + map.keySet());
		return map;
	}
	
	/**
	 * 提交监测任务
	 * @param sCode 任务编号
	 */
	public static Map<String, String> generateSubmitMonitorResultJson(String sCode, String location, String address, String utype){
		// No argument is checked here, so null or empty strings go straight into the body. The
		// four arguments become its four fields.
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put(KEY_SAMPLE_CODE, sCode);
		jsonMap.put(KEY_LOCATION, location);
		jsonMap.put(KEY_ADDRESS, address);
		jsonMap.put(KEY_UTYPE, utype);
		
		JSONObject jsonObject;
		try {
			// A failure while building the JSONObject is logged and reported as null rather than
			// rethrown, so callers must test the result. The order of the put calls does not fix
			// the key order in the output, since a HashMap keeps none.
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}
	
	/**
	 * 问卷作答结果上报
	 * @param prCode 问卷Code
	 * @param isTag 1——上传任务，0——不上传
	 * @param sCode 抽样code
	 * @param sampleState 抽样状态 已回答1或取消 2或不回答0
	 * @param ipAddress ip地址
	 * @param beginTime 开始时间
	 * @param endTime 结束时间
	 * @param resultField 原始数据节点集合
	 * @param resultValue 原始数据值集合
	 * @param sampleId id=某个具体抽样id
	 * @param sLocation 开始坐标
	 * @param eLoaction 结束坐标
	 * @param perPageTime 每页停留时间
	 * @param userId 用户id
	 * @param interruptPageId 试卷中断后的上一页id，如果试卷正常完成为0
	 */
	public static Map<String, String> generateSubmitResultJson(
			String prCode, String isTag, String sCode,
			String sampleState, String ipAddress, String beginTime,
			String endTime, String resultField, String resultValue,
			String sampleId, String sLocation, String eLoaction, 
			String perPageTime, String userId, String interruptPageId) {
		// All fifteen arguments are stored as strings without any check, so the server sees
		// exactly the text the caller formatted for times, locations, field lists and per-page
		// durations.
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put(KEY_PRCODE, prCode);
		jsonMap.put(KEY_IS_TAG, isTag);
		jsonMap.put(KEY_SAMPLE_CODE, sCode);
		jsonMap.put(KEY_SAMPLE_STATE, sampleState);
		jsonMap.put(KEY_IP_ADDRESS, ipAddress);
		jsonMap.put(KEY_BEGIN_TIME, beginTime);
		jsonMap.put(KEY_END_TIME, endTime);
		jsonMap.put(KEY_RESULT_FIELDS, resultField);
		jsonMap.put(KEY_RESULT_VALUES, resultValue);
		jsonMap.put(KEY_SAMPLE_ID, sampleId);
		jsonMap.put(KEY_START_LOCATION, sLocation);
		jsonMap.put(KEY_END_LOCATION, eLoaction);
		jsonMap.put(KEY_PER_PAGE_TIME, perPageTime);
		// The only builder that sends the user id under the capitalized "UId".
		jsonMap.put(KEY_UID_1, userId);
		jsonMap.put(KEY_INTERRUPT_PAGE_ID, interruptPageId);
		
		JSONObject jsonObject;
		String encodeJson;
		try {
			jsonObject = new JSONObject(jsonMap);
			//base64编码后传输
			String json = jsonObject.toString();
			// Unlike the other builders, the JSON text is Base64-encoded before wrapping, so
			// jsonInfo carries encoded text rather than raw JSON. Both getBytes() and new String()
			// use the platform default charset. Because encoding sits inside the try, a failure
			// there also yields null.
			encodeJson = new String(Base64.encode(json.getBytes()));
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		return generateRequestJson(encodeJson);
	}

	/**
	 * 提交手机日志
	 * @param currentVersionCode 当前应用版本号
	 * @param release 设备版本号
	 * @param imei 设备imei号
	 * @param model 设备型号
	 * @param scode 任务编号
	 * @param jzId 基站id
	 * @param signal 信号
	 * @param utype 用户登录状态 0=临时登陆 1=或以上的是手机号登陆
	 */
	public static Map<String, String> generateSubmitPhoneLogJson(
			String currentVersionCode, String release, String imei, String model,
			String scode, String gps, String jzId, String signal, String utype) {
		// No argument is checked. The imei argument goes under "imeiCide", not "imei", and gps,
		// jzId and signal pass through as strings already formatted by the caller.
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put(KEY_CURRENT_VERSION_CODE, currentVersionCode);
		jsonMap.put(KEY_RELEASE, release);
		jsonMap.put(KEY_IMEI_CIDE, imei);
		jsonMap.put(KEY_MODEL, model);
		jsonMap.put(KEY_SAMPLE_CODE, scode);
		jsonMap.put(KEY_GPS, gps);
		jsonMap.put(KEY_BASE_STATION_ID, jzId);
		jsonMap.put(KEY_SIGNAL, signal);
		jsonMap.put(KEY_UTYPE, utype);
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}

	/**
	 * 设置个人信息
	 * @param uid 用户id
	 * @param uname 用户昵称
	 * @param pid 省id
	 * @param province 省
	 * @param cityId 市id
	 * @param city 市
	 * @param email 邮箱
	 * @param utype 用户登录类型0=手机号 1=短信 2=email 3=业企 4=微信
	 * @param uImagName 用户图像
	 */
	public static Map<String, String> generateSetUserInfoJson(
			String uid, String uname, String pid, String province, String cityId,
			String city, String email, String utype, String uImagName) {
		// Only uid is required. TextUtils.isEmpty treats null and "" alike, so both throw before
		// any map is built, while every other field may be empty or null.
		if(TextUtils.isEmpty(uid)) {
			throw new IllegalArgumentException("NetworkJsonHelper empty parameter");
		}
		
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put(KEY_INBOXUID, uid);
		jsonMap.put(KEY_UTYPE, utype);
		jsonMap.put(KEY_USER_NAME, uname);
		jsonMap.put(KEY_PROVINCE_ID, pid);
		// The province name goes under "pname" here and in registration, while network collection
		// uses "province" for its province field.
		jsonMap.put(KEY_PROVINCE_NAME, province);
		// The city id goes under "cityId" here but "cityid" in generateRegisterJson, and the city
		// name under "city" here but "cityname" there.
		jsonMap.put(KEY_CITY_ID, cityId);
		jsonMap.put(KEY_CITY, city);
		jsonMap.put(KEY_EMAIL, email);
		jsonMap.put(KEY_IMAGE_NAME, uImagName);
	
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}

	/**
	 * 得到抽样信息
	 * @param prCode 问卷code
	 * @param sCode 抽样code
	 * @param uType 用户登录类型0=手机号 1=短信 2=email 3=业企 4=微信
	 */
	public static Map<String, String> generateGetSampleInfoJson(
			String prCode, String sCode, String uType) {
		// Both codes are required. uType is optional and is still sent when null or empty.
		if(TextUtils.isEmpty(prCode) || TextUtils.isEmpty(sCode)) {
			throw new IllegalArgumentException("NetworkJsonHelper empty parameter");
		}
		
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put(KEY_PRCODE, prCode);
		jsonMap.put(KEY_SAMPLE_CODE, sCode);
		jsonMap.put(KEY_UTYPE, uType);
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}

	/**
	 * 登录
	 * @param userName 用户名
	 * @param password 密码
	 */
	public static Map<String, String> generateLoginJson(String userName, String password) {
		// Both values must be non-empty. The user name is sent as "phoneNum", and the password
		// goes into the JSON text as given, with no encoding in this method.
		if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			throw new IllegalArgumentException("NetworkJsonHelper empty parameter");
		}
		
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put(KEY_PHONE_NUM, userName);
		jsonMap.put(KEY_PASSWORD, password);
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}

	/**
	 * 设置邀请码
	 * @param userId 用户id
	 * @param invitationCode 邀请码
	 */
	public static Map<String, String> generateUpdateInvitationCodeJson(String userId, String invitationCode) {
		// Both the user id and the invitation code must be non-empty; an empty code throws rather
		// than clearing the stored one.
		if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(invitationCode)) {
			throw new IllegalArgumentException("NetworkJsonHelper empty parameter");
		}
		
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put(KEY_INBOXUID, userId);
		jsonMap.put(KEY_INVITATION_CODE, invitationCode);
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}

	/**
	 * 得到调查项目/问卷
	 * @param userId 用户id
	 * @param userType 用户登录类型0=手机号 1=短信 2=email 3=业企 4=微信
	 */
	public static Map<String, String> generateGetJsonPorjectJson(String userId, String userType) {
		// Only userId is checked; userType from the caller is sent even when empty, and the id
		// goes under "uId".
		if(TextUtils.isEmpty(userId)) {
			throw new IllegalArgumentException("NetworkJsonHelper empty parameter");
		}
		
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put(KEY_UID, userId);
		jsonMap.put(KEY_UTYPE, userType);
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}

	/**
	 * 获取用户信息
	 * @param userId 用户id
	 */
	public static Map<String, String> generateAccountJson(String userId) {
		if(TextUtils.isEmpty(userId)) {
			throw new IllegalArgumentException("NetworkJsonHelper empty parameter");
		}
		
		Map<String, String> jsonMap = new HashMap<String, String>();
		// The user type is read from the application-wide user info when the request is built, not
		// passed in, and String.valueOf turns it into text. A stored type of 4, for example, is
		// sent as "4".
		String utype = String.valueOf(DaTiBaApplication.getUserInfo().getUserType());
		
		jsonMap.put(KEY_U_ID, userId);
		jsonMap.put(KEY_UTYPE, utype);
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}

	/**
	 * 获取指派的调查项目/问卷
	 * @param userId 用户id
	 */
	public static Map<String, String> generateGetZhiPaiJsonPorjectJson(String userId) {
		if(TextUtils.isEmpty(userId)) {
			throw new IllegalArgumentException("NetworkJsonHelper empty parameter");
		}
		
		Map<String, String> jsonMap = new HashMap<String, String>();
		// Same user-type lookup as generateAccountJson, but the id goes under "uid" instead of
		// "u_id".
		String utype = String.valueOf(DaTiBaApplication.getUserInfo().getUserType());
		
		jsonMap.put(KEY_INBOXUID, userId);
		jsonMap.put(KEY_UTYPE, utype);
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}

	/**
	 * 得到问卷xml模板
	 * @param prCode 问卷code
	 * @param utype 用户登录类型0=手机号 1=短信 2=email 3=业企 4=微信
	 * @param imei 手机imei
	 * @param uid 用户id
	 */
	public static Map<String, String> generateGetXmlPaperJson(String prCode, String utype, String imei, String uid, String flag) {
		// No argument is checked. All five values, including flag, are sent as given, and the
		// questionnaire code uses "pcode".
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put(KEY_PRCODE_1, prCode);
		jsonMap.put(KEY_UTYPE, utype);
		jsonMap.put(KEY_IMEI, imei);
		jsonMap.put(KEY_INBOXUID, uid);
		jsonMap.put(KEY_FLAG, flag);
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}

	/**
	 * 去已答问卷列表
	 * @param prcode 问卷Code
	 * @param uid 用户Id
	 * @param ssid 问卷id
	 */
	public static Map<String, String> generateGetJsonLookedSampleJson(String prcode, String uid, String ssid) {
		// Only prcode is checked; uid and ssid may be empty or null.
		if(TextUtils.isEmpty(prcode)) {
			throw new IllegalArgumentException("NetworkJsonHelper empty parameter");
		}
		
		Map<String, String> jsonMap = new HashMap<String, String>();
		// The user type comes from the stored user info, as in generateAccountJson.
		String utype = String.valueOf(DaTiBaApplication.getUserInfo().getUserType());
		
		jsonMap.put(KEY_INBOXUID, uid);
		jsonMap.put(KEY_UTYPE, utype);
		jsonMap.put(KEY_PRCODE, prcode);
		jsonMap.put(KEY_SSID, ssid);
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}

	/**
	 * 我的消息
	 * @param userId 用户id
	 */
	public static Map<String, String> generateInboxJson(String userId) {
		// Builds the same two-field body as generateGetAllTaskTagged and
		// generateGetZhiPaiJsonPorjectJson: the user id under "uid" plus the stored user type.
		if(TextUtils.isEmpty(userId)) {
			throw new IllegalArgumentException("NetworkJsonHelper empty parameter");
		}
		
		Map<String, String> jsonMap = new HashMap<String, String>();
		String utype = String.valueOf(DaTiBaApplication.getUserInfo().getUserType());
		
		jsonMap.put(KEY_INBOXUID, userId);
		jsonMap.put(KEY_UTYPE, utype);
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}

	/**
	 * 判断是否可以再次作答该任务
	 * @param prcode 问卷Code
	 * @param uid 用户id
	 */
	public static Map<String, String> generateIsAggainAnswerTask(String prcode, String uid) {
		// Only prcode is required. uid is not checked and goes under "u_id", the same key
		// generateAccountJson uses.
		if(TextUtils.isEmpty(prcode)) {
			throw new IllegalArgumentException("NetworkJsonHelper empty parameter");
		}
		
		Map<String, String> jsonMap = new HashMap<String, String>();
		String utype = String.valueOf(DaTiBaApplication.getUserInfo().getUserType());
		
		jsonMap.put(KEY_PRCODE, prcode);
		jsonMap.put(KEY_U_ID, uid);
		jsonMap.put(KEY_UTYPE, utype);
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}

	/**
	 * 得到所有打标签的信息
	 * @param userId 用户id
	 */
	public static Map<String, String> generateGetAllTaskTagged(String userId) {
		// Same body as generateInboxJson, with the user type read from the stored user info.
		if(TextUtils.isEmpty(userId)) {
			throw new IllegalArgumentException("NetworkJsonHelper empty parameter");
		}
		
		Map<String, String> jsonMap = new HashMap<String, String>();
		String utype = String.valueOf(DaTiBaApplication.getUserInfo().getUserType());
		
		jsonMap.put(KEY_INBOXUID, userId);
		jsonMap.put(KEY_UTYPE, utype);
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}
	
	/**
	 * 查询用户积分兑换历史
	 * @see   查询该登陆手机号积分兑换历史
	 * @param phoneNum 手机号
	 * @param type 请求状态//0：处理中，1：成功，2：失败，3：代办中（前三个状态是单个查询所用），5：代办积分明细查询
	 * @param startPage 开始页
	 * @param pageSize 页内容大小
	 */
	public static Map<String, String> generateQueryScoreHistoryJson(String phoneNum, int type,
			int startPage, int pageSize) {
		// The three ints are turned into strings, so the body holds text rather than JSON numbers.
		// For example, type 5, page 1 and size 20 give "type":"5", "startPage":"1",
		// "pageSize":"20". Zero or negative values are not rejected.
		if(TextUtils.isEmpty(phoneNum)) {
			throw new IllegalArgumentException("NetworkJsonHelper empty parameter");
		}
		
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put(KEY_PHONE_NUMBER, phoneNum);
		jsonMap.put(KEY_TYPE, String.valueOf(type));
		jsonMap.put(KEY_START_PAGE, String.valueOf(startPage));
		jsonMap.put(KEY_PAGE_SIZE, String.valueOf(pageSize));
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}
	
	/**
	 * 查询该登陆手机号积分
	 * @param phoneNum 手机号
	 */
	public static Map<String, String> generateQueryScoreJson(String phoneNum) {
		// The body has a single phoneNumber field, checked only for emptiness.
		if(TextUtils.isEmpty(phoneNum)) {
			throw new IllegalArgumentException("NetworkJsonHelper empty parameter");
		}
		
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put(KEY_PHONE_NUMBER, phoneNum);
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}
	
	/**
	 * 签到(1=赠送积分) 
	 * @param uid 用户id
	 */
	public static Map<String, String> generateSignInJson(String uid) {
		// Only the user id is sent, under "uId", the same key the project list uses.
		if(TextUtils.isEmpty(uid)) {
			throw new IllegalArgumentException("NetworkJsonHelper empty parameter");
		}
		
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put(KEY_UID, uid);
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}
	
	/**
	 * 兑换积分1=赠送积分 
	 * @param uid 用户id
	 * @param phoneNum 用户手机号
	 * @param productId 产品ID
	 * @param amount 兑换的话费
	 */
	public static Map<String, String> generateScoreExchangeJson(String uid, String phoneNum,
			String productId, String amount) {
		// Only phoneNum is checked; uid, productId and amount are sent unchecked. amount stays a
		// string, so its numeric format is decided by the caller.
		if(TextUtils.isEmpty(phoneNum)) {
			throw new IllegalArgumentException("NetworkJsonHelper empty parameter");
		}
		
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put(KEY_PHONE_NUM, phoneNum);
		jsonMap.put(KEY_PRODUCT_ID, productId);
		jsonMap.put(KEY_AMOUNT, amount);
		jsonMap.put(KEY_INBOXUID, uid);
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}

	/**
	 * 查看用户信息
	 * @param userId 用户id
	 * @param userType 用户登录类型0=手机号 1=短信 2=email 3=业企 4=微信
	 */
	public static Map<String, String> generateGetAccountInfoJson(String userId, String userType) {
		// Unlike generateAccountJson, the user type comes from the caller rather than the stored
		// user info, and the id goes under "uid", not "u_id".
		if(TextUtils.isEmpty(userId)) {
			throw new IllegalArgumentException("NetworkJsonHelper empty parameter");
		}
		
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put(KEY_INBOXUID, userId);
		jsonMap.put(KEY_UTYPE, userType);
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}

	/**
	 * 忘记密码接口
	 * @param phoneNum 手机号
	 * @param verifyCode 验证码
	 * @param newPassword 新密码
	 */
	public static Map<String, String> generateForgetPasswordJson(
			String phoneNum, String verifyCode, String newPassword) {
		// Only phoneNum is checked; an empty verifyCode or newPassword still produces a body.
		if(TextUtils.isEmpty(phoneNum)) {
			throw new IllegalArgumentException("NetworkJsonHelper empty parameter");
		}
		
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put(KEY_PHONE_NUM, phoneNum);
		jsonMap.put(KEY_VERIFY_CODE, verifyCode);
		jsonMap.put(KEY_NEW_PASSWORD, newPassword);
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}

	/**
	 * 绑定手机号码
	 * @param phoneNum 手机号
	 * @param verifyCode 验证码
	 * @param userId 用户id
	 */
	public static Map<String, String> generateBindPhoneNumberJson(
			String phoneNum, String verifyCode, String userId) {
		// Only phoneNum is checked; verifyCode and userId are sent unchecked, the id under "uid".
		if(TextUtils.isEmpty(phoneNum)) {
			throw new IllegalArgumentException("NetworkJsonHelper empty parameter");
		}
		
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put(KEY_PHONE_NUM, phoneNum);
		jsonMap.put(KEY_VERIFY_CODE, verifyCode);
		jsonMap.put(KEY_INBOXUID, userId);
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}

	/**
	 * 移动令牌验证
	 * @param token 令牌token
	 */
	public static Map<String, String> generateCmccSsoTokenValidateJson(String token) {
		// An empty token throws, so only a non-empty token reaches the one-field body.
		if(TextUtils.isEmpty(token)) {
			throw new IllegalArgumentException("NetworkJsonHelper empty parameter");
		}
		
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put(KEY_TOKEN, token);
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}

	/**
	 * 获得Banner图片与积分说明信息
	 * @param userId 用户id
	 */
	public static Map<String, String> generateGetBannerInfoJson(String userId) {
		
		// No check here: a null or empty userId still yields a body with a single "uid" field.
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put(KEY_INBOXUID, userId);
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}

	/**
	 * 邀请好友信息
	 * @param userId 用户id
	 */
	public static Map<String, String> generateInviteFriendJson(String userId) {
		
		// Same unchecked one-field body as the banner request; the two produce identical output
		// for the same id.
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put(KEY_INBOXUID, userId);
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}

	/**
	 * 得到推荐任务列表
	 * @param userId 用户id
	 */
	public static Map<String, String> generateGetRecommendProjectJson(String userId) {
		
		// Also the same unchecked "uid" body as the banner and invite requests.
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put(KEY_INBOXUID, userId);
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}

	/**
	 * 获取短信验证码
	 * @param phoneNum 手机号
	 * @param type 获得验证码类型
	 */
	public static Map<String, String> generateGetSMSVerifyCodeJson(String phoneNum, int type) {
		
		// type is converted with String.valueOf, so the field is text; type 2, for example, is
		// sent as "2".
		if(TextUtils.isEmpty(phoneNum)) {
			throw new IllegalArgumentException("NetworkJsonHelper empty parameter");
		}
		
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put(KEY_PHONE_NUMBER, phoneNum);
		jsonMap.put(KEY_TYPE, String.valueOf(type));
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}
	
	
	/**
	 * 注册或者完善用户资料
	 * @param phone 手机号
	 * @param password 密码
	 * @param cityId 城市id
	 * @param provinceId 省id
	 * @param name 用户名
	 * @param provinceName 省 
	 * @param cityName 城市
	 * @param verifyCode 验证码
	 * @param imei 手机imei
	 * @param userType 用户登录类型0=手机号 1=短信 2=email 3=业企 4=微信
	 * @param invitationCode 邀请码
	 */
	public static Map<String, String> generateRegisterJson(
			String phone, String password, String cityId, String provinceId,
			String name, String provinceName, String cityName, String verifyCode,
			String imei, int userType, String invitationCode) {
		
		// Only phone and password are required. userType is the only int and is turned into a
		// string. The display name goes under "name" here, whereas generateSetUserInfoJson sends
		// it as "uname".
		if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
			throw new IllegalArgumentException("NetworkJsonHelper empty parameter");
		}
		
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put(KEY_PHONE, phone);
		jsonMap.put(KEY_PASSWORD_2, password);
		jsonMap.put(KEY_CITY_ID_2, cityId);
		jsonMap.put(KEY_PROVINCE_ID, provinceId);
		jsonMap.put(KEY_NAME, name);
		jsonMap.put(KEY_PROVINCE_NAME, provinceName);
		jsonMap.put(KEY_CITY_NAME, cityName);
		jsonMap.put(KEY_VERIFY_CODE, verifyCode);
		jsonMap.put(KEY_IMEI, imei);
		jsonMap.put(KEY_UTYPE, String.valueOf(userType));
		jsonMap.put(KEY_INVITATION_CODE, invitationCode);
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}

	/**
	 * 新增联网信息采集
	 * @param info 需要采集的手机联网状态信息
	 */
	public static Map<String, String> generatePhoneStatusCollectJson(PhoneNetworkStatusInfo info) {
		
		// A null info is rejected up front because every getter below dereferences it. The getter
		// results are copied as they are, and none is checked.
		if(info == null) {
			throw new IllegalArgumentException("NetworkJsonHelper, generatePhoneStatusCollectJson info is null!");
		}
		
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put(KEY_INBOXUID, info.getUserId());
		jsonMap.put(KEY_IMEI, info.getImei());
		jsonMap.put(KEY_PROVINCE, info.getProvince());
		jsonMap.put(KEY_CITY, info.getCity());
		jsonMap.put(KEY_DEVICE_MODEL, info.getDeviceModel());
		jsonMap.put(KEY_DATA_NETWORK_TYPE, info.getDataNetworkType());
		jsonMap.put(KEY_DATA_STATE, info.getDataState());
		jsonMap.put(KEY_NETWORK_OPERATOR, info.getNetworkOperator());
		jsonMap.put(KEY_NETWORK_OPERATOR_NAME, info.getNetworkOperatorName());
		jsonMap.put(KEY_SIM_OPERATOR_NAME, info.getSimOperatorName());
		jsonMap.put(KEY_SIM_OPERATOR, info.getSimOperator());
		jsonMap.put(KEY_STRENGTH_CELL_INFO, info.getStrengthCellInfo());
		jsonMap.put(KEY_STRENGTH_VALUE, info.getStrengthValue());
		jsonMap.put(KEY_SUBSCRIBER_ID, info.getSubscriberId());
		jsonMap.put(KEY_START_COLLECT_TIME, info.getStartCollectTime());
		jsonMap.put(KEY_STOP_COLLECT_TIME, info.getStopCollectTime());
		jsonMap.put(KEY_DURATION_TIME, info.getDurationTime());
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonMap);
		} catch (Exception e) {
			LogTracer.printException(e);
			return null;
		}
		
		String json = jsonObject.toString();
		return generateRequestJson(json);
	}
	
	/**
	 * 上传一键测试数据
	 * @param beanList OneKeyTestDataBean对象集合
	 * @param sampleCode 测试样本code
	 * @param prCode 返回成功或者失败的pr code 
	 */
	public static Map<String,String> generateUploadOneKeyTestDataJson(List<OneKeyTestDataBean> beanList,String sampleCode, String prCode){
		// jsonMap stays null when the list is null or empty, and also when any step inside the try
		// throws. Callers get null in all those cases, never a partial body.
		Map<String,String> jsonMap = null;
		if(beanList != null && !beanList.isEmpty()){
			try {
				JSONObject submitJson = null;
				JSONArray content = new JSONArray();
				for (OneKeyTestDataBean bean : beanList) {
					// A new JSONObject is built for each bean, and content.put appends it, so the
					// array keeps the list's order. Values go through JSONObject.put directly, so
					// questionNumber keeps the type its getter returns instead of passing through
					// a string map.
					submitJson = new JSONObject();
					submitJson.put("value", bean.outputJson());
					submitJson.put("questionNumber", bean.getQuestionNum());
					content.put(submitJson);
				}
				// The reused variable now holds the outer object, giving the shape {sampleCode,
				// prCode, content:[{value, questionNumber}, ...]}. sampleCode and prCode are not
				// checked.
				submitJson = new JSONObject();
				submitJson.put("sampleCode", sampleCode);
				submitJson.put("prCode", prCode);
				submitJson.put("content", content);
				String json = submitJson.toString();
				// The nested object is serialized once and wrapped under jsonInfo like every flat
				// body.
				jsonMap = generateRequestJson(json);
			} catch (Exception e) {
				LogTracer.printException(e);
			} 
		}
		return jsonMap;
	}
	/**
	 * 上传volte测试数据
	 * @param beanList VoLteTestDataBean对象集合
	 * @param sampleCode 测试样本code
	 * @param prCode 返回成功或者失败的pr code 
	 */
	public static Map<String,String> generateUploadVolteTestDataJson(List<VoLteTestDataBean> beanList,String sampleCode, String prCode){
		// Same shape and null rules as generateUploadOneKeyTestDataJson, differing only in the
		// bean type, so a change to the upload format has to be made in both methods.
		Map<String,String> jsonMap = null;
		if(beanList != null && !beanList.isEmpty()){
			try {
				JSONObject submitJson = null;
				JSONArray content = new JSONArray();
				for (VoLteTestDataBean bean : beanList) {
					submitJson = new JSONObject();
					// value holds whatever outputJson() returns for this bean, stored as its own
					// type.
					submitJson.put("value", bean.outputJson());
					submitJson.put("questionNumber", bean.getQuestionNum());
					content.put(submitJson);
				}
				submitJson = new JSONObject();
				submitJson.put("sampleCode", sampleCode);
				submitJson.put("prCode", prCode);
				submitJson.put("content", content);
				String json = submitJson.toString();
				jsonMap = generateRequestJson(json);
			} catch (Exception e) {
				LogTracer.printException(e);
			} 
		}
		return jsonMap;
	}
}
