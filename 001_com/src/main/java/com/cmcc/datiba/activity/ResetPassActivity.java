/*
 * Lets the signed-in user change their password by sending the old and the new one to the server
 * over HTTP, without going through DTBTaskEngine. resetPwd checks the two fields and, if they
 * pass, starts a ResetPassTask. That AsyncTask shows a progress dialog, makes the blocking request
 * on a worker thread and, back on the main thread, maps the JSON result code to a toast. Click,
 * request, start, end and outcome events are reported to both MATrackHelper and
 * BaiduDataStatisticsHelper along the way. The activity finishes only when the server answers with
 * result 1.
 */
package com.cmcc.datiba.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.datiba.utils.AppSettingManager;
import com.cmcc.datiba.utils.DialogManager;
import com.cmcc.datiba.utils.analysis.BaiduDataStatisticsHelper;
import com.cmcc.datiba.utils.analysis.MATrackHelper;
import com.example.datiba.servey.R;
import com.example.datiba.tools.HttpUtils_Clint;
import com.example.datiba.tools.NetType;
import com.example.datiba.tools.SystemInfo;
import com.example.datiba.utils.SerUrlS;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassActivity extends BaseActivity implements OnClickListener {
	private EditText mEditTextOldPwd;
	/**
	 * Bound to reset_new_pass; its text is what resetPwd sends as the new password.
	 */
	private EditText mEditTextConfirmPwd;
	private ImageView mImageViewClearOldPwd, mImageViewClearNewPwd,
			mImageViewClearConfirmPwd;
	private ProgressDialog mProgressDialog;
	private TextView mTextViewError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reset_password);
		initView();
	}

	private void initView() {
		mEditTextOldPwd = (EditText) findViewById(R.id.reset_old_pass);
		mEditTextConfirmPwd = (EditText) findViewById(R.id.reset_new_pass);
		mImageViewClearOldPwd = (ImageView) findViewById(R.id.old_pass_clear);
		mImageViewClearNewPwd = (ImageView) findViewById(R.id.new_pass_clear);
		mImageViewClearConfirmPwd = (ImageView) findViewById(R.id.aggain_pass_clear);

		mImageViewClearOldPwd.setOnClickListener(this);
		mImageViewClearNewPwd.setOnClickListener(this);
		mImageViewClearConfirmPwd.setOnClickListener(this);
		findViewById(R.id.btn_commit).setOnClickListener(this);
		mTextViewError = (TextView) findViewById(R.id.resetpass_error);

		View viewBack = findViewById(R.id.btn_back);
		viewBack.setVisibility(View.VISIBLE);
		viewBack.setOnClickListener(this);
		TextView textTitle = (TextView) findViewById(R.id.text_view_title_bar);
		textTitle.setText(R.string.change_password);

		// Hides the hint once the field gets focus; nothing restores it when focus is lost.
		mEditTextOldPwd.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mEditTextOldPwd.setHint("");
				}

			}
		});

		mEditTextOldPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null && s.length() > 0) {
					mImageViewClearOldPwd.setVisibility(View.GONE);
					mImageViewClearNewPwd.setVisibility(View.GONE);
					mImageViewClearConfirmPwd.setVisibility(View.GONE);

				} else {
					mImageViewClearOldPwd.setVisibility(View.GONE);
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

		mEditTextConfirmPwd.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mEditTextConfirmPwd.setHint("");
				}

			}
		});

		mEditTextConfirmPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null && s.length() > 0) {
					mImageViewClearConfirmPwd.setVisibility(View.GONE);
					mImageViewClearOldPwd.setVisibility(View.GONE);
					mImageViewClearNewPwd.setVisibility(View.GONE);
				} else {
					mImageViewClearConfirmPwd.setVisibility(View.GONE);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aggain_pass_clear:
			mEditTextConfirmPwd.setText("");
			break;
		case R.id.btn_back:
			this.finish();
			break;
		// The click analytics events are recorded after resetPwd returns, so they fire on every
		// tap, including taps that failed validation.
		case R.id.btn_commit:
			resetPwd();
			MATrackHelper.onEventChangePasswordClickTime(ResetPassActivity.this);
			BaiduDataStatisticsHelper.getInstance(ResetPassActivity.this)
					.onEventChangePasswordClickTime(ResetPassActivity.this);
			break;
		case R.id.old_pass_clear:
			mEditTextOldPwd.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order, and each failure shows a toast and stops: old empty, new empty, new
	 * shorter than 8, new longer than 20, new containing Chinese. Both length bounds are
	 * inclusive, so 8 and 20 characters pass while 7 and 21 fail. The old password is only checked
	 * for being non-empty.
	 */
	private void resetPwd() {
		String oldpass = mEditTextOldPwd.getText().toString();
		String newpass = mEditTextConfirmPwd.getText().toString();
		if (oldpass.equals("")) {
			SystemInfo.Toast(ResetPassActivity.this, "原密码不能为空");
		} else if (newpass.equals("")) {
			SystemInfo.Toast(ResetPassActivity.this, "新密码不能为空");
		} else if (newpass.length() < 8) {
			SystemInfo.Toast(ResetPassActivity.this, "新密码长度不能小于8位");
		} else if (newpass.length() > 20) {
			SystemInfo.Toast(ResetPassActivity.this, "新密码长度不能大于20位");
		} else if (SerUrlS.hasChinese(newpass)) {
			SystemInfo.Toast(ResetPassActivity.this,
					"密码8-20位，同时包含数字、大小写字母以及特殊字符!@#$%^&*()");
		} else {
			// Clears the error label before sending; the checks above report through toasts rather
			// than through this label.
			mTextViewError.setText("");
			SystemInfo.getNetType(ResetPassActivity.this);
			SystemInfo.getServerUrl(ResetPassActivity.this);
			// The user id comes from AppSettingManager, not from the cached UserInfo that the
			// other profile screens use.
			String uid = AppSettingManager.readUserId(ResetPassActivity.this);
			new ResetPassTask(ResetPassActivity.this, oldpass, newpass, uid)
					.execute();

		}
	}

	/**
	 * Runs one password-change request. onPreExecute and onPostExecute run on the main thread and
	 * doInBackground on a worker thread. The reply string reaches onPostExecute through the
	 * results field, because the AsyncTask result type is Void.
	 */
	class ResetPassTask extends AsyncTask<Void, Void, Void> {
		private Context context;
		/**
		 * Stays null when the request throws, which onPostExecute takes to mean the timeout toast
		 * was already shown.
		 */
		private String results;
		private NetType netType;
		private String strUrl;
		private String oldpass;
		private String newpass;
		private String uid;

		public ResetPassTask(Context context, String oldpass, String newpass,
				String uid) {
			this.context = context;
			this.oldpass = oldpass;
			this.newpass = newpass;
			this.uid = uid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Without a connection only a toast is shown and no dialog is created, yet
			// doInBackground still runs and makes the request.
			if (SerUrlS.isNetworkConnected(context)) {
				mProgressDialog = DialogManager.showProgressDialog(
						ResetPassActivity.this,
						R.string.dialog_progress_processing_wait_please);
			} else {
				Toast.makeText(context, R.string.network_connect_failed,
						Toast.LENGTH_LONG).show();
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Any exception here, including one caused by a null reply, ends in the catch below
			// and leaves results unset or null.
			try {
				MATrackHelper
						.onEventChangePasswordReuqestTime(ResetPassActivity.this);
				BaiduDataStatisticsHelper.getInstance(ResetPassActivity.this)
						.onEventChangePasswordReuqestTime(
								ResetPassActivity.this);
				MATrackHelper.onChangePasswordStart(ResetPassActivity.this);
				BaiduDataStatisticsHelper.getInstance(ResetPassActivity.this)
						.onChangePasswordStart(ResetPassActivity.this);

				results = HttpUtils_Clint.resetPass(oldpass, newpass, uid);
				// Turns each char back into one byte and decodes those bytes as UTF-8, which
				// recovers UTF-8 text that was read as ISO-8859-1. If resetPass returned null,
				// this line throws and results stays null.
				results = new String(results.getBytes("ISO-8859-1"), "utf-8");

			} catch (Exception e) {
				// Toast在主线程弹出
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, R.string.network_connect_timeout, Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			if (results == null) { // 无应答：已提示网络超时
				return;
			}
			// An empty JSON object is handled as its own failure case, before any parsing.
			if (results.equals("{}")) {
				SystemInfo.Toast(context, "修改失败");
			} else {
				try {
					MATrackHelper
							.onChangePasswordEnd(ResetPassActivity.this);
					BaiduDataStatisticsHelper.getInstance(ResetPassActivity.this).onChangePasswordEnd(ResetPassActivity.this);
					// The end event above is reported for every non-empty reply, before its result
					// code is known, and also when parsing then fails.
					JSONObject jsonObject = new JSONObject(results);
					// optString gives an empty string when result is missing, so a reply like
					// {"msg":"x"} falls through to the generic failure branch.
					String rs = jsonObject.optString("result");
					// Result 1 shows success and finishes; -2 reports a wrong old password; -7
					// reports a new password that is too weak. Any other value, such as 0, shows
					// the generic failure and keeps the screen open.
					if (rs.equals("1")) {
						SystemInfo.Toast(context, "修改成功");
						MATrackHelper
								.onEventChangePasswordSuccess(ResetPassActivity.this);
						BaiduDataStatisticsHelper.getInstance(
								ResetPassActivity.this)
								.onEventChangePasswordSuccess(
										ResetPassActivity.this);
						ResetPassActivity.this.finish();
					} else if (rs.equals("-2")) {
						SystemInfo.Toast(context, "原密码错误");
						MATrackHelper.onEventOldPasswordError(ResetPassActivity.this);
						BaiduDataStatisticsHelper.getInstance(ResetPassActivity.this).onEventOldPasswordError(ResetPassActivity.this);
					} else if (rs.equals("-7")) {
						SystemInfo.Toast(context, "密码强度不够，请重新修改");
						MATrackHelper
								.onEventChangePasswordOtherError(ResetPassActivity.this);
						BaiduDataStatisticsHelper.getInstance(
								ResetPassActivity.this)
								.onEventChangePasswordOtherError(
										ResetPassActivity.this);

					} else {
						SystemInfo.Toast(context, "密码修改失败");
						MATrackHelper
								.onEventChangePasswordOtherError(ResetPassActivity.this);
						BaiduDataStatisticsHelper.getInstance(
								ResetPassActivity.this)
								.onEventChangePasswordOtherError(
										ResetPassActivity.this);
					}
				} catch (JSONException e) {
					// If the reply is not valid JSON, a generic failure message is shown. The dialog has
					// already been dismissed.
					e.printStackTrace();
					SystemInfo.Toast(context, "密码修改失败");
				}
			}

		}
	}

	/**
	 * The null check covers the case where no dialog has been shown yet, such as a first run
	 * started without a network connection.
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
}
