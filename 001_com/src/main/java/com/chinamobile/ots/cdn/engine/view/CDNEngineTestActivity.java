/*
 * Activity that inflates its layout and hosts one CDNEngineFragment in the container
 * cdn_containt_fl, resolving both by name at runtime through ReflexResource.
 */
package com.chinamobile.ots.cdn.engine.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.chinamobile.cdn.browse.util.ReflexResource;

/**
 * CDN引擎测试界面，承载CDNEngineFragment（由CDNEngineDoor.onExcute和演示首页启动）
 */
public class CDNEngineTestActivity extends FragmentActivity {

	private Context mContext;

	private FragmentManager fragmentManager;
	private CDNEngineFragment engineFragment = null;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		// The application context is enough for these resource lookups and outlives the activity.
		mContext = getApplicationContext();
		setContentView(ReflexResource.getIdByName(mContext, "layout",
				"ots_cdn_engine_test_activity_layout"));

		// replace puts a new fragment into the container on every onCreate, recreation included. A
		// failure in the transaction is only printed and leaves the container without the
		// fragment.
		try {
			fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			engineFragment = new CDNEngineFragment();
			fragmentTransaction.replace(ReflexResource.getIdByName(mContext, "id",
					"cdn_containt_fl"), engineFragment);
			fragmentTransaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
