/*
 * Polls a WebView every 5 seconds and sends LOAD_TEST_URL_SUCESS once when progress reads 100,
 * then stops. Progress is read in runnables posted to the view, so the WebView is queried on its
 * own thread.
 */
package com.chinamobile.ots.cdn.engine.utils;

import android.os.Handler;
import android.webkit.WebView;

public class PageFinishThread extends Thread {

	private WebView view;
	private Handler handler;
	private boolean isFlag;
	private int progress = 0;
	private final int LOAD_TEST_URL_SUCESS = -1;
	public PageFinishThread(WebView v, Handler handler, boolean isFlag) {
		this.view = v;
		this.handler = handler;
		this.isFlag = isFlag;
		progress = v.getProgress();
	}
	
	@Override
	public void run() {
		try {
			view.post(new Runnable() {
				@Override
				public void run() {
					progress = view.getProgress();
				}
			});
			while(isFlag){
				sleep(5000);
				view.post(new Runnable() {
					@Override
					public void run() {
						progress = view.getProgress();
					}
				});
				// The posted read runs later, so this check sees the previous poll's value, and
				// success can lag by one cycle.
				if(progress == 100){
					isFlag = false;
					handler.sendEmptyMessage(LOAD_TEST_URL_SUCESS);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
