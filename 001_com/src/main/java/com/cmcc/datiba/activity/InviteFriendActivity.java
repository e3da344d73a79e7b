/*
 * Lets the current user share an invitation link to other apps or face to face. The link arrives
 * as an intent extra written by getUrlIntent. Every share path appends the user's id and a channel
 * name to it, then hands it to a WeChat, QQ or Weibo helper or to Face2FaceShareActivity. Direct
 * buttons cover WeChat friend, WeChat moment and face to face. The more-ways button opens a
 * ShareOptionDialog whose callbacks cover those three plus QQ, QQ zone and Weibo, and each share
 * gets a fresh result listener that turns the outcome into a toast.
 */
package com.cmcc.datiba.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cmcc.datiba.utils.CommonUtils;
import com.cmcc.datiba.utils.QQUtils;
import com.cmcc.datiba.utils.WeChatUtils;
import com.cmcc.datiba.utils.WeiboUtils;
import com.cmcc.datiba.view.ShareOptionDialog;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class InviteFriendActivity extends BaseActivity implements View.OnClickListener {
	//Tag to deliver url5 between activity.
	private static final String INTENT_KEY_INVITE_FRIEND_URL = "intent_key_invite_friend_url";
	private static final String PARAMETER_NAME_UID = "?uid=";
	private static final String PARAMETER_NAME_CHANNEL = "&channel=";
	/**
	 * Channel values record which share path produced a link. The WeChat and face-to-face values
	 * are built both from the direct buttons and from the dialog callbacks.
	 */
	private static final String CHANNEL_NAME_WE_CHAT_FRIEND = "we_chat_friend";
	private static final String CHANNEL_NAME_WE_CHAT_MOMENT = "we_chat_moment";
	private static final String CHANNEL_NAME_QQ_FRIEND = "qq_friend";
	private static final String CHANNEL_NAME_QQ_ZONE = "qq_zone";
	private static final String CHANNEL_NAME_WEIBO = "weibo";
	private static final String CHANNEL_NAME_FACE_2_FACE = "face_2_face";
	/**
	 * Measured in milliseconds, because it is compared against differences of
	 * System.currentTimeMillis().
	 */
	private static final long QUICK_CLICK_INTERVAL = 1500; //clicks closer together than this interval count as quick clicking.
    
	//url5 for share.
    private String mUrl;
    
    /**
     * Time of the last accepted WeChat button click. Starting at 0 makes the first click always
     * pass the quick-click test, since the difference from 0 is far above the interval.
     */
    private long mLastClickTime = 0;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friend);
		findViews();
		Intent intent = getIntent();
		mUrl = intent.getStringExtra(INTENT_KEY_INVITE_FRIEND_URL);
	}
    
    //for other activity can start this activity and set params
	public static Intent getUrlIntent(Context ctx, String url){
		Intent urlIntent = new Intent(ctx, InviteFriendActivity.class);
		urlIntent.putExtra(INTENT_KEY_INVITE_FRIEND_URL, url);
		return urlIntent;
	}
    
    private void findViews() {
		//set the title text, and show the just available button in title bar.
    	setTitleText();
    	// The back button is routed to onClick, which finishes the activity.
    	View backButton = findViewById(R.id.btn_back);
    	backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
    	
		// All four text views share this activity as listener, and onClick tells them apart by
		// view id.
		findViewById(R.id.textView_more_way_to_share).setOnClickListener(this);
		findViewById(R.id.textView_face_to_face).setOnClickListener(this);
		findViewById(R.id.textView_we_chat_friend).setOnClickListener(this);
		findViewById(R.id.textView_we_chat_moment).setOnClickListener(this);
    }
    
    private void setTitleText() {
    	TextView titleText = (TextView) findViewById(R.id.text_view_title_bar);
		titleText.setText(R.string.title_activity_invite_friend);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.textView_we_chat_friend:
			// The time is stamped only after the guard passes, so a burst of taps within 1500 ms
			// launches a single share. Stamping happens even when WeChat is missing, so a quick
			// repeat tap does not show the toast again.
			if (isQuickClick()) {
				break;
			}
			mLastClickTime = System.currentTimeMillis();
			if(isWeChatInstalled()){
				// A new WeChatEventListener per share receives that share's result callback and
				// reports it by toast.
				String urlWithId = mUrl + PARAMETER_NAME_UID + DaTiBaApplication.getUserInfo().getUserId()
						+ PARAMETER_NAME_CHANNEL + CHANNEL_NAME_WE_CHAT_FRIEND;
				WeChatUtils.share2Friend(this, urlWithId, new WeChatEventListener());
			}else{
				SystemInfo.Toast(this, R.string.toast_cannot_find_we_chat);
			}
			break;
		case R.id.textView_we_chat_moment:
			if (isQuickClick()) {
				break;
			}
			mLastClickTime = System.currentTimeMillis();
			if(isWeChatInstalled()){
				String urlWithId = mUrl + PARAMETER_NAME_UID + DaTiBaApplication.getUserInfo().getUserId()
						+ PARAMETER_NAME_CHANNEL + CHANNEL_NAME_WE_CHAT_MOMENT;
		        WeChatUtils.share2Moment(this, urlWithId, new WeChatEventListener());
			}else{
				SystemInfo.Toast(this, R.string.toast_cannot_find_we_chat);
			}
			break;
		// Dialog choices go to ShareWayChooseListener, whose WeChat paths do not apply the
		// quick-click guard used for the direct buttons.
		case R.id.textView_more_way_to_share:
			ShareOptionDialog dialog = new ShareOptionDialog(this);
			dialog.setOnShareWayChooseListener(new ShareWayChooseListener());
			dialog.show();
			break;
		// Face to face needs no installed-app check; the tagged URL is passed straight to
		// Face2FaceShareActivity.
		case R.id.textView_face_to_face:
			String urlWithId = mUrl + PARAMETER_NAME_UID + DaTiBaApplication.getUserInfo().getUserId()
					+ PARAMETER_NAME_CHANNEL + CHANNEL_NAME_FACE_2_FACE;
			Intent intent = Face2FaceShareActivity.newInstance(this, urlWithId);
			startActivity(intent);
			break;
		default:
			break;
		}		
	}
	
	//check weChat is installed in this device or not.
	private boolean isWeChatInstalled(){
		// Checks by package name through CommonUtils; the same helper backs the QQ zone and Weibo
		// checks below.
		return CommonUtils.checkApkExist(this, "com.tencent.mm");
	}
	
	//if it needs to check QQ zone/weibo can be used or not, we can use this method.
	private boolean isQQZoneInstalled(){
		return CommonUtils.checkApkExist(this, "com.qzone");
	}
	
	private boolean isWeiboInstalled(){
		return CommonUtils.checkApkExist(this, "com.sina.weibo");
	}
	
	/**
	 * Returns true when less than QUICK_CLICK_INTERVAL has passed since mLastClickTime. A click
	 * 1000 ms after the last gives 1000 < 1500, so it counts as quick, while one 1500 ms after
	 * passes. The method only reads the time; callers update mLastClickTime themselves.
	 */
	private boolean isQuickClick(){
		long currentTime = System.currentTimeMillis();
		if(currentTime - mLastClickTime < QUICK_CLICK_INTERVAL){
			return true;
		}
		return false;
	}
	
	//listener for WeChat/moment share result
	private class WeChatEventListener implements IWXAPIEventHandler {

		@Override
		public void onReq(BaseReq baseReq) {
			LogTracer.printLogLevelDebug(TAG, "WeChatEventListener, onReq");
		}

		@Override
		public void onResp(BaseResp resp) {
			LogTracer.printLogLevelDebug(TAG, "WeChatEventListener, onResp");
			// Only the denied, OK and user-cancel codes produce a toast; any other code is logged
			// above and otherwise ignored.
			final int result = resp.errCode;
			switch (result) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				SystemInfo.Toast(InviteFriendActivity.this, R.string.toast_authorization_failed);
				break;
			case BaseResp.ErrCode.ERR_OK:
				SystemInfo.Toast(InviteFriendActivity.this, R.string.toast_share_success);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				SystemInfo.Toast(InviteFriendActivity.this, R.string.toast_share_cancel);
				break;
			default:
				break;
			}
		}
		
	}
	
	//listener for Sina weibo share result
	private class WeiboResponseListener implements IWeiboHandler.Response {

		@Override
		public void onResponse(BaseResponse baseResp) {
			LogTracer.printLogLevelDebug(TAG, "WeiboResponseListener, onResponse");
			// A null response is ignored. Codes 0, 1 and 2 map to the success, failed and cancel
			// toasts, and any other code shows nothing.
			if (baseResp != null) {
				switch (baseResp.errCode) {
				
				case 0:
					SystemInfo.Toast(InviteFriendActivity.this, R.string.toast_share_success);
					break;
				case 1:
					SystemInfo.Toast(InviteFriendActivity.this, R.string.toast_share_failed);
					break;
				case 2:
					SystemInfo.Toast(InviteFriendActivity.this, R.string.toast_share_cancel);
					break;
				default:
					break;
				}
			}

		}
		
	}
	
	//listener for QQ/QQZone share result
	private class Share2QQListener implements IUiListener {

		/**
		 * Each of the three outcome callbacks shows exactly one toast, without inspecting the
		 * response object or the error.
		 */
		@Override
		public void onComplete(Object response) {
			LogTracer.printLogLevelDebug(TAG, "Share2QQListener, onComplete!");
			SystemInfo.Toast(InviteFriendActivity.this, R.string.toast_share_success);
		}

		@Override
		public void onError(UiError uiError) {
			LogTracer.printLogLevelDebug(TAG, "Share2QQListener, onError!");
			SystemInfo.Toast(InviteFriendActivity.this, R.string.toast_share_failed);
		}

		@Override
		public void onCancel() {
			LogTracer.printLogLevelDebug(TAG, "Share2QQListener, onCancel!");
			SystemInfo.Toast(InviteFriendActivity.this, R.string.toast_share_cancel);
		}

	}

	//listener for share ways
	private class ShareWayChooseListener implements ShareOptionDialog.OnShareWayChooseListener {

		/**
		 * These callbacks rebuild the same tagged URLs as the direct buttons; only the channel
		 * constant and target helper differ per platform.
		 */
		@Override
		public void onWeChatFriendClicked() {
			if(isWeChatInstalled()){
				String urlWithId = mUrl + PARAMETER_NAME_UID + DaTiBaApplication.getUserInfo().getUserId()
						+ PARAMETER_NAME_CHANNEL + CHANNEL_NAME_WE_CHAT_FRIEND;
				WeChatUtils.share2Friend(InviteFriendActivity.this, urlWithId, new WeChatEventListener());
			}else{
				SystemInfo.Toast(InviteFriendActivity.this, R.string.toast_cannot_find_we_chat);
			}
		}

		@Override
		public void onWeChatMomentClicked() {
			if(isWeChatInstalled()){
				String urlWithId = mUrl + PARAMETER_NAME_UID + DaTiBaApplication.getUserInfo().getUserId()
						+ PARAMETER_NAME_CHANNEL + CHANNEL_NAME_WE_CHAT_MOMENT;
				WeChatUtils.share2Moment(InviteFriendActivity.this, urlWithId, new WeChatEventListener());
			}else{
				SystemInfo.Toast(InviteFriendActivity.this, R.string.toast_cannot_find_we_chat);
			}
		}

		@Override
		public void onFace2FaceClicked() {
			String urlWithId = mUrl + PARAMETER_NAME_UID + DaTiBaApplication.getUserInfo().getUserId()
					+ PARAMETER_NAME_CHANNEL + CHANNEL_NAME_FACE_2_FACE;
			Intent intent = Face2FaceShareActivity.newInstance(InviteFriendActivity.this, urlWithId);
			startActivity(intent);
		}

		@Override
		public void onQQClicked() {
			// Unlike the other app shares, QQ friend sharing goes ahead without an installed-app
			// check.
			String urlWithId = mUrl + PARAMETER_NAME_UID + DaTiBaApplication.getUserInfo().getUserId()
					+ PARAMETER_NAME_CHANNEL + CHANNEL_NAME_QQ_FRIEND;
	        QQUtils.share2QQ(InviteFriendActivity.this, urlWithId, new Share2QQListener());
		}

		@Override
		public void onQQzoneClicked() {
			// The QQ zone package must be present for sharing there; otherwise a toast reports it
			// cannot be found.
			if(isQQZoneInstalled()){
				String urlWithId = mUrl + PARAMETER_NAME_UID + DaTiBaApplication.getUserInfo().getUserId()
						+ PARAMETER_NAME_CHANNEL + CHANNEL_NAME_QQ_ZONE;
		        QQUtils.share2QQzone(InviteFriendActivity.this, urlWithId, new Share2QQListener());
			}else{
				SystemInfo.Toast(InviteFriendActivity.this, R.string.toast_cannot_find_qq_zone);
			}
		}

		@Override
		public void onWeiboClicked() {
			// The Weibo result comes back through a new WeiboResponseListener, which maps its code
			// to a toast.
			if(isWeiboInstalled()){
				String urlWithId = mUrl + PARAMETER_NAME_UID + DaTiBaApplication.getUserInfo().getUserId()
						+ PARAMETER_NAME_CHANNEL + CHANNEL_NAME_WEIBO;
				WeiboUtils.share2Weibo(InviteFriendActivity.this, urlWithId, new WeiboResponseListener());
			}else{
				SystemInfo.Toast(InviteFriendActivity.this, R.string.toast_cannot_find_weibo);
			}
		}
		
	}

}
