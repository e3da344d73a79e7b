/*
 * Integer codes for task outcomes: account-related results use 105–123, and project and sample
 * queries use 101–104. All values differ, so a single code identifies one outcome no matter which
 * task produced it.
 */
package com.cmcc.datiba.engine;

/**
 * 定义了任务执行结果的标识数字
 * 
 */
public class DTBTaskResult 
{
	/*
	 * 账户相关结果标识
	 */
	public static final int ACCOUNTTASK_FAILED = 105;
	
	public static final int LOGIN_FAILED = 106;
	
	public static final int LOGIN_USERNAME_NOT_EXIST = 107;
	
	public static final int LOGIN_PASSWORD_ERROR = 108;
	
	public static final int LOGIN_ACCOUNT_NOT_ACTIVED = 109;
	
	public static final int LOGIN_NOT_ALLOWED = 110;
	
	public static final int SET_USER_INFO_FAILED = 111;
	
	public static final int GET_USER_INFO_FAILED = 112;
	
	public static final int REGISTER_FAILED_WITH_USERNAME_EXIST = 113;
	
	public static final int REGISTER_FAILED_GENERAL = 114;
	
	public static final int GET_SMS_VERIFY_CODE_TASK_FAILED = 115;
	
	public static final int FORGET_PASSWORD_TASK_FAILED = 116;
	
	public static final int BING_PHONE_NUMBER_TASK_FAILED = 117;
	
	public static final int QUERY_SCORE_TASK_FAILED = 118;
	
	public static final int QUERY_SCORE_HISTORY_TASK_FAILED = 119;
	
	public static final int SCORE_EXCHANGE_TASK_FAILED = 120;

	/**
	 * This value and NEED_REGISTER name conditions rather than failures, yet they share the same
	 * numbering run as the failure codes.
	 */
	public static final int ALREADY_SIGNED = 121;
	
	public static final int NEED_REGISTER = 122;

	public static final int UPDATE_INVATION_CODE_FAILED = 123;
	/*
	 * 各个Task执行的结果，只给出>0的数字表示
	 */
	public static final int GET_JSON_PROJECT_FAILED = 101;
	
	/**
	 * These codes sit below the account group (105 and up), so the two groups never collide even
	 * though they are declared after it.
	 */
	public static final int INBOX_FAILED = 102;
	
	public static final int GET_JSON_LOOKEDSAMPLE_FAILED = 103;
	
	public static final int IS_AGGAIN_ANSERTASK_FAILED = 104;
}
