/*
 * A fragment that inflates a browse layout found by resource name at run time, then finds its web
 * view, two title views, a progress text and two progress bars. It passes all of these to a new
 * WebBrowseViewCdn for setup. onAttach stores the host activity and the application context. Only
 * when the shared webviewtype setting is "4" does it also cast the host to BrowseViewCdnInterface,
 * so the helper can close the container. Otherwise the callback stays null. onCreateView and
 * onViewCreated both depend on the mContext that onAttach sets.
 */
package com.chinamobile.cdn.browse.popui;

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

import com.chinamobile.cdn.browse.util.BrowseCdnTestSettings;
import com.chinamobile.cdn.browse.util.ReflexResource;

public class WebBrowersCdn extends Fragment {
	private WebView webBrowseView;
	private TextView webBrowseTitle;
	private ProgressBar browseLoadPb;
	private TextView horizontalWebBrowseTitle;
	private TextView horizontalWebBrowseProgress;
	private ProgressBar horizontalBrowseLoadPb;
	
	private Context mContext;
	private Activity activity;
	private BrowseViewCdnInterface browseViewInterface;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// getActivity() is non-null here because super.onAttach has already bound the host. The
		// application context is used only for resource lookups by name.
		mContext = getActivity().getApplicationContext();
		Log.i("==WebBrowers==", "====onAttach" + BrowseCdnTestSettings.webviewtype);
		if(BrowseCdnTestSettings.webviewtype.equals("4")){
			try {
				// If the host does not implement the interface, the ClassCastException is caught
				// and browseViewInterface stays null.
				browseViewInterface = (BrowseViewCdnInterface)activity;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.i("==WebBrowers==", "====onCreateView");
		// With a null root, any layout_ attributes on the layout's root element are not applied,
		// and the view is not attached here. The fragment manager adds it to the container.
		return inflater.inflate(ReflexResource.getIdByName(mContext, "layout", "ots_webbrower_pop_frag_layout"),null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Any failure is logged and swallowed, including a null view from an id that does not
		// resolve, which throws at the first setFocusable call. The fragment then stays on screen
		// with no browser setup.
		try {
			Log.i("==WebBrowers==", "====onViewCreated");
			webBrowseView = (WebView) view.findViewById(ReflexResource.getIdByName(mContext, "id", "ots_brower_pop_web"));
			webBrowseTitle = (TextView)view.findViewById(ReflexResource.getIdByName(mContext, "id", "ots_brower_pop_web_title"));
			browseLoadPb = (ProgressBar)view.findViewById(ReflexResource.getIdByName(mContext, "id", "browse_load_pb"));
			
			horizontalWebBrowseTitle = (TextView)view.findViewById(ReflexResource.getIdByName(mContext, "id", "ots_horizontal_brower_pop_web_title"));
			horizontalWebBrowseProgress = (TextView)view.findViewById(ReflexResource.getIdByName(mContext, "id", "ots_horizontal_brower_pop_web_progress"));
			horizontalBrowseLoadPb = (ProgressBar)view.findViewById(ReflexResource.getIdByName(mContext, "id", "browse_horizontal_load_pb"));
			
			webBrowseView.setFocusable(false);
			webBrowseView.setFocusableInTouchMode(false);
			// The helper is not kept in a field. What matters is the wiring that initView does.
			// The host is passed both as the stored activity and as getActivity().
			WebBrowseViewCdn browseView = new WebBrowseViewCdn();
			browseView.initView(activity, getActivity(),webBrowseView, webBrowseTitle,browseLoadPb, horizontalWebBrowseTitle, 
					horizontalWebBrowseProgress, horizontalBrowseLoadPb, browseViewInterface);
		} catch (Exception e) {
			Log.i("==WebBrowers==", "====onViewCreated==e==" + e.getMessage());
			e.printStackTrace();
		}
	}
}
