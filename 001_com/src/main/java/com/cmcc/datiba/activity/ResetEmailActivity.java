/*
 * Lets the signed-in user change the e-mail address on their profile. initView pre-fills the field
 * from the application's cached UserInfo, and the commit button runs resetEmail's checks.
 * startResetEmailTask then sends the whole cached profile, with only the e-mail replaced, through
 * DTBTaskEngine's set-user-info task, and ResetEmailListener receives the reply. While
 * mResetEmailTaskId is not -1, further commits only log. Both listener callbacks clear the id and
 * close the progress dialog; success also writes the new address back to the cache and finishes
 * the screen.
 */
package com.cmcc.datiba.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.datiba.bean.UserInfo;
import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.datiba.utils.DialogManager;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.HttpUtils_Clint;

public class ResetEmailActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * -1 means no set-user-info task is running; startResetEmailTask starts one only in that
	 * state, and both listener callbacks put it back to -1.
	 */
	private int mResetEmailTaskId = -1;
	private EditText mEditTextEmail;
	private ImageView mImageViewClear;
	private TextView  mTextViewErrorMsg;
	private DTBEngineListener mResetEmailListener;
	private ProgressDialog mProgressDialog;
	/**
	 * The address sent with the running task, kept so the success callback copies exactly that
	 * value into the cached UserInfo even if the field is edited while the request runs.
	 */
	private String mEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reset_email);
		initView();
	}

	private void initView() {
		View backArrow = findViewById(R.id.btn_back);
		backArrow.setVisibility(View.VISIBLE);
		TextView title = (TextView)findViewById(R.id.text_view_title_bar);
		title.setText(R.string.activity_reset_email);
		findViewById(R.id.btn_commit).setOnClickListener(this);
		mEditTextEmail = (EditText) findViewById(R.id.editText_email);
		mImageViewClear = (ImageView) findViewById(R.id.image_clear);
		mTextViewErrorMsg=(TextView)findViewById(R.id.textView_error_msg);
		backArrow.setOnClickListener(this);
		mImageViewClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditTextEmail.setText("");

			}
		});
		String email=DaTiBaApplication.getUserInfo().getEmail();
		// the server may store a missing e-mail as the literal text null, quoted or not
		if (!email.equals("null") && !email.equals("\"null\"")) {
			mEditTextEmail.setText(email);

		} else {
			mEditTextEmail.setText("");

		}

		// Shows the clear icon only while the field holds text; the pre-fill above runs before
		// this watcher is added, so the icon's first state comes from the layout, not from the
		// pre-filled address.
		mEditTextEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null && s.length() > 0) {
					mImageViewClear.setVisibility(View.VISIBLE);
				} else {
					mImageViewClear.setVisibility(View.GONE);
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
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_commit:
			resetEmail();
			break;
		case R.id.image_clear:
			mEditTextEmail.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and the first failure sets the error text and stops: empty, then
	 * isEmail, then length. A 30-character address that passes isEmail is rejected as too long,
	 * while a 29-character one is sent.
	 */
	private void resetEmail() {
		if(mEditTextEmail.getText().toString().equals("")){
			mTextViewErrorMsg.setText("邮箱不能为空");
		}else if(!HttpUtils_Clint.isEmail(mEditTextEmail.getText().toString())){	
			mTextViewErrorMsg.setText("请输入正确邮箱！");
		}else if(mEditTextEmail.getText().toString().length()>=30){
			mTextViewErrorMsg.setText("邮箱过长，请重新输入");
		}else{
			startResetEmailTask(mEditTextEmail.getText().toString());
		}
	}

	private void startResetEmailTask(String pEmail) {
		mEmail=pEmail;
		if (-1 == mResetEmailTaskId) {
			// The dialog is shown before the task starts and is dismissed only by the listener
			// callbacks.
			mProgressDialog=DialogManager.showProgressDialog(this,R.string.dialog_progress_processing_wait_please);
			UserInfo userInfo=DaTiBaApplication.getUserInfo();
			String uid = userInfo.getUserId();
			String pid =String.valueOf(userInfo.getProvinceId());
			String proName =userInfo.getProvince();
			String cid =String.valueOf(userInfo.getCityId());
			String cityName=userInfo.getCity();
			String uname = userInfo.getUserName();
			String utype =userInfo.getUserType();
			String uImageName=userInfo.getImageName();
			String email = pEmail;
			// Every profile field except the e-mail is copied from the cached UserInfo, so the
			// request repeats the stored values for those fields.
			mResetEmailTaskId = DTBTaskEngine.getInstance().doSetUserInfoTask(uid,uname,pid,proName,cid,cityName,email,utype,uImageName,getResetEmailListener());
		}else {
			LogTracer.printLogLevelDebug(TAG, "startResetEmailTask, task has already started!");
		}
	}

	/**
	 * Creates the listener once and reuses the same instance for every later task.
	 */
	private DTBEngineListener getResetEmailListener() {
		if (null == mResetEmailListener) {
			mResetEmailListener = new ResetEmailListener();
		}
		return mResetEmailListener;
	}

	private class ResetEmailListener implements DTBEngineListener {
		@Override
		public void onDTBEngineInProgress(int taskType, Object extraData) {
		}

		@Override
		public void onDTBEngineSucceed(int taskType, int succeedCode,
				Object extraData) {
			LogTracer.printLogLevelDebug(TAG,
					"ResetEmailListener, onDTBEngineSucceed");
			// task type 10: set user info; succeed code 0: saved
			if (DTBTaskType.SET_USER_INFO_TASK == taskType) {
				// Only succeed code 0 updates the cached e-mail. Any other code, or another task
				// type, still falls through to closing the dialog and finishing below.
				if (0 == succeedCode) {
					Toast.makeText(ResetEmailActivity.this, R.string.toast_change_email_success, Toast.LENGTH_LONG).show();
					DaTiBaApplication.getUserInfo().setEmail(mEmail);

				}
			}
			mResetEmailTaskId = -1;
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// RESULT_OK is set whatever the succeed code was, so the caller cannot tell from the
			// result alone whether the address changed.
			setResult(Activity.RESULT_OK);
			ResetEmailActivity.this.finish();
		}

		@Override
		public void onDTBEngineError(int taskType, int errorCode,
				String errorMsg) {
			LogTracer.printLogLevelDebug(TAG,
					"ResetEmailListener, onDTBEngineError");
			// On error the activity stays open with the entered address, and resetting the id lets
			// the next commit start a new task.
			mResetEmailTaskId = -1;
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			Toast.makeText(ResetEmailActivity.this, R.string.toast_change_email_failed, Toast.LENGTH_LONG).show();
		}
		
	}
}
