/*
 * Integer ids, one per kind of task. The engine forwards each task's taskType to listeners
 * unchanged, so a listener shared by several requests can compare it against these ids. The values
 * run 0x01–0x12 without gaps, then 0x25–0x29, 0x31–0x35 and 0x37–0x39. They are all distinct, and
 * the values in the gaps (0x13–0x24, 0x2A–0x30, 0x36) are not used here.
 */
package com.cmcc.datiba.engine;

public class DTBTaskType {
	/**
	 * 获取项目列表
	 */
	public static final int GET_JSON_PROJECT = 0x01;
	/**
	 * 任务列表
	 */
	public static final int INBOX = 0x02;
	/**
	 * 获得某个项目下已经完成了的样本的列表
	 */
	public static final int GET_JSON_LOOKEDSAMPLE = 0x03;

	public static final int IS_AGGAIN_ANSWER_TASK = 0x04;
	/**
	 * 获取奖励信息
	 */
	public static final int GET_REWARD_INFO_TASK = 0x05;

	public static final int DOWNLOAD_XML_PAPER_TASK = 0x06;

	/**
	 * 登录
	 */
	public static final int LOGIN_TASK = 0x07;
	
	public static final int GET_ALL_TASK_TAGEED_TASK = 0x08;
	
	public static final int GET_ACCOUNT_INFO_TASK = 0x09;
	
	/*
	 * 设置用户信息
	 */
	public static final int SET_USER_INFO_TASK = 0x0A;
	
	/*
	 * 注册
	 */
	public static final int USER_REGISTER_TASK = 0x0B;

	/**
	 * The values are hexadecimal: this one is 12, 0x0F is 15, and 0x12 (18) closes the first run
	 * before the jump to 0x25 (37).
	 */
	public static final int GET_SAMPLE_INFO_TASK = 0x0C;
	/*
	 * 提交手机日志文件
	 */
	public static final int SUBMIT_PHONE_LOG_TASK = 0x0D;

	/*
	 * 提交答卷
	 */
	public static final int SUBMIT_RESULT_TASK = 0x0E;
	
	/*
	 * 提交监测结果
	 */
	public static final int SUBMIT_MONITER_RESULT_TASK = 0x0F;
	
	/*
	 * 获取短信验证码
	 */
	public static final int GET_SMS_VERIFY_CODE_TASK = 0x10;
	
	/*
	 * 通过手机号忘记密码
	 */
	public static final int FORGET_PASSWORD_TASK = 0x11;
	
	/*
	 * 绑定手机号
	 */
	public static final int BIND_PHONE_NUMBER_TASK = 0x12;
	/*
	 * 获取积分说明
	 */
	public static final int GET_INTEGRAL_ALL_LIST_TASK = 0x29;
	
	/*
	 * 签到
	 */
	public static final int SIGN_IN_TASK = 0x25;
	
	/*
	 * 积分查询
	 */
	public static final int QUERY_SCORE_TASK = 0x26;
	
	/*
	 * 获取积分历史
	 */
	public static final int QUERY_SCORE_HISTORY_TASK = 0x27;
	
	/**
	 * 积分兑换奖品
	 */
	public static final int SCORE_EXCHANGE_TASK = 0x28;
	
	/**
	 * 获取推荐项目列表
	 */
	public static final int GET_RECOMMEND_PROJECT_TASK = 0x31;
	
	/**
	 * 获取幻灯片项目
	 */
	public static final int GET_BANNER_INFO_TASK = 0x32;	
	
	/**
	 * 邀请好友
	 */
	public static final int INVITE_FRIEND_TASK = 0x33;	
	
	/**
	 * CMCC token 票据验证
	 */
	public static final int CMCC_SSO_TOKEN_VALIDATE_TASK = 0x34;	
	
	/**
	 * 更改邀请码
	 */
	public static final int UPDATE_INVITATION_CODE_TASK = 0x35;	
	/**
	 * 提交一键网测数据
	 */
	public static final int UPLOAD_ONE_KEY_TEST_PARSED_DATA_TASK = 0x38;	
	/** 提交VoLTE测试数据	 */
	public static final int UPLOAD_VOLTE_PARSED_DATA_TASK = 0x39;	
	/**
	 * 采集的手机端网络状态数据上传服务器	 */
	public static final int UPLOAD_COLLECTED_PHONE_NETWORK_STATUS_TASK = 0x37;	
	
}
