/*
 * Static wrappers that read and write app settings in one private SharedPreferences file:
 * collection consent, question flags, sign-in date, version, login details and user identity. Each
 * public pair maps to a fixed key and delegates to typed private helpers that ignore a null
 * context or key. Every write goes through Editor.commit, which persists synchronously before
 * returning. Reads supply a per-setting default for keys never written, and a string write with a
 * null value removes the key, so the next read yields that default again. Listeners can be
 * registered on the same file to observe changes.
 */
package com.cmcc.datiba.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用程序配置文件操作类，保存和读取各项配置信息
 *
 */
public class AppSettingManager {
	
	/**
	 * Returned by readLastLoginIp until an address has been saved, or after it has been saved as
	 * null.
	 */
	private final static String DATIBA_OFFICIAL_DOMAIN = "m.quizhub.example";// 答题吧官方提供的域名
	
	/**
	 * All keys live in this one file, opened with MODE_PRIVATE; addListener and removeListener use
	 * the same name so they see these writes.
	 */
	private final static String USER_PREFERENCES_FILE = "config";
	/**
	 * Each key must be read with the type it was written with: SharedPreferences throws
	 * ClassCastException when, for example, getBoolean meets a stored string.
	 */
	private final static String IS_COLLECT_NETWORK_TYPE = "is_collect_network_type"; // 是否采集移动网络类型
	private final static String IS_SHOWN_USER_PERMISSION_OF_NETWORK_TYPE_COLLECT = "is_shown_User_permission_of_network_type_collect"; // 是否展示过用户授权界面
	
	private final static String IS_HAVE_COMMIT_QUESTION = "is_have_commit_question"; // 是否存在已经提交列表
	private final static String IS_HAVE_TEMP_SAVE = "is_have_temp_save"; // 是否存在暂存列表
	
	/**
	 * Stored as whatever text the caller passes; this class does not check the date format.
	 */
	private final static String SIGN_IN_DATE = "sign_in_date";
	private final static String LAST_VERSION_CODE = "last_version_code";
	private final static String USER_PASSWORD = "user_password";
	private final static String USER_LAST_LOGIN_IP = "user_last_login_ip";
	
	private final static String USER_NAME = "user_name";
	private final static String USER_ID = "user_id";
	private final static String USER_TYPE = "user_type";
	
	/** ---------------------------------- 移动网络数据采集 BEGIN -------------------------------------*/
	/**
	 * 保存用户授权的移动网络类型采集标识信息
	 * @param context
	 * @param value 用户是否授权标识，true为允许
	 */
	public static void saveIsCollectNetworkType(Context context,boolean value){
		saveBoolean(context, value, IS_COLLECT_NETWORK_TYPE);
	}
	
	/**
	 * 读取是否允许采集移动网络类型
	 * @param context
	 * @return 默认不允许采集 False
	 */
	public static boolean readIsCollectNetworkType(Context context){
		// Until the user's choice has been saved, collection counts as not allowed.
		return readBoolean(context, IS_COLLECT_NETWORK_TYPE, false);
	}
	
	/**
	 * 保存是否显示过用户授权采集移动网络类型的界面
	 * @param context
	 * @param value 用户是否显示过授权界面标识，true为显示过
	 */
	public static void saveIsShownNetworkTypeMonitor(Context context,boolean value){
		saveBoolean(context, value, IS_SHOWN_USER_PERMISSION_OF_NETWORK_TYPE_COLLECT);
	}
	
	/**
	 * 读取是否显示过用户授权界面
	 * @param context
	 * @return 默认false，未显示过
	 */
	public static boolean readIsShownNetworkTypeMonitor(Context context){
		return readBoolean(context, IS_SHOWN_USER_PERMISSION_OF_NETWORK_TYPE_COLLECT, false);
	}
	/** ----------------------------------	移动网络数据采集 END -------------------------------------*/
	
	/** ----------------------------------	问题相关设置 BEGIN---------------------------------------*/
	/**
	 * 保存是否有已经提交的问题
	 * @param context
	 * @param value
	 */
	public static void saveIsHaveCommitQuestion(Context context, boolean value){
		saveBoolean(context, value, IS_HAVE_COMMIT_QUESTION);
	}
	
