/*
 * Configures and fronts the event logger through one lazily created instance. init takes a context
 * and engine init info, builds an EventLogConfig and an OTSUserInfo from them, and passes both to
 * EventlogManager.initial together with a new EventloggerInitialization. The start, add, stop and
 * update methods only forward to EventlogManager's static methods.
 */
package com.chinamobile.ots.workflow.eventlogger;

import android.content.Context;

import com.chinamobile.ots.conf.OTSEngineInitInfo;
import com.chinamobile.ots.eventlogger.EventLogConfig;
import com.chinamobile.ots.eventlogger.EventlogManager;
import com.chinamobile.ots.eventlogger.OTSUserInfo;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.jcommon.DateFormater;
import com.chinamobile.ots.util.jcommon.TextUtils;

import java.io.File;
import java.util.Map;

public class EventloggerController {

	private static EventloggerController instance;

	private Context mContext;
	private EventloggerInitialization eventloggerInitialization;

	/**
	 * 保证EventloggerController是单实例
	 * 
	 * @return EventloggerController
	 */
	public static EventloggerController getInstance() {
		// The second null check inside the lock ensures that two threads that both pass the first
		// check still create only one instance.
		if (instance == null) {
			synchronized (EventloggerController.class) {
				if (instance == null) {
					instance = new EventloggerController();
				}
			}
		}
		return instance;
	}

	private EventloggerController() {
	}

	/**
	 * Each call replaces the context and builds a new EventloggerInitialization, whose constructor
	 * already starts traffic recording. It returns the singleton so the call can be chained after
	 * getInstance().
	 */
	public EventloggerController init(Context context,
			OTSEngineInitInfo mInitInfo) {
		this.mContext = context;
		eventloggerInitialization = new EventloggerInitialization(mContext);
		init(mInitInfo);
		return instance;
	}

	public void startEventLogger(){
		EventlogManager.startEventLogger();
	}

	public void addEventLogger(Map<String, String> event_log_map){
		EventlogManager.addEventLogger(event_log_map);
	}

	public void stopEventLogger(){
		EventlogManager.stopEventLogger();
	}

	public void updateUserInfo(OTSUserInfo usrInfo){
		EventlogManager.updateUserInfo(usrInfo);
	}

	private void init(OTSEngineInitInfo mInitInfo) {
		EventLogConfig cfg = new EventLogConfig();
		cfg.setAPP_ID(mInitInfo.getAppID());// 测试中的appid
		cfg.setCHANNEL_ID(mInitInfo.getChannelID());// 测试中的渠道ID
		cfg.setVersionCode(mInitInfo.getAppVersion());// 测试中的 app版本号
		cfg.setCtx(mContext);// 上下文
		// A fixed prefix, a dash, the current time formatted by DateFormater.format4 and
		// ".eventlogger.csv", so each init names a new file.
		String eventlogFileName = "00000000_09000.000_0" + "-"
				+ DateFormater.format4(System.currentTimeMillis())
				+ ".eventlogger.csv";
		cfg.setEventlogFileName(eventlogFileName);// eventlog-报表文件名称
		// Reports go into a subfolder of the third-party report directory named after the app ID,
		// which keeps each app's reports apart.
		cfg.setEventlogReportPath(OTSDirManager
				.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT)
				+ File.separator + mInitInfo.getAppID());// 报表内容存放路径
		cfg.setIMEI(mInitInfo.getIMEI());// 测试手机的IMEI
		cfg.setIMSI(mInitInfo.getIMSI());// sim卡上的唯一识别号
		cfg.setProbeID(mInitInfo.getProbeID());// 探针ID

		OTSUserInfo usrInfo = new OTSUserInfo();
		usrInfo.setAC_3RD_QQ(mInitInfo.getAC_3RD_QQ());
		usrInfo.setAC_3RD_WEBO(mInitInfo.getAC_3RD_WEBO());
		usrInfo.setAC_3RD_WECHAT(mInitInfo.getAC_3RD_WECHAT());
		usrInfo.setAC_EMAIL(mInitInfo.getAC_EMAIL());
		usrInfo.setAC_GUEST_COOKIE(mInitInfo.getAC_GUEST_COOKIE());
		usrInfo.setAC_MIGU_ID(mInitInfo.getAC_MIGU_ID());
		usrInfo.setIMEI(mInitInfo.getIMEI()); // 测试手机的IMEI号码
		usrInfo.setIMSI(mInitInfo.getIMSI()); // 卡的上识别号
		// Phone number, province, city and role use the init info's value unless it is empty. For
		// example, an empty getPhoneNum() makes it take the number from EnvironmentInfo's
		// third-party user info.
		usrInfo.setPHONE_NUMBER(TextUtils.isEmpty(mInitInfo.getPhoneNum()) ? EnvironmentInfo
				.getInstance().getThirdPartUserInfo().getPhoneNum()
				: mInitInfo.getPhoneNum()); // 测试手机的电话号码
		usrInfo.setPROVINCE_CODE(TextUtils.isEmpty(mInitInfo.getProvince()) ? EnvironmentInfo
				.getInstance().getThirdPartUserInfo().getProvince()
				: mInitInfo.getProvince()); // 省编码
		usrInfo.setCITY_CODE(TextUtils.isEmpty(mInitInfo.getCity()) ? EnvironmentInfo
				.getInstance().getThirdPartUserInfo().getCity()
				: mInitInfo.getCity()); // 地市编码
		usrInfo.setROLE(TextUtils.isEmpty(mInitInfo.getUserRole()) ? EnvironmentInfo
				.getInstance().getThirdPartUserInfo().getUserRole()
				: mInitInfo.getUserRole()); // 角色名字
		// One object is passed for both listener arguments because EventloggerInitialization
		// implements both EventlogListener and ServiceEventReportListener.
		EventlogManager.initial(cfg, usrInfo, eventloggerInitialization,
				eventloggerInitialization);

	}

}
