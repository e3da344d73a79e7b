/*
 * Receives service replies on replyMessenger and dispatches them by message code: register,
 * notification, unregister, post-data and event replies. Register and notification replies are
 * routed by taskId: null or equal to the app's metadata id goes to AoiSDK.callback, and any other
 * id goes to secondCallback if it is set. Most results become 0 for code 200 and -1 otherwise;
 * unregister passes the raw code through.
 */
package com.cmcc.aoe.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.cmcc.aoe.push.PushUtil;
import com.cmcc.aoe.util.AoeUtil;
import com.cmcc.aoe.util.Log;

/**
 * Handles the replies of the aoe service and forwards them to the app
 * callback or to the second callback.
 */
final class IncomingHandler extends Handler {
	final AoiSDK sdk;
	IncomingHandler(final AoiSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public final void handleMessage(Message msg) {
		// The context stays null before init, and packageName is used here only for logging.
		String packageName = null;
		if (sdk.context != null)
			packageName = sdk.context.getPackageName();
		else {
			Log.d("AoiSDK", "warn mContext null:");
		}
		Log.d("AoiSDK", "IncomingHandler receiver:" + msg.what + "," + packageName);
		switch (msg.what) {
		// register reply
		case 2:
			Bundle register_reply = msg.getData();
			// A missing errorCode reads as 0, which isSuccessCode treats as failure.
			int errorCodeT = register_reply.getInt("errorCode");
			if (AoiSDK.isSuccessCode(errorCodeT)) {
				String token = register_reply.getString("token");
				String appTask = register_reply.getString("taskId");
				// taskId 为null时，不再过滤
				if ((appTask == null)
						|| (appTask.equals(AoeUtil
								.getTaskId(sdk.context)))) {
					Log.showTestInfo("AoiSDK", "toapp,onInit");
					AoiSDK.callback.onInit(0, token);
				} else {
					if (sdk.secondCallback != null) {
						Log.showTestInfo("AoiSDK",
								"second,onInit220");
						sdk.secondCallback.onInit(0, token);
					} else {
						Log.showTestInfo("AoiSDK",
								"second null:");
					}
				}

			} else {
				String appTask = register_reply.getString("taskId");
				if ((appTask == null)
						|| (appTask.equals(AoeUtil
								.getTaskId(sdk.context)))) {
					Log.showTestInfo("AoiSDK",
							"toap,onInit res :fail");
					AoiSDK.callback.onInit(-1, null);
				} else {
					if (sdk.secondCallback != null) {
						Log.showTestInfo("AoiSDK",
								"onInit errror:");
						sdk.secondCallback.onInit(-1, null);
					} else {
						Log.showTestInfo("AoiSDK",
								"warn second =====");
					}
				}

			}
			break;
		// message arrives
		case 5:
			Bundle data = msg.getData();
			int errorCodeTwo = data.getInt("errorCode");
			String pid = data.getString("appid");
			int pushType = data.getInt("PushType");
			String pushProperty = data.getString("PushProperty");
			String msgid = data.getString("msgId");
			// Maps 200 to 0 and anything else to -1; for example, 500 gives -1.
			errorCodeT = errorCodeTwo == 200 ? 0 : -1;
			Log.showTestInfo("AoiSDK", "PushType===" + pushType
					+ ",--->" + packageName);
			// Parse-only push types just parse the property. All other types also pass the parsed
			// value to handlePush.
			if (PushUtil.PUSH_TYPE_PARSE_ONLY.equals(pushType)
					|| PushUtil.PUSH_TYPE_PARSE_ONLY_OTHER.equals(pushType)) {
				PushUtil.parsePushProperty(pushProperty);
			} else {
				String pusherV = PushUtil.parsePushProperty(pushProperty);
				PushUtil.handlePush(sdk.context, pushType,
						pushProperty, msgid, pusherV , pid);
			}
			String pids = ",pid=" + Process.myPid();
			String notifyData = data.getString("notifyData");
			// Push handling has already run by this point. A missing or empty notifyData ends here
			// without calling any callback.
			if ((notifyData == null) || (notifyData.length() <= 0)) {
				Log.showTestInfo("AoiSDK",
						"Warn###  notify, msgid:" + msgid);
				return;
			}
			String appTask = data.getString("taskId");
			// 等于null的时候，也要给app
			if ((appTask == null)
					|| appTask.equals(AoeUtil
							.getTaskId(sdk.context))) {
				AoiSDK.callback.onNotifyData(errorCodeT,
						notifyData.getBytes());
				Log.showTestInfo("AoiSDK", "To App msgid :"
						+ msgid + pids);
			} else if (sdk.secondCallback != null) {
				sdk.secondCallback.onNotifyData(errorCodeT,
						notifyData.getBytes());
				Log.showTestInfo("AoiSDK", "second,msgid:"
						+ msgid + pids);
			} else {
				Log.showTestInfo("AoiSDK",
						"Warn### second Error, msgid :" + msgid);
			}
			break;
		// unregister reply
		case 25:
			int errorCode_one = msg.getData().getInt("errorCode");
			Log.showTestInfo("AoiSDK", "toap,unreg :" + errorCode_one);
			// Unlike the other replies, the service's raw code is passed on without mapping 200 to
			// 0.
			AoiSDK.callback.onUnregister(errorCode_one);
			break;
		// post data reply
		case 8:
			int errorCodes = msg.getData().getInt("errorCode");
			byte[] arrData = msg.getData().getByteArray("postData");
			errorCodes = errorCodes == 200 ? 0 : -1;
			Log.showTestInfo("AoiSDK", "toapppost:" + errorCodes);
			AoiSDK.callback.onPostData(errorCodes, arrData);
			break;
		// event reply, arg1 is the event type
		case 63:
			// arg1 names the event. 64 comes from QueryState and goes to onState, 65 from
			// syncMessage is only logged, and 66 delivers a token, where an empty or missing token
			// gives onFindToken(-1, null).
			if (msg.arg1 == 64) {
				int state = msg.getData().getInt("state");
				if (AoiSDK.callback != null) {
					Log.showTestInfo("AoiSDK", "toap,state :" + state);
					AoiSDK.callback.onState(state);
				} else {
					Log.showTestInfo("AoiSDK", "callback null ");
				}
			} else if (msg.arg1 == 65) {
				Log.showTestInfo("AoiSDK", "evrep: " + msg.arg1);
			} else if (msg.arg1 == 66) {
				String token = msg.getData().getString("token");
				Log.showTestInfo("AoiSDK", "evrep: " + msg.arg1);
				if (TextUtils.isEmpty(token)) {
					AoiSDK.callback.onFindToken(-1, null);
				} else {
					AoiSDK.callback.onFindToken(0, token);
				}
			} else {
				Log.showTestInfo("AoiSDK", "Event Rsp :" + msg.arg1);
			}
			break;
		// Unknown codes go to Handler's default handleMessage, which does nothing.
		default:
			super.handleMessage(msg);
		}
	}
	
}
