/*
 * Hosts CDNVideoTestFragment. It inflates a layout found by name through ReflexResource, then
 * places the fragment in the container of that name, passing this app's package name as the
 * fragment's argument.
 */
package com.fenvodex.ots.cdn.video.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.chinamobile.cdn.browse.util.ReflexResource;

public class CDNVideoFragmentActivity extends FragmentActivity {

	private Context mContext;
	
	private FragmentManager fragmentManager;
	private CDNVideoTestFragment WebBrowers = null;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		mContext = getApplicationContext();
		// Resource ids are resolved by name at run time, so these layout and id names must exist
		// in the app's resources exactly as written.
		setContentView(ReflexResource.getIdByName(mContext, "layout",
				"ots_cdn_engine_test_activity_layout"));

		try {
			fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			WebBrowers = new CDNVideoTestFragment();
			// The fragment turns this app's package name into the uid it measures.
			Bundle bundle = new Bundle();
			bundle.putString("app_package_name", getPackageName());
			WebBrowers.setArguments(bundle);
			fragmentTransaction.replace(ReflexResource.getIdByName(mContext, "id",
					"cdn_containt_fl"), WebBrowers);
			// Any failure while building the transaction is only printed, and the fragment is then
			// not added.
			fragmentTransaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
