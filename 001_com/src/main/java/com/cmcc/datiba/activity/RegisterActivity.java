/*
 * Runs a registration screen: it checks connectivity, loads provinces, lets the user pick a
 * province and then a city from a grouped picker dialog, validates the form and submits a
 * registration task through the shared DTBTaskEngine. GetShengTask fills mProvinceList, while the
 * inner ShiTask downloads cities for the chosen province into mCityList and then opens the picker
 * itself. mIsProvinceClicked is shared state: it decides which list the picker shows and which
 * field a tapped row fills, and the tap also stores mProvinceId or mCityId for doRegister. Engine
 * callbacks reset the matching task id, dismiss the progress dialog, log statistics and finish
 * with a result code.
 */
package com.cmcc.datiba.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.datiba.bean.UserInfo;
import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.DTBTaskResult;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.datiba.engine.task.GetShengTask;
import com.cmcc.datiba.utils.AppSettingManager;
import com.cmcc.datiba.utils.CommonUtils;
import com.cmcc.datiba.utils.DialogManager;
import com.cmcc.datiba.utils.ImageUtils;
import com.cmcc.datiba.utils.VerifyCodeHelper;
import com.cmcc.datiba.utils.analysis.BaiduDataStatisticsHelper;
import com.cmcc.datiba.utils.analysis.MATrackHelper;
import com.cmcc.datiba.utils.encrypt.Base64;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.Combox;
import com.example.datiba.tools.HttpUtils_Clint;
import com.example.datiba.tools.NetType;
import com.example.datiba.tools.SystemInfo;
import com.example.datiba.utils.AssortPinyinList;
import com.example.datiba.utils.LanguageComparator_CN;
import com.example.datiba.utils.SerUrlS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements OnClickListener , DTBEngineListener {

    /**
     * Extra key that generateCmccSsoLoginParam writes and onCreate reads back into
     * mValidatedPhoneNumber.
     */
    private static final String INTENT_VALIDATED_PHONE_NUMBER = "intent_validate_phone_number";
	private static final String TAG = RegisterActivity.class.getSimpleName();
	/**
	 * 手机号码
	 */
	private EditText mEditTextPhoneNum;
	/**
	 * 密码
	 */
	private EditText mEditTextPassword;
	/**
	 * 验证码
	 */
	private EditText mEditTextVerifyCode;
	/** 邀请码 */
	private EditText mEditTextInvitationCode;

	/**
	 * Used by MySpinnerAdapter to inflate rows and headers; it is assigned in onCreate before any
	 * adapter can exist.
	 */
	private LayoutInflater inflater;

	/** 省 */
	private EditText mEditTextProvince;
	/** 市 */
	private EditText mEditTextCity;
	/**
	 * One dialog reused for both province and city picking; it is created only when the network
	 * check in onCreate passes, otherwise it stays null.
	 */
	private AlertDialog dialog = null;

	/**
	 * True after a touch on the province field and false after a touch on the city field;
	 * popCustomDialogForSelectCountry and the row click handler both read it.
	 */
	private boolean mIsProvinceClicked = false;
	private List<Combox> mCityList;//市
	private List<Combox> mProvinceList;
	/**
	 * Set only when a province row is tapped in the picker; loadCity sends it as the province key
	 * and doRegister sends it with the form.
	 */
	private String mProvinceId;

	/**
	 * Set only when a city row is tapped in the picker.
	 */
	private String mCityId;

	private TextView mVerifyCodeButton;
	private VerifyCodeHelper mVerifyCodeHelper;
	
	private ProgressDialog mProgressDialog;

	/**
	 * Engine task ids; -1 means no task of that kind is pending, which the start methods check so
	 * repeated taps start no duplicates, and the callbacks put them back to -1.
	 */
	private int mUserRegisterTaskId = -1;
	private int mLoginTaskId = -1;
	private int mGetUserInfoTaskId = -1;
	
	private String mValidatedPhoneNumber;// 通过Intent传入的已验证手机号码
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Read before findViews, which uses it to decide whether the verify code step is shown.
		mValidatedPhoneNumber = getIntent().getStringExtra(INTENT_VALIDATED_PHONE_NUMBER);
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo(); // 当前活跃的网络连接信息。
		// Without a usable network only a toast appears: findViews is skipped, so no buttons or
		// fields get listeners and the picker dialog is never created.
		if (info != null && info.isAvailable()) { // 网络可用
			LoadSpinnerData();
			dialog = new AlertDialog.Builder(this).create();
			findViews();
		} else {
			SystemInfo.Toast(RegisterActivity.this,
					R.string.network_connect_failed);
		}
	}

	/**
	 * Builds an intent that opens this screen with an already validated phone number, which makes
	 * isValidatedPhoneNumber true and skips the verify code step.
	 */
	public static Intent generateCmccSsoLoginParam(Context context , String phoneNum) {
		Intent phoneLoginRequest = new Intent();
		phoneLoginRequest.setClass(context, RegisterActivity.class);
		phoneLoginRequest.putExtra(INTENT_VALIDATED_PHONE_NUMBER, phoneNum);
		return phoneLoginRequest;
	}
	
	/**
	 * Starts the province download into a fresh list; the province field opens the picker only
	 * once this list has entries.
	 */
	private void LoadSpinnerData() {
		mProvinceList = new ArrayList<Combox>();
		new GetShengTask(RegisterActivity.this, mProvinceList).execute();
	}

	/**
	 * Each call replaces mCityList with a new empty list, so cities of an earlier province are
	 * dropped; ShiTask opens the picker when its data arrives.
	 */
	private void loadCity() {
		NetType netType = SystemInfo.getNetType(RegisterActivity.this);// 返回网络连接类型
		String url = SystemInfo.getServerUrl(RegisterActivity.this);// 返回服务器地址
		mCityList = new ArrayList<Combox>();
		new ShiTask(RegisterActivity.this, netType, url, mCityList,
				mProvinceId, "1").execute();
	}
	

	private void findViews() {
		findViewById(R.id.btn_register).setOnClickListener(this);
		mVerifyCodeButton = (TextView) findViewById(R.id.btn_get_verify_code);
		mVerifyCodeButton.setOnClickListener(this);
		mEditTextVerifyCode = (EditText) findViewById(R.id.editText_verify_code);
		TextView title_name = (TextView) findViewById(R.id.text_view_title_bar);
		title_name.setText(R.string.user_register);
		mEditTextPhoneNum = (EditText) findViewById(R.id.editText_mobile_phone);
		mEditTextPassword = (EditText) findViewById(R.id.editText_password);
		mEditTextInvitationCode = (EditText) findViewById(R.id.editText_invitation_code);
		
		mEditTextProvince = (EditText) findViewById(R.id.editText_province);
		mEditTextCity = (EditText) findViewById(R.id.editText_city);
		// Title-bar back arrow, handled the same way as the hardware back key in onKeyDown.
		ImageView regis_back = (ImageView) findViewById(R.id.btn_back);
		regis_back.setVisibility(View.VISIBLE);
		regis_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();

			}
		});
		// Returning false leaves the touch to the EditText's own handling; the picker is opened
		// only on ACTION_DOWN and only if provinces have already loaded, otherwise the touch does
		// nothing here.
		mEditTextProvince.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mIsProvinceClicked = true;
					if (mProvinceList.size() > 0)
						popCustomDialogForSelectCountry();// 调用Spinner的方法
				}

				return false;
			}
		});
		mEditTextCity.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the province field still reads "请选择" a toast asks for the province first;
				// after a pick, each ACTION_DOWN starts a new city download.
				if (mEditTextProvince.getText().toString().equals("请选择")) {
					SystemInfo.Toast(RegisterActivity.this,
							"请先选择省");
				} else {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mIsProvinceClicked = false;
						loadCity();// 根据省份id获取市
					}
				}
				return false;
			}
		});
        
        // With a validated number the phone field is locked, the verify code row is hidden and the
        // code field gets fixed non-empty text so that the empty check in checkIsPass passes.
        if(isValidatedPhoneNumber()) {
            mEditTextPhoneNum.setText(mValidatedPhoneNumber);
            mEditTextPhoneNum.setFocusable(false);
            findViewById(R.id.layout_verify_code).setVisibility(View.GONE);
            mEditTextVerifyCode.setText("datiba");
        }
		
	}

    
    private boolean isValidatedPhoneNumber() {
        return !TextUtils.isEmpty(mValidatedPhoneNumber);
    }
	/**
	 * Checks the fields in a fixed order and toasts only the first failure, returning true only
	 * when every check passes. The password must be 8 to 20 characters long and must not make
	 * SerUrlS.hasChinese return true. The province and city fields must be neither empty nor
	 * "请选择". For example, a valid phone and code with a 7-character password stop at the "<8"
	 * check, so the province is never looked at.
	 */
	private boolean checkIsPass() {
		boolean isPass = false;
		
		if(mEditTextPhoneNum.getText().length() <= 0) {
			SystemInfo.Toast(this, R.string.phone_number_is_empty);
		} else if (!CommonUtils.isMobileNO(mEditTextPhoneNum.getText().toString())) {
			SystemInfo.Toast(this, R.string.toast_phone_number_error);
		} else if(TextUtils.isEmpty(mEditTextVerifyCode.getText().toString())) {
			SystemInfo.Toast(this, R.string.verify_code_is_empty);
		} else if(mEditTextPassword.getText().length() <= 0) {
			SystemInfo.Toast(this, "密码不能为空");
		} else if (mEditTextPassword.getText().length() < 8){
			SystemInfo.Toast(this, "密码不能少于8位");
		} else if(mEditTextPassword.getText().length() > 20) {
			SystemInfo.Toast(this, "密码不能多于20位");
		} else if (SerUrlS.hasChinese(mEditTextPassword.getText().toString())) {
			SystemInfo.Toast(this, "密码8-20位，同时包含数字、大小写字母以及特殊字符!@#$%^&*()");
		} else if (mEditTextPassword.getText().toString().length() < 8) {
			SystemInfo.Toast(this, "密码不能少于8位");
		} else if (mEditTextProvince.getText().toString().equals("请选择")
				|| mEditTextProvince.getText().toString()
						.equals("")) {
			SystemInfo.Toast(this, "请选择所属省份");
		} else if (mEditTextCity.getText().toString().equals("请选择")
				|| mEditTextCity.getText().toString().equals("")) {
			SystemInfo.Toast(this, "请选择所属市");
		} else {
			isPass = true;
		}
			
		
		return isPass;
	}
	
	/**
	 * Shows the shared dialog, sizes its window and fills its ExpandableListView from
	 * mProvinceList or mCityList depending on mIsProvinceClicked. The window width is the screen
	 * width less ImageUtils.dp2px of 40, and the height is the screen height less dp2px of 180.
	 */
	public void popCustomDialogForSelectCountry() {
		
		//第一步：设置dialog 布局
		dialog.setView(LayoutInflater.from(RegisterActivity.this).inflate(R.layout.spinner_dialog_layout, null));
		
		//第二步：让dialog 显示
		dialog.show();
		
		//第三步：设置显示dialog 界面

		//1 得到窗体,2 设置布局，3 设置窗体宽高
		Window window = dialog.getWindow();
		// The layout is set on the window after show(), and the countryList lookup below searches
		// this window's view tree.
		window.setContentView(LayoutInflater.from(RegisterActivity.this).inflate(R.layout.spinner_dialog_layout, null));
		
		//设置弹出框的宽和高
		WindowManager.LayoutParams lp = window.getAttributes();
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		lp.width = dm.widthPixels-ImageUtils.dp2px(getApplicationContext(), 40); // 宽度
		float height = dm.heightPixels - ImageUtils.dp2px(getApplicationContext(), 180);
		lp.height = (int) (height);
		window.setAttributes(lp);
		
		final ExpandableListView countryLv;
		countryLv = (ExpandableListView) window.findViewById(R.id.countryList);
		
		// A new adapter is built on every opening, so the list is regrouped and re-sorted each
		// time; every group is expanded so all names show without tapping a header.
		if(mIsProvinceClicked == true) {
			MySpinnerAdapter adapter;
			//省列表
			adapter = new MySpinnerAdapter(RegisterActivity.this, mProvinceList);
			adapter.notifyDataSetChanged();//刷新获取最新
			 countryLv.setAdapter(adapter);
			 int length = adapter.getGroupCount();
			 for (int i = 0; i < length; i++) { 
				 countryLv.expandGroup(i); //使所有item处于展开状态 
			 }
		} else {
			//市列表
			LogTracer.printLogLevelDebug(TAG, "解析出来的市的数据 = " + mCityList.toString());
			MySpinnerAdapter adapter2;
			adapter2 = new MySpinnerAdapter(RegisterActivity.this,mCityList);
			adapter2.notifyDataSetChanged();
			 countryLv.setAdapter(adapter2);
			  //展开所有
             int length = adapter2.getGroupCount();
             for (int i = 0; i < length; i++) 
             { countryLv.expandGroup(i);
                  }
		}
		 
	}

	/**
	 * 启动注册任务
	 */
	private void startUserRegisterTask(String phoneNum, String password,  String cityId, String provinceId, String userName, String provinceName, String cityName, String verifyCode, int userType, String invitationCode) {
		// Read on each call but used only when a task is actually started below.
		String imei = CommonUtils.getImei(RegisterActivity.this);
		// Starts only when no register task is pending; the progress dialog kept in
		// mProgressDialog is dismissed in the engine callbacks, and the request-time and
		// register-start events go to both statistics helpers.
		if(mUserRegisterTaskId == -1) {
			mUserRegisterTaskId = DTBTaskEngine.getInstance().doRegisterTask(phoneNum, password, cityId, provinceId, userName, provinceName, cityName, verifyCode, imei, userType, invitationCode, this);
			mProgressDialog = DialogManager.showProgressDialog(this, R.string.dialog_progress_processing_wait_please);
			//数据统计埋点，请求注册时长
			MATrackHelper.onEventRegisterRequestTime(this);
			BaiduDataStatisticsHelper.getInstance(this).onEventRegisterRequestTime(this);
			//数据统计，注册Start
			MATrackHelper.onRegisterStart(this);
			BaiduDataStatisticsHelper.getInstance(this).onRegisterStart(this);
		}
	}

	/**
	 * Dispatches on the task type, and each branch first resets its task id so a later task can
	 * start. On register success the screen logs success and end events, stores the typed phone
	 * number as the user name and the password Base64-encoded, then returns RESULT_OK and closes.
	 */
	@Override
	public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
		LogTracer.printLogLevelDebug(TAG, "onDTBEngineSucceed");
		if(taskType == DTBTaskType.USER_REGISTER_TASK) {
			mUserRegisterTaskId = -1;
			
			//数据统计埋点，注册成功
			MATrackHelper.onEventRegisterSuccess(this);
			BaiduDataStatisticsHelper.getInstance(this).onEventRegisterSuccess(this);
			
			//数据统计，注册End
			MATrackHelper.onRegisterEnd(this);
			BaiduDataStatisticsHelper.getInstance(this).onRegisterEnd(this);
			
			dismissProgressDialog();
			SystemInfo.Toast(RegisterActivity.this, R.string.toast_register_success);

			//把密码做 base64 编码后保存
			String mPassword = new String(Base64.encode(mEditTextPassword.getText().toString().getBytes()));
			AppSettingManager.savePassword(RegisterActivity.this,mPassword);
			AppSettingManager.saveUserName(RegisterActivity.this,mEditTextPhoneNum.getText().toString());
			
			setResult(RESULT_OK);
			finish();
		} else if(taskType == DTBTaskType.LOGIN_TASK) {
			mLoginTaskId = -1;

			UserInfo userInfo = (UserInfo) extraData;
			String userId = userInfo.getUserId();
			String utype = userInfo.getUserType();
			
			//保存用户信息
			DaTiBaApplication.getUserInfo().setUserType(utype);
			AppSettingManager.saveUserType(RegisterActivity.this, utype);
			AppSettingManager.saveUserId(RegisterActivity.this, userId);
			//保存用户信息
			AppSettingManager.saveUserName(RegisterActivity.this, userInfo.getUserName());
			
			
			//启动获取用户信息任务
			startGetUserInfoTask(userId, utype);
			dismissProgressDialog();
			
			setResult(RESULT_OK);
			finish();
		} 
	}

	/**
	 * A register failure always logs the register-end event; an existing-user code gets its own
	 * toast and event, and any other code shows the server message, or a generic string when that
	 * message is empty. A login failure is turned into a toast by handleLoginFailed.
	 */
	@Override
	public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
		LogTracer.printLogLevelDebug(TAG, "onDTBEngineError");
		if (taskType == DTBTaskType.USER_REGISTER_TASK) {
			mUserRegisterTaskId = -1;
			dismissProgressDialog();
			
			//数据统计，注册End
			MATrackHelper.onRegisterEnd(this);
			BaiduDataStatisticsHelper.getInstance(this).onRegisterEnd(this);
			
			switch (errorCode) {
			case DTBTaskResult.REGISTER_FAILED_WITH_USERNAME_EXIST:
				SystemInfo.Toast(this, R.string.toast_register_name_exist);
				//数据统计埋点，用户已注册
				MATrackHelper.onEventAlreadyRegistered(this);
				BaiduDataStatisticsHelper.getInstance(this).onEventAlreadyRegistered(this);
				break;

			default:
				if (TextUtils.isEmpty(errorMsg)) {
					SystemInfo.Toast(this, R.string.toast_register_failed);
				} else {
					SystemInfo.Toast(this, errorMsg);
				}
				//数据统计埋点，其他错误
				MATrackHelper.onEventRegisterOtherError(this);
				BaiduDataStatisticsHelper.getInstance(this).onEventRegisterOtherError(this);
				break;

			}
		} else if (taskType == DTBTaskType.LOGIN_TASK) {
			handleLoginFailed(errorCode);
			
			//数据统计埋点，登录失败
			MATrackHelper.onEvent(this, "login_failed");
			
			mLoginTaskId = -1;
			dismissProgressDialog();
			
		}
	}
	
	@Override
	public void onDTBEngineInProgress(int taskType, Object extraData) {
		LogTracer.printLogLevelDebug(TAG, "onDTBEngineInProgress");
	}


	/**
	 * Maps login error codes to long toasts; codes not listed here show nothing.
	 */
	private void handleLoginFailed(int errorCode) {
		switch (errorCode) {
		case 3:
			Toast.makeText(this, R.string.network_connect_failed,Toast.LENGTH_LONG).show();
			break;

		case DTBTaskResult.LOGIN_FAILED:
			Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
			break;

		case DTBTaskResult.LOGIN_USERNAME_NOT_EXIST:
			Toast.makeText(this, R.string.user_name_not_exist, Toast.LENGTH_LONG).show();
			break;

		case DTBTaskResult.LOGIN_PASSWORD_ERROR:
			Toast.makeText(this, R.string.password_error, Toast.LENGTH_LONG).show();
			break;

		case DTBTaskResult.LOGIN_ACCOUNT_NOT_ACTIVED:
			Toast.makeText(this, R.string.login_not_activated, Toast.LENGTH_LONG).show();
			break;

		case DTBTaskResult.LOGIN_NOT_ALLOWED:
			Toast.makeText(this, R.string.login_admin_is_forbidden, Toast.LENGTH_LONG).show();
			break;
		
		default:
			break;
		}
	}

	/**
	 * Downloads the city list of one province. The constructor prepares a cancelable progress
	 * dialog, onPreExecute shows it only when a network is connected, doInBackground fetches the
	 * JSON text, and onPostExecute parses it into listcitys and opens the picker.
	 */
	class ShiTask extends AsyncTask<Void, Void, Void> {
		private Context context;
		private NetType netType;
		private String url;
		private String type;
		private List<Combox> listcitys;
		private String sheng_id;
		private String jsonProject_shi;
		private ProgressDialog mProgressDialog = null;

		public ShiTask(Context context, NetType netType, String url,
				List<Combox> listcitys, String sheng_id, String type) {
			super();
			this.context = context;
			this.netType = netType;
			this.url = url;
			this.listcitys = listcitys;
			this.sheng_id = sheng_id;
			this.type = type;

			mProgressDialog = new ProgressDialog(RegisterActivity.this);
			mProgressDialog.setMessage(context.getString(R.string.dialog_progress_loading_wait_please));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (SerUrlS.isNetworkConnected(context)) {
				mProgressDialog.show();
			} else {
				Toast.makeText(context,R.string.network_connect_failed,Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				jsonProject_shi = HttpUtils_Clint.getJsonShi(sheng_id, type);
				// Turns the response back into bytes as ISO-8859-1 and decodes them as UTF-8,
				// which restores UTF-8 text that had been read as single-byte characters.
				jsonProject_shi = new String(jsonProject_shi.getBytes("ISO-8859-1"), "utf-8");
				mProgressDialog.dismiss();
			} catch (Exception e) {
				mProgressDialog.dismiss();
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
			try {
				// A null, blank, "-1" or "[]" response adds no cities and opens no picker, with no
				// message to the user.
				if (jsonProject_shi != null && !jsonProject_shi.trim().equals("")
						&& !jsonProject_shi.trim().equals("-1")
						&& !jsonProject_shi.trim().equals("[]")) {

					JSONArray arrays = new JSONArray(jsonProject_shi);
					for (int i = 0; i < arrays.length(); i++) {
						JSONObject json = arrays.getJSONObject(i);
						// Each array element must carry string fields cityName and cityID; a
						// missing one throws JSONException, which clears any cities already added
						// and shows a toast.
						Combox cb = new Combox(json.getString("cityName"), json
								.getString("cityID"));
						listcitys.add(cb);
					}
					// 弹出市的选择框
					popCustomDialogForSelectCountry();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				listcitys.clear();
				Toast.makeText(context, "获取市列表失败", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Groups the names of a Combox list by initial through AssortPinyinList for the picker's
	 * ExpandableListView: each group is one initial and its children are the names under it,
	 * ordered with LanguageComparator_CN. Tapping a row finds the Combox with the same text and
	 * writes the name and id into the activity's fields. It relies on the activity's inflater,
	 * dialog and mIsProvinceClicked.
	 */
	private class MySpinnerAdapter extends BaseExpandableListAdapter {

		private List<Combox> countryBeanList;
		private Context mContext;
		private LanguageComparator_CN cnSort = new LanguageComparator_CN();
		private AssortPinyinList assort = new AssortPinyinList();

		public MySpinnerAdapter(Context ctx, List<Combox> CountryBeanList) {
			mContext = ctx;
			this.countryBeanList = CountryBeanList;

			sort();
		}

		/**
		 * Adds every name and value to the hash list, then sorts the group keys and each group's
		 * names. If a name is empty the method returns at once, so the items before it stay
		 * grouped but unsorted.
		 */
		private void sort() {
			for (Combox country : countryBeanList) {
				if (country.getText().equals("")|| country.getText() == null) {// 遇到空名称时不再分组排序
					return;
				}
				assort.getHashList().add(country.getText(), country.getValue());
			}
			assort.getHashList().sortKeyComparator(cnSort);
			int length = assort.getHashList().size();
			for (int i = 0; i < length; i++) {
				Collections.sort(assort.getHashList().getValueListIndex(i),cnSort);
			}
		}

		public AssortPinyinList getAssort() {
			return assort;
		}

		/**
		 * Group and child positions index the sorted hash list directly, so they match the order
		 * built in sort.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			return assort.getHashList().getValueIndex(groupPosition,childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Recycles the row view if given, but attaches a new click listener on every bind so it
		 * captures the current group and child positions.
		 */
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View view, ViewGroup parent) {
			// 初始化Item的视图

			if (view == null) {
				view = inflater.inflate(R.layout.spinner_layout, null);
			}

			TextView englishNameTv = (TextView) view
					.findViewById(R.id.englishNameTv);
            
            LinearLayout popdismiss = (LinearLayout)view.findViewById(R.id.pop_dismiss);
            OnClickListener dismiss_listener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    // Rows are matched to Combox entries by display text, not position, so if two
                    // entries share a name each match is applied in turn and the last one's id is
                    // kept.
                    if (mIsProvinceClicked) {
						for (int i = 0; i < countryBeanList.size(); i++) {
							final Combox cb = countryBeanList.get(i);
							LogTracer.printLogLevelDebug(TAG, "获取的名字 = " + assort.getHashList().getValueIndex(groupPosition, childPosition) + "===" + cb.getText());
							if (assort.getHashList().getValueIndex(
									groupPosition, childPosition).equals(
									cb.getText())) {
								mProvinceId = cb.getValue();
							    mEditTextProvince.setText(assort.getHashList().getValueIndex(
										groupPosition, childPosition));
								// Picking a province empties the city field, which makes
								// checkIsPass ask for a city again.
								mEditTextCity.setText("");
								dialog.dismiss();
							}
						}
					} else {
						for (int j = 0; j < mCityList.size(); j++) {
							final Combox cb = mCityList.get(j);
							if (assort.getHashList().getValueIndex(
									groupPosition, childPosition).equals(
									cb.getText())) {
								mCityId = cb.getValue();
								mEditTextCity.setText(assort
										.getHashList().getValueIndex(
												groupPosition, childPosition));
								dialog.dismiss();
							}
						}
					}
				}
			};
            
            popdismiss.setOnClickListener(dismiss_listener);
			
			
			
			englishNameTv.setText(assort.getHashList().getValueIndex(
					groupPosition, childPosition));
			return view;
		}

		public int getChildrenCount(int groupPosition) {
			return assort.getHashList().getValueListIndex(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return assort.getHashList().getValueListIndex(groupPosition);
		}

		public int getGroupCount() {
			return assort.getHashList().size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * The header shows the first character, as given by assort.getFirstChar, of the group's
		 * first name.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View view, ViewGroup parent) {
			if (view == null) {
				view = inflater.inflate(R.layout.list_group_item, null);
				view.setClickable(true);

			}
			TextView textView = (TextView) view.findViewById(R.id.name);
			textView.setText(assort.getFirstChar(assort.getHashList()
					.getValueIndex(groupPosition, 0)));// 显示该组首项的首字母
			return view;
		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Cancels the verify code helper's count when the screen is destroyed and drops the helper.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mVerifyCodeHelper != null) {
			mVerifyCodeHelper.cancelCount();
			mVerifyCodeHelper = null;
		}
	}

	/**
	 * The verify code helper is created on the first tap and reused afterward; the phone number is
	 * passed as typed, without the checks in checkIsPass.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_verify_code:{
			String phoneNum = mEditTextPhoneNum.getText().toString();
			if(mVerifyCodeHelper == null) {
				mVerifyCodeHelper = new VerifyCodeHelper(this, mVerifyCodeButton, 1);
			}
			mVerifyCodeHelper.startGetVerifyCodeTask(phoneNum);
			}break;
				
		case R.id.btn_register: {
			//数据统计埋点，点击注册按钮
			MATrackHelper.onEventRegisterClickTime(this);
			BaiduDataStatisticsHelper.getInstance(this).onEventRegisterClickTime(this);
			
			if(checkIsPass()) {
				doRegister();
			}
			
		} break;

		default:
			break;
		}
	}
	
	/**
	 * Sends the phone number and password Base64-encoded, with an empty user name and user type 6.
	 * The local cityName holds the province field's text and provinceName the city field's;
	 * startUserRegisterTask takes provinceName before cityName, so the province text still reaches
	 * the provinceName parameter.
	 */
	private void doRegister() {
		String phoneNum = mEditTextPhoneNum.getText().toString();
		String mPhoneNum = new String(Base64.encode(phoneNum.getBytes()));
		String password = mEditTextPassword.getText().toString();
		String password1 = new String(Base64.encode(password.getBytes()));
		String userName = "";
		String cityName = mEditTextProvince.getText().toString();
		String provinceName = mEditTextCity.getText().toString();
		String verifyCode = mEditTextVerifyCode.getText().toString();
		int userType = 6;
		String invitationCode = mEditTextInvitationCode.getText().toString();
		
		startUserRegisterTask(mPhoneNum, password1, mCityId, mProvinceId, userName, cityName, provinceName, verifyCode, userType, invitationCode);
	}

	/**
	 * Starts a login only when none is pending; both credentials are Base64-encoded, and the new
	 * progress dialog replaces whatever mProgressDialog held.
	 */
	private void doLogin(String account, String password) {
		if(mLoginTaskId == -1) {
			String mUserName = new String(Base64.encode(account.getBytes()));
			String mPassword = new String(Base64.encode(password.getBytes()));
			mProgressDialog = ProgressDialog.show(this, null, getString(R.string.dialog_progress_logging_in), true);
			mLoginTaskId = DTBTaskEngine.getInstance().doLogin(mUserName, mPassword, this);
			LogTracer.printLogLevelDebug(TAG, "LoginTask started!");
		}
	}
	
	/**
	 * The id is never reset in this screen, so only the first call while the activity lives starts
	 * a task.
	 */
	private void startGetUserInfoTask(String userId, String userType) {
		if(mGetUserInfoTaskId == -1) {
			mGetUserInfoTaskId = DTBTaskEngine.getInstance().doGetAccountInfoTask(userId, userType, null);
			LogTracer.printLogLevelDebug(TAG, "startGetUserInfoTask!");
		}
	}
	
	/**
	 * Does nothing when no progress dialog has been created yet.
	 */
	private void dismissProgressDialog() {
		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	
	/**
	 * 返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first press of back cancels with RESULT_CANCELED, like the title-bar arrow; repeated
		// back events and other keys go to the default handling.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			setResult(RESULT_CANCELED);
			finish();
			handled = true;
		}else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;

	}
}
