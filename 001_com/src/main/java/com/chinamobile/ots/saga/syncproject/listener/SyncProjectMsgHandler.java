/*
 * Turns the generic SyncProjectResultListener events into typed callbacks. The request type is
 * fixed at construction: prj_desc replies are parsed with ProjectDescBeanParser and type_access
 * replies with Gson, then handed to the matching listener. Any other type, including type_case,
 * ignores request success and failure. Case download start and finish events go to the case
 * listener whatever the type. Listeners may be set at any time, and a null listener silently drops
 * its events.
 */
package com.chinamobile.ots.saga.syncproject.listener;

import com.chinamobile.ots.saga.syncproject.bean.ProjectAccessInfoBean;
import com.chinamobile.ots.saga.syncproject.bean.ProjectDescBean;
import com.chinamobile.ots.saga.syncproject.bean.ProjectDescBeanParser;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.google.gson.Gson;

import java.util.List;

public class SyncProjectMsgHandler implements SyncProjectResultListener {

	private String requestType;
	private SyncProjectDescListener descListener;
	private SyncProjectAccessListener accessListener;
	private SyncProjectCaseListener caseListener;
	private Gson gson;
	
	public static final String TYPE_CASE = "type_case";
	public static final String TYPE_PRJDESC = "prj_desc";
	public static final String TYPE_ACCESS = "type_access";

	/**
	 * requestType should be one of the TYPE_ constants; it is compared with equals, so it must not
	 * be null.
	 */
	public SyncProjectMsgHandler(String requestType) {
		this.requestType = requestType;
		gson = new Gson();
	}

	public void setSyncProjectDescListener(SyncProjectDescListener listener) {
		this.descListener = listener;
	}

	public void setSyncProjectAccessListener(SyncProjectAccessListener listener) {
		this.accessListener = listener;
	}

	public void setSyncProjectCaseListener(SyncProjectCaseListener listener) {
		this.caseListener = listener;
	}

	@Override
	public void onRequestSuccess(int responseCode, String responseMsg) {
		if (requestType.equals(TYPE_PRJDESC)) {
			if (descListener != null) {
				// An empty reply is reported as a failure before parsing, so the parser's
				// null-on-empty result never reaches onSyncProjectRequestSuccess.
				if (TextUtils.isEmpty(responseMsg)) {
					descListener.onSyncProjectRequestFailure("response invalid: " + responseMsg);
					return;
				}
				ProjectDescBean projectDescBean = null;
				try {
					projectDescBean = ProjectDescBeanParser.parse(responseMsg);
				} catch (Exception e) {
					descListener.onSyncProjectRequestFailure("response invalid: " + responseMsg);
					return;
				}
				descListener.onSyncProjectRequestSuccess(responseCode, responseMsg, projectDescBean);
			}
		} else if (requestType.equals(TYPE_ACCESS)) {
			if (accessListener != null) {
				if (TextUtils.isEmpty(responseMsg)) {
					accessListener.onSyncProjectRequestFailure("response invalid: " + responseMsg);
					return;
				}
				ProjectAccessInfoBean projectAccessInfoBean = null;
				try {
					// Gson maps JSON keys to field names, so the reply must use regionCode and
					// RELEASE, and within each release GROUP, TC_LIST and so on.
					projectAccessInfoBean = gson.fromJson(responseMsg, ProjectAccessInfoBean.class);
				} catch (Exception e) {
					accessListener.onSyncProjectRequestFailure("response invalid: " + responseMsg);
					return;
				}
				accessListener.onSyncProjectRequestSuccess(responseCode, responseMsg, projectAccessInfoBean);
			}
		}
	}

	@Override
	public void onProjectCaseDownloadStart(String[] caseArray) {
		if (caseListener != null) {
			caseListener.onSyncProjectCaseStart(caseArray);
		}
	}

	@Override
	public void onProjectCaseDownloadFinish(List caseArray, List caseFailArray) {
		if (caseListener != null) {
			caseListener.onSyncProjectCaseFinish(caseArray, caseFailArray);
		}
	}

	@Override
	public void onRequestFailure(String responseMsg) {
		if (requestType.equals(TYPE_PRJDESC)) {
			if (descListener != null) {
				descListener.onSyncProjectRequestFailure(responseMsg);
			}
		} else if (requestType.equals(TYPE_ACCESS)) {
			if (accessListener != null) {
				accessListener.onSyncProjectRequestFailure(responseMsg);
			}
		}
	}

}
