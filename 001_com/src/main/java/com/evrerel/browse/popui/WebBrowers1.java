/*
 * Fragment that inflates a pop-up layout and looks up its ids by name through ReflexResource. It
 * finds the web view, two titles, a progress text and two progress bars, and hands them to a new
 * WebBrowseView along with the host activity. onAttach must run first: it sets mContext, which the
 * later resource lookups rely on. Only when BrowseTestSettings.webviewtype is "4" does it cast the
 * host activity to BrowseViewInterface and pass it on. In every other case null is passed.
 */
package com.evrerel.browse.popui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrerel.browse.util.BrowseTestSettings;
import com.chinamobile.cdn.browse.util.ReflexResource;

public class WebBrowers1 extends Fragment {

	private Context mContext;
	private TextView webBrowseTitle, horizontalWebBrowseTitle,
			horizontalWebBrowseProgress;
	private WebView webBrowseView;
	private ProgressBar browseLoadPb, horizontalBrowseLoadPb;
	/**
	 * Set only in onAttach and only for webviewtype "4"; otherwise null when passed to initView.
	 */
	private BrowseViewInterface browseViewInterface;
	private Activity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// The application context, not the activity, is kept for the ReflexResource name-to-id
		// lookups in later callbacks.
		mContext = getActivity().getApplicationContext();
		Log.i("==WebBrowers==", "====onAttach"+BrowseTestSettings.webviewtype);
		if(BrowseTestSettings.webviewtype.equals("4")){
			try {
				// A host that does not implement BrowseViewInterface throws ClassCastException
				// here; it is caught and the field stays null.
				browseViewInterface = (BrowseViewInterface) activity;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("==WebBrowers==", "====onCreateView");

		View rootView = inflater.inflate(ReflexResource.getIdByName(mContext,
				"layout", "ots_webbrower_pop_frag_layout"), null);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Any failure here is only logged, so the fragment shows the layout without WebBrowseView
		// wiring. An example is a view id that is not found, which makes webBrowseView null.
		try {
			Log.i("==WebBrowers==", "====onViewCreated");

			webBrowseView = (WebView) view.findViewById(ReflexResource
					.getIdByName(mContext, "id", "ots_brower_pop_web"));
			webBrowseTitle = (TextView) view.findViewById(ReflexResource
					.getIdByName(mContext, "id", "ots_brower_pop_web_title"));
			browseLoadPb = (ProgressBar) view.findViewById(ReflexResource
					.getIdByName(mContext, "id", "browse_load_pb"));
			horizontalWebBrowseTitle = (TextView) view.findViewById(ReflexResource
					.getIdByName(mContext, "id", "ots_horizontal_brower_pop_web_title"));
			horizontalWebBrowseProgress = (TextView) view.findViewById(ReflexResource
					.getIdByName(mContext, "id", "ots_horizontal_brower_pop_web_progress"));
			horizontalBrowseLoadPb = (ProgressBar) view.findViewById(ReflexResource
					.getIdByName(mContext, "id", "browse_horizontal_load_pb"));

			webBrowseView.setFocusable(false);
			webBrowseView.setFocusableInTouchMode(false);
			// A new WebBrowseView is made every time the view is created and is not kept in a
			// field.
			WebBrowseView browseView = new WebBrowseView();
			browseView.initView(activity, getActivity(), webBrowseView,
					webBrowseTitle, browseLoadPb, horizontalWebBrowseTitle,
					horizontalWebBrowseProgress, horizontalBrowseLoadPb,
					browseViewInterface);
		} catch (Exception e) {
			Log.i("==WebBrowers==", "====onViewCreated==e=="+e.getMessage());
			e.printStackTrace();
		}
	}
}
