/*
 * Connection callbacks for the bind started by AoiSDK. On connect, the binder is wrapped in a
 * Messenger stored on the SDK, then a register message and a code 30 message are sent, both
 * replying to the SDK's replyMessenger. On disconnect, the stored Messenger is cleared, so SDK
 * sends are skipped until the next connection.
 */
package com.cmcc.aoe.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.cmcc.aoe.helper.AoeHelperUtil;
import com.cmcc.aoe.util.Log;

final class AoiServiceConnection implements ServiceConnection {
	final AoiSDK sdk;
	AoiServiceConnection(AoiSDK sdk) { this.sdk = sdk; }

	@Override
	public final void onServiceConnected(ComponentName name,
			IBinder binder) {
		Log.showTestInfo("AoiSDK",
				"onServiceConnected:"
						+ (sdk.context != null ? sdk.context
								.getPackageName() : ""));

		// Stored before anything is sent, so postData and sendEvent can use the connection at
		// once. A RemoteException in the sends below leaves it set.
		sdk.service = new Messenger(binder);
		try {
			Message registerMessage = AoeHelperUtil.createRegisterMessage(
					sdk.replyMessenger, sdk.appId,
					sdk.context.getPackageName());
			sdk.service.send(registerMessage);
			Messenger serviceMessenger = sdk.service;
			Messenger replyTo = sdk.replyMessenger;
			String appId = sdk.appId;
			String packageName = sdk.context.getPackageName();

			Bundle bundle = new Bundle();
			bundle.putString("appid", appId);

			bundle.putString("packageName", packageName);
			Message message = Message.obtain(null, 30, 0, 0);

			message.replyTo = replyTo;

			message.setData(bundle);
			serviceMessenger.send(message);
			return;
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		Log.showTestInfo(
				"AoiSDK",
				"onServiceDisconnected:"
						+ (sdk.context != null ? sdk.context
								.getPackageName() : ""));

		sdk.service = null;
	}
}