	/**
	 * 读取是否有已经提交的问题
	 * @param context
	 * @return 
	 */
	public static boolean readIsHaveCommitQuestion(Context context){
		return readBoolean(context, IS_HAVE_COMMIT_QUESTION, false);
	}
	
	/**
	 * 保存是否有暂存问题
	 * @param context
	 * @param value
	 */
	public static void saveIsHaveTempSave(Context context, boolean value){
		saveBoolean(context, value, IS_HAVE_TEMP_SAVE);
	}
	
	/**
	 * 读取是否有暂存问题
	 * @param context
	 * @return 默认没有
	 */
	public static boolean readIsHaveTempSave(Context context){
		return readBoolean(context, IS_HAVE_TEMP_SAVE, false);
	}
	
	/** ---------------------------------- 问题相关设置 END-----------------------------------------*/
	
	/** ----------------------------------	软件最近签到保存信息 BEGIN -------------------------------------*/
	
	/**
	 * 保存软件签到的时间标识
	 * @param context
	 * @param signInDate Y-M-D
	 */
	public static void saveSignInDate(Context context, String signInDate){
		saveString(context, signInDate, SIGN_IN_DATE);
	}
	
	/**
	 * 读取软件签到记录
	 * @param context
	 * @return 签到记录时间 Y-M-D
	 */
	public static String readSignInDate(Context context){
		return readString(context, SIGN_IN_DATE, "");
	}
	
	/** ----------------------------------	软件最近签到保存信息 END -------------------------------------*/
	
	/** ---------------------------------- 软件版本相关设置 BEGIN-----------------------------------------*/
	
	/**
	 * 保存最近使用的版本标识号
	 * @param context
	 * @param version
	 */
	public static void saveLastVersionCode(Context context, String version){
		saveString(context, version, LAST_VERSION_CODE);
	}
	
	/**
	 * 读取最近使用的版本标识号
	 * @param context
	 * @return 
	 */
	public static String readLastVersionCode(Context context){
		return readString(context, LAST_VERSION_CODE, "");
	}
	
	/** ---------------------------------- 软件版本相关设置 END-----------------------------------------*/
	
	/** ----------------------------------	用户信息保存设置 BEGIN ---------------------------------------*/
	/**
	 * 保存用户登录密码
	 * @param context
	 * @param pwd 密码
	 */
	public static void savePassword(Context context, String pwd){
		saveString(context, pwd, USER_PASSWORD);
	}
	
	/**
	 * 读取用户密码
	 * @param context
	 * @return 默认为空
	 */
	public static String readPassword(Context context){
		return readString(context, USER_PASSWORD, "");
	}
	
	/**
	 * 保存系统域名IP地址
	 * @param context
	 * @param ip ip地址
	 */
	public static void saveLastLoginIp(Context context, String ip){
		saveString(context, ip, USER_LAST_LOGIN_IP);
	}
	
	/**
	 * 读取IP地址
	 * @param context
	 * @return 默认为答题吧域名
	 */
	public static String readLastLoginIp(Context context){
		// A saved address replaces the built-in domain; saving null removes it and brings the
		// domain back as the result.
		return readString(context, USER_LAST_LOGIN_IP, DATIBA_OFFICIAL_DOMAIN);
	}
	
	/**
	 * 保存用户名
	 * @param context
	 * @param name 用户名
	 */
	public static void saveUserName(Context context, String name){
		saveString(context, name, USER_NAME);
	}
	
	/**
	 * 读取用户名
	 * @param context
	 * @return 默认为空
	 */
	public static String readUserName(Context context){
		return readString(context, USER_NAME, "");
	}
	
	/**
	 * 保存用户ID
	 * @param context
	 * @param id 用户id
	 */
	public static void saveUserId(Context context, String id){
		saveString(context, id, USER_ID);
	}
	
	/**
	 * 读取用户ID
	 * @param context
	 * @return 默认为0，即未登录
	 */
	public static String readUserId(Context context){
		// A missing or removed ID reads as the text "0" rather than an empty string.
		return readString(context, USER_ID, "0");
	}
	
	/**
	 * 保存用户类型
	 * @param context
	 * @param type 用户类型
	 */
	public static void saveUserType(Context context, String type){
		saveString(context, type, USER_TYPE);
	}
	
