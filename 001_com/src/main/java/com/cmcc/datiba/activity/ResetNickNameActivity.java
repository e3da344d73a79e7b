/*
 * Lets the user change their nickname, with the activity itself acting as the engine listener.
 * resetName validates the field, then startSetUserInfoTask sends the cached profile with only the
 * name replaced through DTBTaskEngine. A successful save triggers a get-account-info task. That
 * second task's reply, success or error, closes the progress dialog and finishes with RESULT_OK.
 * The dialog opened for the save stays up across both tasks.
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

import com.cmcc.datiba.bean.UserInfo;
import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.datiba.utils.DialogManager;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;
import com.example.datiba.utils.SerUrlS;

public class ResetNickNameActivity extends BaseActivity implements
		OnClickListener, DTBEngineListener {
	private final static String TAG = ResetNickNameActivity.class
			.getSimpleName();
	/**
	 * -1 while no save is running; startSetUserInfoTask starts one only in that state, and both
	 * SET_USER_INFO callbacks put it back to -1.
	 */
	private int mSetUserInfoTaskId = -1;
	private ProgressDialog mProgressDialog;

	private EditText mEditTextUserName;
	private ImageView mImageViewClear;
	private TextView mTextViewErrorMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reset_nickname);
		initView();
	}

	private void initView() {
		View btnBack = findViewById(R.id.btn_back);
		View btnSave = findViewById(R.id.button_commit);
		btnSave.setOnClickListener(this);
		mEditTextUserName = (EditText) findViewById(R.id.editText_nickName);
		mImageViewClear = (ImageView) findViewById(R.id.imageView_clear);
		mTextViewErrorMsg = (TextView) findViewById(R.id.textView_errorMsg);
		TextView title = (TextView)findViewById(R.id.text_view_title_bar);
		title.setText(R.string.activity_reset_name);
		btnBack.setOnClickListener(this);
		btnBack.setVisibility(View.VISIBLE);
		mImageViewClear.setOnClickListener(this);
		// The pre-fill runs before the watcher below is added, so it does not change the clear
		// icon's visibility.
		mEditTextUserName.setText(DaTiBaApplication.getUserInfo().getUserName());
		mEditTextUserName.addTextChangedListener(new TextWatcher() {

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
		case R.id.button_commit:
			resetName();
			break;
		case R.id.imageView_clear:
			mEditTextUserName.setText("");
			break;

		default:
			break;
		}
	}

	/**
	 * The first failing check sets the error text and nothing is sent: empty, then length, then
	 * the SerUrlS cross-script test. Names of 12 or more characters are rejected, so abcdefghijk
	 * (11) goes on to the script check while abcdefghijkl (12) stops here.
	 */
	private void resetName() {
		if (mEditTextUserName.getText().toString().equals("")) {
			mTextViewErrorMsg.setText("用户名不能为空");
		} else if (mEditTextUserName.getText().toString().length() >= 12) {
			mTextViewErrorMsg.setText("用户名过长，请重新输入");
		} else if (SerUrlS.hasCrossScriptRisk(mEditTextUserName.getText().toString())) {
			mTextViewErrorMsg.setText("用户不能有特殊字符");
		} else {
			// Everything but the name comes from the cached UserInfo, including its e-mail, so the
			// save repeats the stored values for those fields.
			UserInfo userInfo = DaTiBaApplication.getUserInfo();
			String uid = userInfo.getUserId();
			String uname = mEditTextUserName.getText().toString();
			String pid = String.valueOf(userInfo.getProvinceId());
			String proName = userInfo.getProvince();
			String cid = String.valueOf(userInfo.getCityId());
			String cityName = userInfo.getCity();
			String email = userInfo.getEmail();
			String utype = userInfo.getUserType();
			String uImagName = userInfo.getImageName();
			startSetUserInfoTask(uid, uname, pid, proName, cid, cityName,
					email, utype, uImagName);
		}
	}

	private void startSetUserInfoTask(String pUid, String pUName, String pPId,
			String pProvoceName, String pCId, String pCityName, String pEmail,
			String pUType, String pUImageName) {
		// A second tap while a save is running does nothing, not even logging.
		if (-1 == mSetUserInfoTaskId) {
			mProgressDialog = DialogManager.showProgressDialog(this,
					R.string.dialog_progress_uploading_wait_please);
			mSetUserInfoTaskId = DTBTaskEngine.getInstance().doSetUserInfoTask(
					pUid, pUName, pPId, pProvoceName, pCId, pCityName, pEmail,
					pUType, pUImageName, ResetNickNameActivity.this);
			LogTracer
					.printLogLevelDebug(TAG, "SetUserInfoTask started!");
		}
	}

	private void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	// ----------------------------------------------------------------------------------
	// DTBEngineListener's methods; task type 10: set user info, 9: get account info
	@Override
	public void onDTBEngineInProgress(int taskType, Object extraData) {
	}

	@Override
	public void onDTBEngineSucceed(int taskType, int succeedCode,
			Object extraData) {
		switch (taskType) {
		case DTBTaskType.SET_USER_INFO_TASK:
			// Clearing the id here lets another save start even though the follow-up fetch below
			// is still in flight; the dialog stays open until that fetch answers.
			mSetUserInfoTaskId = -1;
			UserInfo userInfo = DaTiBaApplication.getUserInfo();
			String uid = userInfo.getUserId();
			String userType = userInfo.getUserType();
			// This method never writes the new name into the cached UserInfo itself; it asks for
			// the account info again and waits for that task's callback before closing.
			DTBTaskEngine.getInstance().doGetAccountInfoTask(uid, userType,
					ResetNickNameActivity.this);
			SystemInfo.Toast(ResetNickNameActivity.this, R.string.toast_set_user_info_success);
			break;
		// Reaching this case ends the flow started by the save, so the dialog opened there is
		// closed here.
		case DTBTaskType.GET_ACCOUNT_INFO_TASK:
			dismissDialog();
			setResult(Activity.RESULT_OK);
			ResetNickNameActivity.this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
		switch (taskType) {
		case DTBTaskType.SET_USER_INFO_TASK:
			// A failed save leaves the activity open with the typed name, so the user can retry.
			mSetUserInfoTaskId = -1;
			dismissDialog();
			SystemInfo.Toast(ResetNickNameActivity.this, R.string.toast_set_user_info_failed);
			break;
		// A failed fetch ends the same way as a successful one; in this class the fetch is started
		// only after a successful save.
		case DTBTaskType.GET_ACCOUNT_INFO_TASK:
			dismissDialog();
			setResult(Activity.RESULT_OK);
			ResetNickNameActivity.this.finish();
			break;
		default:
			break;
		}
	}

}
