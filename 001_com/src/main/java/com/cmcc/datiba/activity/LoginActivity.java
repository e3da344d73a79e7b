/*
 * Signs a user in through DTBTaskEngine in two chained tasks. First a login task sends the
 * Base64-encoded name and password; on success, a second task fetches account info for the
 * returned user id and type. The activity is the engine listener, and a task id of -1 means "not
 * running": it blocks double starts and tells onDestroy what to cancel. Login success saves the
 * user's details through AppSettingManager. Account-info success marks the user logged in and
 * finishes with RESULT_OK, while account-info failure opens MainActivity instead, and analytics
 * events go to two helpers around each stage.
 */
package com.cmcc.datiba.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.datiba.bean.UserInfo;
import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.DTBTaskResult;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.datiba.utils.AppSettingManager;
import com.cmcc.datiba.utils.analysis.BaiduDataStatisticsHelper;
import com.cmcc.datiba.utils.analysis.MATrackHelper;
import com.cmcc.datiba.utils.encrypt.Base64;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements DTBEngineListener,
		View.OnClickListener {
	
	/**
	 * Static screen size in pixels, overwritten from the display metrics in findViews; 240 by 480
	 * holds only until findViews has run.
	 */
	public static int width = 240;
	public static int height = 480;

	private EditText mEditTextUserName = null;
	private EditText mEditTextPassword = null;
	private EditText mEditTextIp;
	/**
	 * -1 means no login task is in flight. doLogin starts one only in that state, and both engine
	 * callbacks reset it.
	 */
	private int mLoginTaskId = -1;
	/**
	 * -1 means no account-info task is in flight; startGetUserInfoTask checks it and the engine
	 * callbacks reset it.
	 */
	private int mGetUserInfoTaskId = -1;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		// Keeps the soft keyboard hidden when the screen opens, even though the text fields can
		// take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  
		findViews();
		initData();
		// In debug mode the IP row is shown, filled with the last saved address and applied at
		// once, so requests target that host from the start. mEditTextIp and the IP button exist
		// only on this path, so changeServer must run after the field is found and filled.
		if (DaTiBaApplication.IS_DEBUG) {
			findViewById(R.id.debug_ip).setVisibility(View.VISIBLE);
			mEditTextIp = (EditText) findViewById(R.id.editText_ip);
			findViewById(R.id.button_ip).setOnClickListener(this);
			String host = AppSettingManager.readLastLoginIp(this);
			mEditTextIp.setText(host);
			changeServer();
		}
	}

	private void initData() {
		setUserName();
	}
	
	private Pattern pattern;
	private Matcher matcher;

	/**
	 * Prefills the user name saved by the last successful login; an empty or missing value leaves
	 * the field as laid out.
	 */
	private void setUserName() {
		String userName = AppSettingManager.readUserName(LoginActivity.this);
		if (!TextUtils.isEmpty(userName)) {
			mEditTextUserName.setText(userName);
		}
	}

	/**
	 * The null check matters because the dialog exists only after doLogin has started a task.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private void doLogin(String userName, String password) {
		// Repeated taps while a login is running are ignored, because the id is still set.
		if (mLoginTaskId == -1) {
			String encodeTextUserName = new String(Base64.encode(userName
					.getBytes()));
			String encodeTextPassword = new String(Base64.encode(password
					.getBytes()));
			// This indeterminate dialog stays up across both tasks. It is dismissed only on login
			// error, on account-info success or failure, or on destroy.
			mProgressDialog = ProgressDialog.show(this, null,
					getString(R.string.dialog_progress_logging_in), true);
			mLoginTaskId = DTBTaskEngine.getInstance().doLogin(
					encodeTextUserName, encodeTextPassword, this);
			
			LogTracer.printLogLevelDebug(TAG, "LoginTask started!");
			
			MATrackHelper.onEventLoginRequestTime(LoginActivity.this);
			MATrackHelper.onLoginStart(LoginActivity.this);
			BaiduDataStatisticsHelper.getInstance(LoginActivity.this).onEventLoginRequestTime(LoginActivity.this);
			BaiduDataStatisticsHelper.getInstance(LoginActivity.this).onLoginStart(LoginActivity.this);
		}
	}
	
	/**
	 * Called from login success with the user id and type the server returned.
	 */
	private void startGetUserInfoTask(String uid, String utype){
		if (mGetUserInfoTaskId == -1) {
			mGetUserInfoTaskId = DTBTaskEngine.getInstance().doGetAccountInfoTask(uid, utype, this);
			LogTracer.printLogLevelDebug(TAG, "startGetUserInfoTask!");
		}
	}

	@Override
	public void onDTBEngineInProgress(int taskType, Object extraData) {
	}

	@Override
	public void onDTBEngineSucceed(int taskType, int succeedCode,
			Object extraData) {
		LogTracer.printLogLevelDebug(TAG, "onDTBEngineSucceed");
		// 7: login task, 9: get account info task
		if (taskType == DTBTaskType.LOGIN_TASK) {
			// The id is cleared first so that a later login can start again.
			mLoginTaskId = -1;

			MATrackHelper.onEventLoginSuccess(LoginActivity.this);
			BaiduDataStatisticsHelper.getInstance(LoginActivity.this).onEventLoginSuccess(LoginActivity.this);
			
			// For a login task, extraData is cast to UserInfo, so any other object type would fail
			// here.
			UserInfo userInfo = (UserInfo) extraData;
			final String userId = userInfo.getUserId();
			final String utype = userInfo.getUserType();
			
			// User type goes to the in-memory user info and to settings. Id, name and the
			// Base64-encoded password go to settings, where setUserName later reads the name back.
			DaTiBaApplication.getUserInfo().setUserType(utype);
			AppSettingManager.saveUserType(LoginActivity.this, utype);
			AppSettingManager.saveUserId(LoginActivity.this, userId);
			AppSettingManager.saveUserName(LoginActivity.this, userInfo.getUserName());
			String passwd = mEditTextPassword.getText().toString();
			String e = new String(Base64.encode(passwd.getBytes()));
			AppSettingManager.savePassword(LoginActivity.this, e);
			// The progress dialog stays shown; only the outcome of the account-info task closes
			// this screen.
			startGetUserInfoTask(userId, utype);
		} else if (taskType == DTBTaskType.GET_ACCOUNT_INFO_TASK) {
			mGetUserInfoTaskId = -1;
			// The user is marked logged in only here, and RESULT_OK tells the caller that login
			// completed.
			DaTiBaApplication.getUserInfo().setLogin(true);
			dismissDialog();
			MATrackHelper.onLoginEnd(LoginActivity.this);
			BaiduDataStatisticsHelper.getInstance(LoginActivity.this).onLoginEnd(LoginActivity.this);
			
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
		LogTracer.printLogLevelDebug(TAG, "onDTBEngineError");
		// A login failure keeps the activity open for a retry: after the toast, the id is cleared
		// and the dialog closed.
		if (taskType == DTBTaskType.LOGIN_TASK) {
			handleLoginFailed(errorCode);
			BaiduDataStatisticsHelper.getInstance(LoginActivity.this).onEventLoginOtherError(LoginActivity.this);
			MATrackHelper.onEventLoginOtherError(LoginActivity.this);
			mLoginTaskId = -1;
			dismissDialog();
		} else if (taskType == DTBTaskType.GET_ACCOUNT_INFO_TASK) {
			// If account info fails after a successful login, the app still moves on to
			// MainActivity instead of returning a result, and the logged-in flag is left as it
			// was.
			mGetUserInfoTaskId = -1;
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, MainActivity.class);
			startActivity(intent);
			dismissDialog();
			finish();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissDialog();
		// Asks the engine to cancel whichever task is still registered, so it is not left running
		// for a destroyed activity.
		cancelTask(mGetUserInfoTaskId);
		cancelTask(mLoginTaskId);
	}
	
	private void cancelTask(int taskId){
		if (taskId != -1) {
			DTBTaskEngine.getInstance().cancelTask(taskId);
		}
	}
	
	private void handleLoginFailed(int errorCode){
		
		// Each known result code maps to one long toast. Code 3 shows the network-failure message,
		// and unlisted codes show nothing.
		switch (errorCode) {
		case DTBTaskResult.LOGIN_PASSWORD_ERROR:
			Toast.makeText(
					LoginActivity.this,
					R.string.password_error,
					Toast.LENGTH_LONG).show();
			break;
		case DTBTaskResult.LOGIN_NOT_ALLOWED:
			Toast.makeText(
					LoginActivity.this,
					R.string.login_admin_is_forbidden,
					Toast.LENGTH_LONG)
					.show();
			break;

		case DTBTaskResult.LOGIN_ACCOUNT_NOT_ACTIVED:
			Toast.makeText(LoginActivity.this,
					R.string.login_not_activated,
					Toast.LENGTH_LONG).show();
			break;

		case DTBTaskResult.LOGIN_FAILED:
			Toast.makeText(LoginActivity.this,
					R.string.login_failed,
					Toast.LENGTH_LONG).show();
			break;

		case DTBTaskResult.LOGIN_USERNAME_NOT_EXIST:
			Toast.makeText(LoginActivity.this,
					R.string.user_name_not_exist,
					Toast.LENGTH_LONG).show();
			break;
		case 3:
			Toast.makeText(LoginActivity.this,
					R.string.network_connect_failed,
					Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_forget_password: {
			Intent intentForgetPassword = new Intent();
			intentForgetPassword.setClass(LoginActivity.this,
					ForgetPasswordActivity.class);
			startActivity(intentForgetPassword);
		}
			break;
		case R.id.login_name_clear: {
			mEditTextUserName.setText("");
		}
			break;
		case R.id.login_pass_clear: {
			mEditTextPassword.setText("");
		}
			break;

		case R.id.btn_register: {
			Intent intentRegister = new Intent();
			intentRegister.setClass(LoginActivity.this, RegisterActivity.class);
			startActivity(intentRegister);
		}
			break;
		case R.id.button_ip:
			changeServer();
			SystemInfo.Toast(this, "ip修改成功！");
			break;

		default:
			break;
		}

	}

	private void changeServer() {
		String str = mEditTextIp.getText().toString();
		String host = "http://" + str + "/";
		DaTiBaApplication.setHostIp(host);
		String title = getString(R.string.title_user_login) + " " + str;
		AppSettingManager.saveLastLoginIp(this, str);
	}

	/**
	 * Validates in order, empty name first and then empty password; doLogin runs only when both
	 * are filled. The click-time events are sent even when validation fails.
	 */
	class LoginClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			MATrackHelper.onEventLoginClickTime(LoginActivity.this);
			BaiduDataStatisticsHelper.getInstance(LoginActivity.this).onEventLoginClickTime(LoginActivity.this);
			String userName = mEditTextUserName.getText().toString();
			String userPassword = mEditTextPassword.getText().toString();
			if (TextUtils.isEmpty(userName)) {
				Toast.makeText(LoginActivity.this,
						R.string.login_user_name_is_empty, Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(userPassword)) {
				Toast.makeText(LoginActivity.this,
						R.string.login_password_is_empty, Toast.LENGTH_LONG)
						.show();
			} else {
				doLogin(userName, userPassword);
			}
		}
	}

	private void findViews() {
		mEditTextUserName = (EditText) findViewById(R.id.login_text_username);
		mEditTextPassword = (EditText) findViewById(R.id.login_text_pwd);

		// The clear icons are held in final locals so the focus and text listeners below can
		// change their visibility.
		final ImageView mUserNameClear = (ImageView) findViewById(R.id.login_name_clear);
		mUserNameClear.setOnClickListener(this);

		final ImageView mPasswordClear = (ImageView) findViewById(R.id.login_pass_clear);
		mPasswordClear.setOnClickListener(this);

		mEditTextUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Focusing a non-empty field hides both clear icons; focusing an empty one changes
				// nothing.
				if (hasFocus && !mEditTextUserName.getText().toString().isEmpty()) {
					mUserNameClear.setVisibility(View.GONE);
					mPasswordClear.setVisibility(View.GONE);
				}
			}
		});

		mEditTextPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus && !mEditTextPassword.getText().toString().isEmpty()) {
					mUserNameClear.setVisibility(View.GONE);
					mPasswordClear.setVisibility(View.GONE);
				}
			}
		});

		TextView forgetPassword = (TextView) findViewById(R.id.btn_forget_password);
		forgetPassword.setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);

		findViewById(R.id.login_btn_login).setOnClickListener(
				new LoginClickListener());

		// Replaces the static width and height with the real screen size in pixels.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）

		mEditTextUserName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Either branch leaves the name's clear icon hidden; a non-empty name also hides
				// the password's icon.
				if (s == null || s.length() <= 0) {
					mUserNameClear.setVisibility(View.GONE);
				} else {
					mUserNameClear.setVisibility(View.GONE);
					mPasswordClear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mEditTextPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Either branch leaves the password's clear icon hidden; a non-empty password also
				// hides the name's icon.
				if (s == null || s.length() <= 0) {
					mPasswordClear.setVisibility(View.GONE);
				} else {
					mPasswordClear.setVisibility(View.GONE);
					mUserNameClear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}
