/*
 * Hosts four tab fragments in one container, each created on first display, stored under its tab
 * id as tag and afterwards only hidden or shown. onCheckedChanged sends a logged-out user back to
 * the main page tab and offers login, which the main page fragment starts for a result. Logging
 * out restarts the activity so the tabs are rebuilt; the network type monitor service is bound
 * only for a logged-in user who agreed to collection, and unbound on logout or destroy.
 */
package com.cmcc.datiba.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.RadioGroup;

import com.cmcc.datiba.bean.UserInfo;
import com.cmcc.datiba.fragment.MainPageFragment;
import com.cmcc.datiba.fragment.MyFragment;
import com.cmcc.datiba.fragment.ParticipantFragment;
import com.cmcc.datiba.fragment.RewardFragment;
import com.cmcc.datiba.service.MonitorService;
import com.cmcc.datiba.utils.AppSettingManager;
import com.cmcc.datiba.utils.DialogManager;
import com.cmcc.datiba.utils.UpdateHelper;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.MonitorServiceAidlInterface;
import com.example.datiba.servey.R;

/**
 * 主界面：首页、参与、奖励、我的四个标签页。未登录时只能进入首页，其他标签先提示登录。
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
	private static final String TAG = MainActivity.class.getSimpleName();
	/** 与MainPageFragment的登录请求码一致，登录返回后首页刷新用户信息 */
	private static final int REQUEST_CODE_LOGIN = 12345;

	private RadioGroup mRadioGroupTab;
	/**
	 * Kept so the login dialog can start the login screen from the main page fragment, whose
	 * onActivityResult then sees the reply.
	 */
	private MainPageFragment mMainPageFragment;
	private Fragment mCurrentFragment;
	/**
	 * Non-null while the monitor service is bound, which keeps a second call from binding again.
	 */
	private ServiceConnection mMonitorConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		mRadioGroupTab = (RadioGroup) findViewById(R.id.radioGroup_main_tab);
		mRadioGroupTab.setOnCheckedChangeListener(this);
		// Showing the main page first sets mMainPageFragment before any tab change can open the
		// login dialog.
		showTab(R.id.radioButton_main_page);

		new UpdateHelper(this).checkIsNeedUpdate();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// For example, tapping the reward tab while logged out checks the main page tab, which
		// re-enters this method and shows it, then the dialog opens.
		if (checkedId != R.id.radioButton_main_page && !DaTiBaApplication.getUserInfo().isLogin()) {
			mRadioGroupTab.check(R.id.radioButton_main_page);
			showLoginDialog();
			return;
		}
		showTab(checkedId);
	}

	/**
	 * 显示标签页，标签页的Fragment在第一次显示时创建
	 */
	private void showTab(int tabId) {
		String tag = String.valueOf(tabId);
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mCurrentFragment != null) {
			ft.hide(mCurrentFragment);
		}
		if (fragment == null) {
			if (tabId == R.id.radioButton_participant) {
				fragment = new ParticipantFragment();
			} else if (tabId == R.id.radioButton_reward) {
				fragment = new RewardFragment();
			} else if (tabId == R.id.radioButton_mine) {
				fragment = new MyFragment();
			} else {
				mMainPageFragment = new MainPageFragment();
				fragment = mMainPageFragment;
			}
			ft.add(R.id.layout_fragment_container, fragment, tag);
		} else {
			if (fragment instanceof MainPageFragment) {
				mMainPageFragment = (MainPageFragment) fragment;
			}
			ft.show(fragment);
		}
		// Committing with state loss allowed avoids an exception after the activity has saved its
		// state; the tab change may then not survive a restore.
		ft.commitAllowingStateLoss();
		// RadioGroup.check() reports the change twice: the second call must find this tab by its tag
		getSupportFragmentManager().executePendingTransactions();
		mCurrentFragment = fragment;
	}

	/**
	 * 提示登录，确定后打开登录界面
	 */
	public void showLoginDialog() {
		DialogManager.showSelectDialog(this, R.string.dialog_tips, R.string.dialog_please_login,
				R.string.dialog_button_go_login, R.string.dialog_button_cancel, true,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mMainPageFragment.startActivityForResult(
								new Intent(MainActivity.this, LoginActivity.class), REQUEST_CODE_LOGIN);
					}
				});
	}

	public void onMainPageFragmentUserNameClicked() {
		// check triggers onCheckedChanged, so a logged-out user gets the login prompt instead of
		// the tab.
		mRadioGroupTab.check(R.id.radioButton_mine);
	}

	public void onMainPageFragmentScoreClicked() {
		mRadioGroupTab.check(R.id.radioButton_reward);
	}

	/**
	 * 退出登录后重新打开主界面，各标签页以未登录状态重建
	 */
	public void onLogout() {
		stopPhoneNetworkStatusMonitor();
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	/**
	 * 登录用户第一次进入时询问是否允许采集网络制式；允许采集时绑定监测服务并开始监测
	 */
	public void startPhoneNetworkStatusMonitor() {
		if (!DaTiBaApplication.getUserInfo().isLogin()) {
			return;
		}
		if (!AppSettingManager.readIsShownNetworkTypeMonitor(this)) {
			// The flag is saved before the dialog shows, so the question is asked only once even
			// if the user cancels.
			AppSettingManager.saveIsShownNetworkTypeMonitor(this, true);
			DialogManager.showSelectDialog(this, R.string.dialog_tips, R.string.dialog_network_type_monitor_permission,
					R.string.dialog_button_ok, R.string.dialog_button_cancel, true,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppSettingManager.saveIsCollectNetworkType(MainActivity.this, true);
							// After OK the method runs again, and the saved flags now lead past
							// the question to the binding.
							startPhoneNetworkStatusMonitor();
						}
					});
			return;
		}
		if (AppSettingManager.readIsCollectNetworkType(this) && mMonitorConnection == null) {
			UserInfo userInfo = DaTiBaApplication.getUserInfo();
			mMonitorConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					try {
						// Monitoring starts only once the binding delivers the binder; a
						// RemoteException is logged and the service stays bound.
						MonitorServiceAidlInterface.Stub.asInterface(service).startMonitorNetworkType();
					} catch (RemoteException e) {
						LogTracer.printException(e);
					}
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}
			};
			// BIND_AUTO_CREATE creates the service if it is not running; the user's id, city and
			// province travel in the intent.
			bindService(MonitorService.generateServiceIntent(this, userInfo.getUserId(), userInfo.getCity(),
					userInfo.getProvince()), mMonitorConnection, BIND_AUTO_CREATE);
		}
	}

	private void stopPhoneNetworkStatusMonitor() {
		if (mMonitorConnection != null) {
			unbindService(mMonitorConnection);
			mMonitorConnection = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Unbinding before super.onDestroy releases the connection this activity holds.
		stopPhoneNetworkStatusMonitor();
		super.onDestroy();
	}
}
