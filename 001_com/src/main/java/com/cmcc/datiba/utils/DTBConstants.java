/*
 * Shared constants: generic key strings, paging defaults, Intent extra and action keys, string
 * separators, the model state enum and the app's file paths on external storage. The paths are
 * built once, when the class is first loaded, by appending folder names to the external storage
 * root.
 */
package com.cmcc.datiba.utils;

import android.os.Environment;

import java.io.File;

/**
 * 答题吧应用常量类
 */
public class DTBConstants {
	
	public final static String ERROR_INFO = "errorInfo";
	public final static String RESULT = "result";
	public final static String DATA = "data";
	/**
	 * Pages are numbered from 1, with ten items per page.
	 */
	public final static int PAGE_SIZE = 10;
	public final static int FIRST_PAGE = 1;
	
	public final static String INTENT_EXTRA_WEB_URL = "intent_extra_web_url"; // url地址
	public final static String INTENT_EXTRA_WEB_TITLE = "intent_extra_title"; // 标题
	
	public static final String INTENT_EXTRA_NAME_XML_PAGER = "intent_extra_name_xml_pager";
	public static final String INTENT_EXTRA_NAME_PROJECT_INFO = "intent_extra_name_project_info";
	public static final String INTENT_EXTRA_NAME_SAMPLE_INFO = "intent_extra_name_sample_info";
	public final static String INTENT_EXTRA_NAME_REWARD_VALUE = "intent_extra_name_reward_value"; // 账户收益
	public final static String INTENT_EXTRA_NAME_RECORD_TAG = "intent_extra_name_record_tag"; // 记录标识
	public final static String INTENT_EXTRA_NAME_DATE_TIME = "intent_extra_name_date_time"; // 日期
	public static final String INTENT_EXTRA_NAME_IS_HAS_RESULT = "intent_extra_name_is_has_result"; // 是否有结果标识
	public static final String INTENT_EXTRA_NAME_IS_CAN_MODIFY = "intent_extra_is_can_modify";
	
	public final static String INTENT_ACTION_SUBMIT_RESULT_SUCCESS = "intent_action_submit_result_success";
	public final static String INTENT_ACTION_TEMP_SAVE_SUCCESS = "intent_action_temp_save_success";
	public final static String INTENT_EXTRA_NAME_IS_REGISTER_FROM_QUESTION_ACVITITY = "intent_extra_name_is_register_from_question_activity";
	
	public final static String STRING_SEMICOLON = ";";
	public final static String STRING_COLON = ":";
	public final static String SCORE = "score";
	/**
	 * The literal text "null", which is not the same as a Java null reference.
	 */
	public final static String NULL = "null";
	
	/**
	 * 表示模型状态的枚举类型
	 * 	ceshi(测试)/zhipai(指派)/zancun(暂存)/tuihui(退回)/shenhe(审核)/chenggong(成功)/shibai(失败)
	 */
	public enum ModelType{
		/**
		 * The constant names are the exact lowercase strings, so name() and valueOf() convert to
		 * and from that text; renaming a constant changes the string it matches.
		 */
		ceshi,
		zhipai,
		zancun,
		tuihui,
		shenhe,
		chenggong,
		shibai,
	}
	
	/** -------------------------------  文件目录常量 ------------------------------- */
	public final static String BASE_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Every path below starts from this one, and the storage root is read only once at class load.
	 * For a root of /storage/emulated/0 this gives /storage/emulated/0/com.cmcc.datiba/. The
	 * directory constants built on it end with a separator, so a file name can be appended
	 * directly.
	 */
	public final static String BASE_FILE_PATH = BASE_STORAGE_DIRECTORY + File.separator +"com.cmcc.datiba"+ File.separator;
	public final static String BASE_IMAGE_PATH = BASE_FILE_PATH + "images"+File.separator;
	public final static String FILE_PATH_PORTRAIT = BASE_FILE_PATH + "icon" + File.separator; // 用户头像目录
	public final static String UPLOAD_ZIP_DIRECTORY = BASE_FILE_PATH + "upload" + File.separator; // 图片的zip目录
	/**
	 * BASE_FILE_PATH already ends with a separator, so this path holds two in a row; java.io.File
	 * treats the repeated separator as one.
	 */
	public final static String RECORD_DIRECTORY = BASE_FILE_PATH + File.separator + "record" + File.separator; // 录音存放目录
	public final static String DOWNLOAD_APK_FILE_FULL_PATH = BASE_FILE_PATH + "DaTiBa.apk"; // 下载的apk文件路径
	/**
	 * Unlike the directory constants above, this has no trailing separator, so one must be added
	 * before a file name.
	 */
	public final static String LOG_FILE_FOLDER_NAME = BASE_FILE_PATH + "logs";
	
	/**
	 * A two-level folder, ots then useCase, ending with a separator.
	 */
	public final static String OTS_FOLDER_NAME = BASE_FILE_PATH + "ots"+File.separator+"useCase"+File.separator;
	public final static String PICTURE_EXTENSION_NAME = ".jpg";

}
