/*
 * Holds a project description, with every value kept as a string, including dates, timeouts, cache
 * sizes and retry counts. ProjectDescBeanParser fills the fields from JSON, and any field missing
 * from the reply stays null. NETWORK holds per-network settings in the nested NetWork class.
 */
package com.chinamobile.ots.saga.syncproject.bean;

public class ProjectDescBean {
	public String PRJ_ID;// 项目ID
	public String PRJ_NAME_CN;// 中文名称
	public String PRJ_NAME_EN;// 英文名称
	public String PRJ_LEVEL;// 项目级别
	public String PRJ_OWNER;// 发布者
	public String PRJ_STATUS;// 状态

	public String REL_DATE;// 发布日期
	public String UPD_DATE;// 更新日期
	public String EXP_DATE;// 失效日期

	public String PRJ_EXEC_TMIEOUT;// 项目执行超时时间
	public String PRJ_CACHE;// 项目缓存大小
	public String PRJ_SYNC_RETRY;// 同步重试次数

	public String TC_TIMEOUT;// 单用例执行超时时间
	public String TC_CACHE;// 单用例缓存
	public String TC_ACCESS;// 单用例接入说明

	public String TC_SYNC_RETRY;//单用例同步重试
	public String EXEC_POLICY;// 异常处理策略
	public String CRE_DATE;// 创建时间

	public String PRJ_DESC;// 项目描述
	public NetWork NETWORK;// 网络策略

	/**
	 * This is a non-static inner class, so an instance needs an enclosing ProjectDescBean, as in
	 * temp.new NetWork() in the parser.
	 */
	public class NetWork {
		public String WIFI;
		public String G2;
		public String G3;
		public String G4;

		public NetWork() {
		}

		@Override
		public final String toString() {
			return "[WIFI: " + WIFI + ", 2G: " + G2 + ", 3G: " + G3 + ", 4G: " + G4 + "]";
		}
	}

	@Override
	public final String toString() {
		// The labels PRJ_TYPE, CHN_NANE, EN_NAME, PUBLISHER and STATUS are the same fallback keys
		// ProjectDescBeanParser accepts. NETWORK is dereferenced here, so it must be set before
		// this call.
		return 	"PRJ_ID: " + PRJ_ID + ", " +
				"PRJ_TYPE: " + PRJ_LEVEL + ", " +
				"CHN_NANE: " + PRJ_NAME_CN + ", "  +
				"EN_NAME: " + PRJ_NAME_EN + ", "   +
				"PUBLISHER: " + PRJ_OWNER + ", "   +
				"STATUS: " + PRJ_STATUS + ", "     +
				"REL_DATE: " + REL_DATE + ", "     +
				"UPD_DATE: " + UPD_DATE + ", "     +
				"EXP_DATE: " + EXP_DATE + ", "     +
				"PRJ_EXEC_TMIEOUT: " + PRJ_EXEC_TMIEOUT + ", "   +
				"PRJ_CACHE: " + PRJ_CACHE + ", "           +
				"PRJ_SYNC_RETRY: " + PRJ_SYNC_RETRY + ", " +
				"TC_TIMEOUT: " + TC_TIMEOUT + ", "         +
				"TC_CACHE: " + TC_CACHE + ", "             +
				"TC_ACCESS: " + TC_ACCESS + ", "           +
				"TC_SYNC_RETRY: " + TC_SYNC_RETRY + ", "   +
				"EXEC_POLICY: " + EXEC_POLICY + ", "       +
				"CRE_DATE: " + CRE_DATE + ", "             +
				"PRJ_DESC: " + PRJ_DESC + ", "             +
				"NetWork: " + NETWORK.toString();
	}
}
