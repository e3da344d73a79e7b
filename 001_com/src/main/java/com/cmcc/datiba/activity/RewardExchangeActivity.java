/*
 * Lets the user spend reward points on either a phone-fee product or a data-flow product. onCreate
 * starts two engine tasks, one for the point balance and one for the points rules text. The engine
 * answers through the DTBEngineListener callbacks, which decide what to do by task type. The
 * exchange button reads the amount, picks the product code from the checked radio button and
 * starts the exchange task while a progress dialog is shown. mExchangeTaskId blocks a second
 * exchange until the success or error callback clears it, and both of those callbacks also dismiss
 * the dialog.
 */
package com.cmcc.datiba.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cmcc.datiba.bean.UserInfo;
import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.datiba.utils.DialogManager;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;

import java.util.List;

/**
 * 积分兑换：显示积分余额与积分说明，选择奖品并输入兑换积分数后兑换
 */
public class RewardExchangeActivity extends BaseActivity implements View.OnClickListener,
		DTBEngineListener {
	/**
	 * Product codes sent with the exchange; any checked button other than the data-flow one,
	 * including none at all, maps to phone fee.
	 */
	private static final String PRODUCT_PHONE_FEE = "1"; // 话费
	private static final String PRODUCT_DATA_FLOW = "2"; // 流量

	private TextView mTextViewBalance;
	private TextView mTextViewRules;
	private EditText mEditTextAmount;
	private RadioGroup mRadioGroupProduct;
	private ProgressDialog mProgressDialog;
	/**
	 * -1 means no exchange task is pending; any other value is the id returned by
	 * doScoreExchangeTask.
	 */
	private int mExchangeTaskId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reward_exchange);

		((TextView) findViewById(R.id.text_view_title_bar)).setText(R.string.title_activity_reward_exchange);
		View backView = findViewById(R.id.btn_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);

		mTextViewBalance = (TextView) findViewById(R.id.textView_reward_balance);
		mTextViewRules = (TextView) findViewById(R.id.textView_integral_rules);
		mEditTextAmount = (EditText) findViewById(R.id.editText_exchange_amount);
		mRadioGroupProduct = (RadioGroup) findViewById(R.id.radioGroup_product);
		findViewById(R.id.btn_exchange).setOnClickListener(this);

		// Each result is handled by its task type in onDTBEngineSucceed, so the order in which the
		// two answers arrive does not matter.
		DTBTaskEngine.getInstance().doQueryScoreTask(DaTiBaApplication.getUserInfo().getMobilePhone(), this);
		DTBTaskEngine.getInstance().doGetIntegralAllListTask(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_exchange:
				startExchange();
				break;
			default:
				break;
		}
	}

	private void startExchange() {
		// Only emptiness is checked, so a trimmed value such as "0" or non-numeric text is passed
		// on to doScoreExchangeTask unchanged.
		String amount = mEditTextAmount.getText().toString().trim();
		if (TextUtils.isEmpty(amount)) {
			SystemInfo.Toast(this, R.string.toast_exchange_amount_is_empty);
			return;
		}
		// Taps while an exchange is still pending are ignored without any message.
		if (mExchangeTaskId == -1) {
			String productId = mRadioGroupProduct.getCheckedRadioButtonId() == R.id.radioButton_product_data_flow
					? PRODUCT_DATA_FLOW : PRODUCT_PHONE_FEE;
			UserInfo userInfo = DaTiBaApplication.getUserInfo();
			mProgressDialog = DialogManager.showProgressDialog(this, R.string.dialog_progress_processing_wait_please);
			mExchangeTaskId = DTBTaskEngine.getInstance().doScoreExchangeTask(userInfo.getUserId(),
					userInfo.getMobilePhone(), productId, amount, this);
		}
	}

	/**
	 * Stores the balance in the application-wide UserInfo as well as showing it on screen.
	 */
	private void setBalance(String balance) {
		DaTiBaApplication.getUserInfo().setRewardBalance(balance);
		mTextViewBalance.setText(balance);
	}

	@Override
	public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
		// A balance result is applied only when it is a String; any other data type is ignored.
		if (taskType == DTBTaskType.QUERY_SCORE_TASK && extraData instanceof String) {
			setBalance((String) extraData);
		} else if (taskType == DTBTaskType.SCORE_EXCHANGE_TASK) {
			// Reset first, so the exchange button works again as soon as the task has finished.
			mExchangeTaskId = -1;
			dismissDialog();
			// If the exchange succeeds without returning a String, the old balance stays on
			// screen.
			if (extraData instanceof String) {
				setBalance((String) extraData);
			}
			mEditTextAmount.setText("");
			SystemInfo.Toast(this, R.string.toast_reward_exchange_success);
		} else if (taskType == DTBTaskType.GET_INTEGRAL_ALL_LIST_TASK && extraData instanceof List) {
			// Each rules list item is shown through its toString on a line of its own.
			mTextViewRules.setText(TextUtils.join("\n", (List<?>) extraData));
		}
	}

	@Override
	public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
		// Errors from the balance and rules queries are dropped; only a failed exchange is
		// reported to the user.
		if (taskType == DTBTaskType.SCORE_EXCHANGE_TASK) {
			mExchangeTaskId = -1;
			dismissDialog();
			// DTBEngineListener documents 3 as the network error code; other errors show the
			// server message, or a generic failure text when that message is empty.
			if (errorCode == 3) {
				SystemInfo.Toast(this, R.string.network_connect_failed);
			} else if (!TextUtils.isEmpty(errorMsg)) {
				SystemInfo.Toast(this, errorMsg);
			} else {
				SystemInfo.Toast(this, R.string.toast_reward_exchange_failed);
			}
		}
	}

	@Override
	public void onDTBEngineInProgress(int taskType, Object extraData) {
	}

	/**
	 * The field is set to null after dismissing, so a repeated call does nothing.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
