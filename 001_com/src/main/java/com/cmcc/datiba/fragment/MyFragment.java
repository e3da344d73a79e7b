/*
 * Shows the account screen: the user's phone number, the user's portrait, and rows that open other
 * screens. The portrait is loaded with Volley's ImageLoader through the engine's shared request
 * queue and the application's bitmap cache. It is loaded again when the account screen, started
 * with request code 111, returns RESULT_OK. Logout asks for confirmation, then clears the stored
 * id, type and password and the in-memory user info before calling MainActivity.onLogout.
 */
package com.cmcc.datiba.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.cmcc.datiba.activity.AboutActivity;
import com.cmcc.datiba.activity.AccountInfoActivity;
import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.activity.FeedbackActivity;
import com.cmcc.datiba.activity.InboxMessageActivity;
import com.cmcc.datiba.activity.MainActivity;
import com.cmcc.datiba.activity.MosTestActivity;
import com.cmcc.datiba.activity.SettingActivity;
import com.cmcc.datiba.activity.WebViewActivity;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.utils.AppSettingManager;
import com.cmcc.datiba.utils.analysis.MATrackHelper;
import com.cmcc.datiba.view.CircleImageView;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.utils.SerUrlS;

public class MyFragment extends FixedOnActivityResultBugFragment implements View.OnClickListener {
    /**
     * Passed as the request code to startActivityForResult and matched in onActivityResult.
     */
    public static final int RESULT_CODE_NEED_CHANGE_PORTRAIT = 111;
    private static final String TAG = MyFragment.class.getSimpleName();
    /**
     * Assigned in initView; downloadPortrait needs it set before it runs.
     */
    private CircleImageView mImgViewPortrait;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        initView(view);
        // Must follow initView, because the image listener targets mImgViewPortrait.
        downloadPortrait();
        return view;
    }

    private void downloadPortrait() {
        String imageName = DaTiBaApplication.getUserInfo().getImageName();
        // Skips the download when there is no image name, including the literal text "null"; the
        // view then keeps the image set in its layout.
        if (TextUtils.isEmpty(imageName) || "null".equals(imageName)) {
            return;
        }
        // The file name is appended to the base URL as it is, with no encoding.
        String url = SerUrlS.PIC_DOWNLOAD + imageName;
        RequestQueue mQueue = getVolleyRequestQueue();
        ImageLoader.ImageCache imageCache = DaTiBaApplication.getInstance().getAppBitmapCache();
        // A new ImageLoader is made on each call, but the queue and cache are shared, so a
        // repeated fetch of the same URL can be served from the cache.
        ImageLoader imageLoader = new ImageLoader(mQueue, imageCache);
        // The default avatar is shown both while loading and if the load fails.
        ImageLoader.ImageListener imgListener = ImageLoader.getImageListener(mImgViewPortrait, R.drawable.default_user_avatar,
                R.drawable.default_user_avatar);
        imageLoader.get(url, imgListener);
    }

    private RequestQueue getVolleyRequestQueue() {
        return DTBTaskEngine.getInstance().getVolleyRequestQueue();
    }

    private void initView(View view) {
        TextView textViewPhoneNum = (TextView) view.findViewById(R.id.text_view_phone_num);
        String phoneNum = DaTiBaApplication.getUserInfo().getMobilePhone();
        textViewPhoneNum.setText(phoneNum);

        view.findViewById(R.id.layout_my_account).setOnClickListener(this);
        view.findViewById(R.id.layout_message).setOnClickListener(this);
        view.findViewById(R.id.layout_setting).setOnClickListener(this);
        view.findViewById(R.id.btn_logout).setOnClickListener(this);
        view.findViewById(R.id.layout_help).setOnClickListener(this);
        view.findViewById(R.id.layout_about).setOnClickListener(this);
        view.findViewById(R.id.layout_feedback).setOnClickListener(this);

        mImgViewPortrait = (CircleImageView) view.findViewById(R.id.circleImageView_portrait);

        setTitleText(view);

        // Only debug builds give the MOS test row a click listener, and even there the row is
        // hidden.
        if (DaTiBaApplication.IS_DEBUG) {
            View mosTestView = view.findViewById(R.id.layout_mos_test);
            mosTestView.setVisibility(View.GONE);
            mosTestView.setOnClickListener(this);
        }
    }

    private void setTitleText(View view) {
        TextView versionTextView = (TextView) view.findViewById(R.id.text_view_title_bar);
        versionTextView.setText(R.string.title_fragment_mine);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any other request code is ignored, and a cancelled result leaves the current
            // portrait in place.
            case RESULT_CODE_NEED_CHANGE_PORTRAIT:
                if (resultCode == Activity.RESULT_OK) {
                    downloadPortrait();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Shared by the cases that do not declare an intent of their own.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_logout:
                AlertDialog logoutAlertDialog = new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.dialog_confirm_logout)
                        .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // delete user data about from sharePreferences
                                clearUserData();
                                MATrackHelper.onEvent(getActivity(), "logout_time");
                                ((MainActivity) getActivity()).onLogout();
                            }
                        }).setNegativeButton(R.string.dialog_button_cancel, null).create();
                logoutAlertDialog.show();
                break;
            case R.id.layout_feedback:
                // 投诉与建议
                Intent intent_feed = new Intent(getActivity(), FeedbackActivity.class);
                // Sends the literal value "12" under the key "userId".
                intent_feed.putExtra("userId", "12");
                startActivity(intent_feed);
                break;
            case R.id.layout_about:
                Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.layout_setting:
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_my_account:
                Intent account_intent = new Intent(getActivity(), AccountInfoActivity.class);
                // The result returns to onActivityResult, which reloads the portrait on RESULT_OK.
                startActivityForResult(account_intent, RESULT_CODE_NEED_CHANGE_PORTRAIT);
                break;
            case R.id.layout_message:
                intent = new Intent(getActivity(), InboxMessageActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_help:
                // The help page address is the server base plus a fixed page name, shown in
                // WebViewActivity with the help title.
                String url = SerUrlS.SERVER_URL5 + "client_help.jsp";
                intent = WebViewActivity.generateParamIntent(getActivity(), url,
                        getString(R.string.title_activity_help));
                startActivity(intent);
                break;
            case R.id.layout_mos_test:
                Intent intent_mos = new Intent(getActivity(), MosTestActivity.class);
                startActivity(intent_mos);
                break;
            default:
                break;
        }
    }

    private void clearUserData() {
        // Stored values are overwritten with empty strings rather than removed.
        AppSettingManager.saveUserId(getActivity(), "");
        AppSettingManager.saveUserType(getActivity(), "");
        AppSettingManager.savePassword(getActivity(), "");
        DaTiBaApplication.clearUserInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogTracer.printLogLevelDebug(TAG, "onHiddenChanged, hidden = " + hidden);
    }

    public void onDestroy() {
        super.onDestroy();
    }
}