	/**
	 * 读取用户类型
	 * @param context
	 * @return 默认为空
	 */
	public static String readUserType(Context context){
		return readString(context, USER_TYPE, "");
	}
	
	
	/** ----------------------------------	用户信息保存设置 END -------------------------------------*/
	
	/** ---------------------------------- 配置信息监听器 BEGIN---------------------------------------*/
	/**
	 * 添加配置信息变化监听器
	 * @param context 上下文对象
	 * @param listener 监听器对象
	 */
	public static void addListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener)
	{
		// A null context skips registration without notice. SharedPreferences keeps only weak
		// references to listeners, so the caller must hold its own reference or the listener can
		// be collected and stop firing.
		if( context != null )
		{
			SharedPreferences sp = context.getSharedPreferences(USER_PREFERENCES_FILE, Context.MODE_PRIVATE);
			sp.registerOnSharedPreferenceChangeListener(listener);
		}
	}
	
	/**
	 * 移除配置信息变化监听器
	 * @param context 上下文对象
	 * @param listener 监听器对象
	 */
	public static void removeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener)
	{
		if( context != null )
		{
			// Needs the same listener instance that was registered; a listener that was never
			// registered is ignored.
			SharedPreferences sp = context.getSharedPreferences(USER_PREFERENCES_FILE, Context.MODE_PRIVATE);
			sp.unregisterOnSharedPreferenceChangeListener(listener);
		}
	}
	/** ---------------------------------- 配置信息监听器 END-----------------------------------------*/
	
	private static void saveBoolean( Context context, boolean value, String key )
	{
		// Drops the write without notice for a null context or key, so callers get no sign that
		// nothing was stored.
		if( context == null || key == null )
		{
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(USER_PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(key, value);
		// commit writes on the calling thread and blocks until done; its boolean success result is
		// discarded.
		edit.commit();
	}
	
	private static boolean readBoolean(Context context, String key, boolean defValue)
	{
		if( context == null || key == null )
		{
			// Same guard as the writers: a null context or key returns the caller's default
			// without opening the file.
			return defValue;
		}
		SharedPreferences sp = context.getSharedPreferences(USER_PREFERENCES_FILE, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defValue);
	}
	
	private static void saveString( Context context, String value, String key )
	{
		if( context == null || key == null )
		{
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(USER_PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		
		// A null value deletes the key instead of storing null; for example, saveUserId(context,
		// null) followed by readUserId returns "0".
		if(value == null)
		{
			edit.remove(key);
		}
		else
		{
			edit.putString(key, value);
		}
		edit.commit();
	}
	
	private static String readString(Context context, String key, String defValue)
	{
		if( context == null || key == null )
		{
			return defValue;
		}
		SharedPreferences sp = context.getSharedPreferences(USER_PREFERENCES_FILE, Context.MODE_PRIVATE);
		// defValue comes back only when the key is absent; a stored empty string is returned as it
		// is.
		return sp.getString(key, defValue);
	}
	
	/**
	 * The float and int helpers follow the same null guard and synchronous commit as the boolean
	 * and string ones.
	 */
	private static void saveFloat( Context context, float value, String key )
	{
		if( context == null || key == null )
		{
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(USER_PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putFloat(key, value);
		edit.commit();
	}
	
	private static float readFloat(Context context, String key, float defValue)
	{
		if( context == null || key == null )
		{
			return defValue;
		}
		SharedPreferences sp = context.getSharedPreferences(USER_PREFERENCES_FILE, Context.MODE_PRIVATE);
		return sp.getFloat(key, defValue);
	}
	
	private static void saveInt(Context context, int value, String key)
	{
		if( context == null || key == null )
		{
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(USER_PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(key, value);
		edit.commit();
	}
	
	private static int readInt(Context context, String key, int defValue)
	{
		if( context == null || key == null )
		{
			return defValue;
		}
		SharedPreferences sp = context.getSharedPreferences(USER_PREFERENCES_FILE, Context.MODE_PRIVATE);
		return sp.getInt(key, defValue);
	}
	
	/**
	 * Deletes a key of any type, after which each typed reader returns its default.
	 */
	private static void removeValue( Context context, String key )
	{
		if( context == null || key == null )
		{
			return;
		}
		
		SharedPreferences sp = context.getSharedPreferences(USER_PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.remove(key);
		edit.commit();
	}
	

}
