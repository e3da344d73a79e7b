/*
 * Shows the home page of a questionnaire app: a pull-to-refresh scroll view with the user's
 * avatar, name and score, a banner, a grid of category labels, a recommended-questionnaire list,
 * and sign-in and invite buttons. A refresh fires three engine tasks together (score, banner,
 * recommended projects), and the recommended-project callback then chains the full project-list
 * task, whose result is grouped into the category labels. Each task's id field is -1 while idle,
 * blocks a second start of the same task, and is set back to -1 by its listener; the spinner stops
 * only once the score, banner, recommended and full-list ids are all -1. Today's sign-in is
 * remembered in settings as the user id joined with today's date string, and the host must be a
 * MainActivity, which several handlers cast to.
 */
package com.cmcc.datiba.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.activity.InviteFriendActivity;
import com.cmcc.datiba.activity.MainActivity;
import com.cmcc.datiba.activity.ProjectCategoryAllActivity;
import com.cmcc.datiba.activity.QuestionnaireActivity;
import com.cmcc.datiba.adapter.QuestionnaireLabelAdapter;
import com.cmcc.datiba.adapter.QuestionnaireListAdapter;
import com.cmcc.datiba.bean.BannerInfoBean;
import com.cmcc.datiba.bean.ProjectInfo;
import com.cmcc.datiba.bean.QuestionnaireLabelInfo;
import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.DTBTaskResult;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.datiba.listener.OnNewQuestionnaireClickListener;
import com.cmcc.datiba.utils.AppSettingManager;
import com.cmcc.datiba.utils.BannerHelper;
import com.cmcc.datiba.utils.CommonUtils;
import com.cmcc.datiba.utils.DialogManager;
import com.cmcc.datiba.utils.analysis.BaiduDataStatisticsHelper;
import com.cmcc.datiba.utils.analysis.MATrackHelper;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;
import com.example.datiba.utils.SerUrlS;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Descritpion 主页
 */
public class MainPageFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = MainPageFragment.class.getSimpleName();

    private PullToRefreshScrollView mPullToRefreshScrollView;
    private QuestionnaireListAdapter mQuestionnaireListAdapter;
    private QuestionnaireLabelAdapter mQuestionnaireLabelAdapter;
    private TextView mTextViewScore;
    private TextView mTextViewUserName;
    private TextView mTextViewSignIn;
    private ImageView mImageViewAvatar;
    private FrameLayout mFrameLayoutBanner;

    /**
     * Engine listeners, each built on first use by its getter and reused for every later task of
     * the same kind, so one object receives all callbacks for its task type.
     */
    private QueryScoreListener mQueryScoreListener;
    private GetRecommendProjectListener mGetRecommendProjectListener;
    private GetJsonProjectListener mGetJsonProjectListener;
    private GetBannerInfoListener mGetBannerInfoListener;
    private InviteFriendListener mInviteFriendListener;
    private SignInListener mSignInListener;

    /**
     * Ids handed back by DTBTaskEngine for running tasks, with -1 meaning none of that kind is
     * running. Each start method launches only when its id is -1, each listener resets it to -1,
     * and onDestroy passes all six to cancelTask.
     */
    private int mGetRewardBalanceTaskId = -1;
    private int mGetRecommendProjectTaskId = -1;
    private int mGetJsonProjectTaskId = -1;
    private int mGetBannerInfoTaskId = -1;
    private int mInviteFriendTaskId = -1;
    private int mSignInTaskId = -1;

    private OnNewQuestionnaireClickListener mOnNewQuestionnaireClickListener;
    private OnGridViewItemClickListener mOnGridViewItemClickListener;
    /**
     * Full project list from the last successful full-list task and the category labels built from
     * it; both stay null until that task succeeds and are passed to the activities opened from the
     * label grid.
     */
    private List<ProjectInfo> mAllJsonProjectList;
    private List<QuestionnaireLabelInfo> mLabelInfoList;
    /**
     * Matched in onActivityResult; a result with this code resets the user view and refreshes
     * whatever its result code is.
     */
    private static final int REQUEST_CODE_LOGIN = 12345;
    /**
     * Login state at the last load, compared in onResume so the page reloads only after the user
     * logs in or out.
     */
    private boolean mLastLoginState = false;
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before loadViewData, because the posted refresh uses the views it
        // assigns.
        View view = inflater.inflate(R.layout.fragment_main_page, container, false);
        initView(view);
        // Recording the state here keeps the first onResume from seeing a change and loading a
        // second time.
        mLastLoginState = DaTiBaApplication.getUserInfo().isLogin();
        loadViewData();
        startDataCollectMonitor();
        return view;
    }

    private void startDataCollectMonitor() {
        // The cast needs the host to be a MainActivity; any other host throws ClassCastException
        // here, both on creation and in resetUserMessage.
        MainActivity activity = (MainActivity) getActivity();
        activity.startPhoneNetworkStatusMonitor();
    }

    private void loadViewData() {
        // The Handler is bound to the calling thread's looper, the main thread here, so after 500
        // ms the runnable shows the pull-down spinner on the UI thread and starts the tasks;
        // checkRefreshState hides the spinner later.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshScrollView.setRefreshing();
                startRefreshTask();
            }
        }, 500);
    }

    /**
     * Starts one refresh round. Tasks already in flight are not restarted because each start
     * method checks its id, so pulling down again mid-round only re-reads the user info and the
     * sign-in state.
     */
    private void startRefreshTask() {
        // 开启获取账户积分任务
        startGetRewardBalanceTask();
        // 获取轮播图信息
        startGetBannerInfoTask();
        // 获取首页推荐问卷
        startGetRecommendProjectTask();
        // 设置用户信息
        setUserInfo();
        // 检查今天是否已签到
        checkIsSignIn();
        // After logout the user id is empty, and downloadPortrait changes the image only when an
        // image name exists, so this resets a portrait that the previous user left on screen.
        if (TextUtils.isEmpty(DaTiBaApplication.getUserInfo().getUserId())
                && mImageViewAvatar != null) {
            mImageViewAvatar.setImageResource(R.drawable.default_user_avatar);
        }
    }

    private void initView(View view) {
        mPullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollView_root);
        mPullToRefreshScrollView.setOnRefreshListener(new OnRefreshListener());
        // Only pull-from-start is enabled, so refreshes arrive through onPullDownToRefresh.
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshScrollView.setPullToRefreshOverScrollEnabled(true);

        mQuestionnaireListAdapter = new QuestionnaireListAdapter(getActivity());
        ListView listView = (ListView) view.findViewById(R.id.listView_questionnaire);
        listView.setAdapter(mQuestionnaireListAdapter);
        // Row clicks go to one OnNewQuestionnaireClickListener built with the activity and kept by
        // its getter.
        listView.setOnItemClickListener(getOnQuestionnaireItemClickListener());

        mTextViewScore = (TextView) view.findViewById(R.id.textView_reward_balance);
        // Score, nickname and avatar share this fragment as click listener; onClick dispatches by
        // view id, and name and avatar lead to the same handler.
        mTextViewScore.setOnClickListener(this);
        mTextViewUserName = (TextView) view.findViewById(R.id.textView_nick_name);
        mTextViewUserName.setOnClickListener(this);
        mImageViewAvatar = (ImageView) view.findViewById(R.id.imageView_avatar);
        mImageViewAvatar.setOnClickListener(this);

        GridView gridView = (GridView) view.findViewById(R.id.grid_view_questionnaire_label);
        mQuestionnaireLabelAdapter = new QuestionnaireLabelAdapter(getActivity());
        gridView.setAdapter(mQuestionnaireLabelAdapter);
        gridView.setOnItemClickListener(getOnGridViewItemClickListener());

        // The sign-in view is kept in a field because checkIsSignIn restyles it; the invite button
        // needs only its click listener.
        mTextViewSignIn = (TextView) view.findViewById(R.id.btn_sign_in);
        mTextViewSignIn.setOnClickListener(this);
        view.findViewById(R.id.btn_invite_friend).setOnClickListener(this);

        mFrameLayoutBanner = (FrameLayout) view.findViewById(R.id.layout_banner);
    }

    private void setUserInfo() {
        // Both steps read the current user info, so calling this after a login shows the new
        // user's portrait and name.
        downloadPortrait(mImageViewAvatar);
        setUserNickName();
    }

    private OnGridViewItemClickListener getOnGridViewItemClickListener() {
        if (null == mOnGridViewItemClickListener) {
            mOnGridViewItemClickListener = new OnGridViewItemClickListener();
        }
        return mOnGridViewItemClickListener;
    }
    @Override
    public void onClick(View v) {
        // Score, name, avatar and sign-in clicks need a login and otherwise open MainActivity's
        // login dialog; the invite button starts its task with no login check.
        int clickId = v.getId();
        switch (clickId) {
            case R.id.textView_reward_balance:
                handleScoreClicked();
                break;
            case R.id.textView_nick_name:
            case R.id.imageView_avatar:
                handleOnUserNameClicked();
                break;
            case R.id.btn_sign_in:
                handleSignInClicked();
                break;

            case R.id.btn_invite_friend:
                startInviteFriendTask();
                break;
            default:
                break;
        }
    }

    /**
     * Logged-in users go to MainActivity's name-click handler and others see its login dialog; the
     * sign-in and score handlers below follow the same pattern.
     */
    private void handleOnUserNameClicked() {
        if (DaTiBaApplication.getUserInfo().isLogin()) {
            ((MainActivity) getActivity()).onMainPageFragmentUserNameClicked();
        } else {
            ((MainActivity) getActivity()).showLoginDialog();
        }
    }

    private void handleSignInClicked() {
        if (DaTiBaApplication.getUserInfo().isLogin()) {
            startSignInTask();
        } else {
            ((MainActivity) getActivity()).showLoginDialog();
        }
    }

    private void handleScoreClicked() {
        if (DaTiBaApplication.getUserInfo().isLogin()) {
            ((MainActivity) getActivity()).onMainPageFragmentScoreClicked();
        } else {
            ((MainActivity) getActivity()).showLoginDialog();
        }
    }

    private void downloadPortrait(ImageView avatar) {
        String imgName = DaTiBaApplication.getUserInfo().getImageName();
        // 下载用户头像
        if (!TextUtils.isEmpty(imgName) && !"null".equals(imgName)) {
            String url = SerUrlS.PIC_DOWNLOAD + imgName;
            RequestQueue requestQueue = DTBTaskEngine.getInstance().getVolleyRequestQueue();
            ImageLoader.ImageCache imageCache = DaTiBaApplication.getInstance().getAppBitmapCache();
            // A new ImageLoader is built per call but uses the engine's Volley queue and the app
            // bitmap cache, so every call shares one queue and one cache. The Volley listener puts
            // the default avatar in place while loading and again if the request fails.
            ImageLoader imageLoader = new ImageLoader(requestQueue, imageCache);
            ImageLoader.ImageListener imgListener = ImageLoader.getImageListener(avatar, R.drawable.default_user_avatar, R.drawable.default_user_avatar);
            imageLoader.get(url, imgListener);
        }
    }

    /**
     * Falls back from nickname to phone number to the not-logged-in text; e.g. with no nickname
     * but a phone number set, the phone number is shown.
     */
    private void setUserNickName() {
        String nickname = DaTiBaApplication.getUserInfo().getUserName();
        if (TextUtils.isEmpty(nickname)) {
            String phoneNum = DaTiBaApplication.getUserInfo().getMobilePhone();
            if (TextUtils.isEmpty(phoneNum)) {
                mTextViewUserName.setText(R.string.not_login);
            } else {
                mTextViewUserName.setText(phoneNum);
            }
        } else {
            mTextViewUserName.setText(nickname);
        }
    }

    /**
     * A pull-down runs the same refresh round as the first delayed load.
     */
    private class OnRefreshListener implements
            PullToRefreshBase.OnRefreshListener2<ScrollView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            startRefreshTask();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {

        }
    }

    /**
     * Scrolls back to the top on each task completion, then ends the spinner only when all four
     * refresh ids are -1. E.g. if the banner returns first, the score may still be pending and the
     * spinner stays; when the full list returns last, all four are -1 and refreshFinished runs.
     * Sign-in and invite ids are not counted, so they never hold the spinner open.
     */
    private void checkRefreshState() {
        mPullToRefreshScrollView.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
        if (-1 == mGetRewardBalanceTaskId && -1 == mGetBannerInfoTaskId
                && -1 == mGetJsonProjectTaskId && -1 == mGetRecommendProjectTaskId) {
            refreshFinished();
        }
    }

    private void refreshFinished() {
        mPullToRefreshScrollView.onRefreshComplete();
    }

    /**
     * The score is queried by mobile phone number; a call while a query is in flight only logs.
     */
    private void startGetRewardBalanceTask() {
        if (-1 == mGetRewardBalanceTaskId) {
            final String phoneNum = DaTiBaApplication.getUserInfo().getMobilePhone();
            mGetRewardBalanceTaskId = DTBTaskEngine.getInstance().doQueryScoreTask(phoneNum, getQueryScoreListener());
        } else {
            LogTracer.printLogLevelDebug(TAG, "GetRewardBalanceTask has already started!");
        }
    }

    private QueryScoreListener getQueryScoreListener() {
        if (null == mQueryScoreListener) {
            mQueryScoreListener = new QueryScoreListener();
        }
        return mQueryScoreListener;
    }

    private void startGetRecommendProjectTask() {
        if (-1 == mGetRecommendProjectTaskId) {
            // Recommended projects and the banner are both requested by user id.
            final String userId = DaTiBaApplication.getUserInfo().getUserId();
            mGetRecommendProjectTaskId
                    = DTBTaskEngine.getInstance().doGetRecommendProjectTask(userId, getGetRecommendProjectListener());
            LogTracer.printLogLevelDebug(TAG, "GetRecommendProject start!");
        } else {
            LogTracer.printLogLevelDebug(TAG, "GetRecommendProject has already started!");
        }
    }

    private GetRecommendProjectListener getGetRecommendProjectListener() {
        if (null == mGetRecommendProjectListener) {
            mGetRecommendProjectListener = new GetRecommendProjectListener();
        }
        return mGetRecommendProjectListener;
    }

    private void startGetBannerInfoTask() {
        if (-1 == mGetBannerInfoTaskId) {
            final String userId = DaTiBaApplication.getUserInfo().getUserId();
            mGetBannerInfoTaskId
                    = DTBTaskEngine.getInstance().doGetBannerInfoTask(userId, getGetBannerInfoListener());
            LogTracer.printLogLevelDebug(TAG, "GetBannerInfoTask start!");
        } else {
            LogTracer.printLogLevelDebug(TAG, "GetBannerInfoTask has already started!");
        }
    }

    private GetBannerInfoListener getGetBannerInfoListener() {
        if (null == mGetBannerInfoListener) {
            mGetBannerInfoListener = new GetBannerInfoListener();
        }
        return mGetBannerInfoListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests still running are cancelled, so their callbacks don't reach a detached
        // fragment. cancelTask ignores the ids of tasks that are not running (-1).
        DTBTaskEngine.getInstance().cancelTask(mGetRewardBalanceTaskId);
        DTBTaskEngine.getInstance().cancelTask(mGetRecommendProjectTaskId);
        DTBTaskEngine.getInstance().cancelTask(mGetJsonProjectTaskId);
        DTBTaskEngine.getInstance().cancelTask(mGetBannerInfoTaskId);
        DTBTaskEngine.getInstance().cancelTask(mInviteFriendTaskId);
        DTBTaskEngine.getInstance().cancelTask(mSignInTaskId);
    }

    /**
     * On success the balance string goes into the user info and the score view; on error both get
     * "0". Both paths free the id and let checkRefreshState decide whether the spinner stops.
     */
    private class QueryScoreListener implements DTBEngineListener {
        @Override
        public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "QueryScoreListener onDTBEngineSucceed");
            // The id is freed only inside this branch, which needs the score task type, a zero
            // code and a String payload.
            if (taskType == DTBTaskType.QUERY_SCORE_TASK && succeedCode == 0) {
                if (extraData instanceof String) {
                    final String balance = (String) extraData;
                    DaTiBaApplication.getUserInfo().setRewardBalance(balance);
                    mTextViewScore.setText(balance);
                    mGetRewardBalanceTaskId = -1;
                    checkRefreshState();
                }
            }
        }

        @Override
        public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
            LogTracer.printLogLevelDebug(TAG, "QueryScoreListener onDTBEngineError");
            // 停止刷新
            mGetRewardBalanceTaskId = -1;
            checkRefreshState();
            DaTiBaApplication.getUserInfo().setRewardBalance("0");
            mTextViewScore.setText("0");
        }

        @Override
        public void onDTBEngineInProgress(int taskType, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "QueryScoreListener onDTBEngineInProgress");
        }
    }

    private class GetRecommendProjectListener implements DTBEngineListener {
        @Override
        public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "GetRecommendProjectListener onDTBEngineSucceed");

            if (taskType == DTBTaskType.GET_RECOMMEND_PROJECT_TASK && succeedCode == 0) {
                if (extraData instanceof List) {
                    final List<ProjectInfo> list = (List<ProjectInfo>) extraData;
                    mQuestionnaireListAdapter.clearData();
                    mQuestionnaireListAdapter.setProjectInfoList(list);
                    // The id is freed before the full-list task is chained, and checkRefreshState
                    // is not called here: the full-list id is set at once, so the spinner stays
                    // until that task ends.
                    mGetRecommendProjectTaskId = -1;
                    startGetJsonProjectTask(); // 获取所有的问卷列表
                }
            }
        }

        @Override
        public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
            LogTracer.printLogLevelDebug(TAG, "GetRecommendProjectListener onDTBEngineError");
            // On error the full-list task is not chained, so the label grid keeps its earlier
            // labels while the recommended list is emptied and a toast asks the user to check the
            // network.
            mGetRecommendProjectTaskId = -1;
            checkRefreshState();
            mQuestionnaireListAdapter.clearData();

            SystemInfo.Toast(getActivity(),"获取推荐问卷失败, 请检查网络");
        }

        @Override
        public void onDTBEngineInProgress(int taskType, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "GetRecommendProjectListener onDTBEngineInProgress");
        }
    }

    private class GetBannerInfoListener implements DTBEngineListener {
        @Override
        public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "GetBannerInfoListener onDTBEngineSucceed");

            if (taskType == DTBTaskType.GET_BANNER_INFO_TASK && succeedCode == 0) {
                if (extraData instanceof List) {
                    final List<BannerInfoBean> list = (List<BannerInfoBean>) extraData;
                    // Old banner views are removed before a new BannerHelper fills the frame, so
                    // repeated refreshes don't pile banners into the same layout.
                    mFrameLayoutBanner.removeAllViews();
                    BannerHelper helper = new BannerHelper(getActivity(), mFrameLayoutBanner);
                    helper.setBannerInfoList(list);
                    mGetBannerInfoTaskId = -1;
                    checkRefreshState();
                }
            }
        }

        @Override
        public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
            LogTracer.printLogLevelDebug(TAG, "GetBannerInfoListener onDTBEngineError");
            mGetBannerInfoTaskId = -1;
            // Error code 3 maps to the network-failure string; any other code shows the server
            // message when there is one and nothing when it is empty. The id is freed first either
            // way.
            if (3 == errorCode) {
                SystemInfo.Toast(getActivity(), R.string.network_connect_failed);
            } else if (!TextUtils.isEmpty(errorMsg)) {
                SystemInfo.Toast(getActivity(), errorMsg);
            }
            checkRefreshState();
        }

        @Override
        public void onDTBEngineInProgress(int taskType, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "GetBannerInfoListener onDTBEngineInProgress");
        }
    }

    // 启动签到任务
    private void startSignInTask() {
        if (-1 == mSignInTaskId) {
            String userId = DaTiBaApplication.getUserInfo().getUserId();
            // Sign-in is sent by user id and is reached only through handleSignInClicked, which
            // requires a login.
            mSignInTaskId = DTBTaskEngine.getInstance().doSingInTask(userId, getSignInListener());
            LogTracer.printLogLevelDebug(TAG, "SignInTask start!");
        } else {
            LogTracer.printLogLevelDebug(TAG, "SignInTask has already started!");
        }
    }

    private SignInListener getSignInListener() {
        if (null == mSignInListener) {
            mSignInListener = new SignInListener();
        }
        return mSignInListener;
    }

    // 签到监听器
    private class SignInListener implements DTBEngineListener {
        @Override
        public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "SignInListener, onDTBEngineSucceed");

            // Success stores userId + today's date string and re-runs checkIsSignIn, which then
            // matches that key and switches the button to its signed-in look. E.g. user u1 on day
            // D stores "u1D"; on the next day the key differs and the button is active again.
            if (taskType == DTBTaskType.SIGN_IN_TASK && succeedCode == 0) {
                mSignInTaskId = -1;
                SystemInfo.Toast(getActivity(), R.string.toast_sign_in_success);
                final String strDate = CommonUtils.getToadyDate();
                String uid = DaTiBaApplication.getUserInfo().getUserId();
                AppSettingManager.saveSignInDate(getActivity(), uid + strDate);
                checkIsSignIn();
            }
        }

        @Override
        public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
            LogTracer.printLogLevelDebug(TAG, "SignInListener, onDTBEngineError");
            // Errors of other task types are ignored and leave the id as it is.
            if (taskType == DTBTaskType.SIGN_IN_TASK) {
                mSignInTaskId = -1;
                if (3 == errorCode) {
                    SystemInfo.Toast(getActivity(), R.string.network_connect_failed);
                } else if (DTBTaskResult.ALREADY_SIGNED == errorCode) {
                    // 今天已签到过
                    final String strDate = CommonUtils.getToadyDate();
                    String uid = DaTiBaApplication.getUserInfo().getUserId();
                    AppSettingManager.saveSignInDate(getActivity(), uid + strDate);
                    checkIsSignIn();
                    SystemInfo.Toast(getActivity(), errorMsg);
                } else if (!TextUtils.isEmpty(errorMsg)) {
                    SystemInfo.Toast(getActivity(), errorMsg);
                }
            }
        }

        @Override
        public void onDTBEngineInProgress(int taskType, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "SignInListener, onDTBEngineInProgress");
        }
    }

    // 启动邀请好友任务
    private void startInviteFriendTask() {
        if (-1 == mInviteFriendTaskId) {
            // The progress dialog appears at once, while the task starts 500 ms later from a
            // posted runnable, and the id is only assigned then.
            mProgressDialog = DialogManager.showProgressDialog(getActivity(), R.string.dialog_progress_get_invite_friend_url);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String userId = DaTiBaApplication.getUserInfo().getUserId();
                    mInviteFriendTaskId = DTBTaskEngine.getInstance().doInviteFriendTask(userId, getInviteFriendListener());
                    LogTracer.printLogLevelDebug(TAG, "InviteFriendTask start!");
                }
            }, 500);

        } else {
            LogTracer.printLogLevelDebug(TAG, "InviteFriendTask has already started!");
        }
    }

    private InviteFriendListener getInviteFriendListener() {
        if (null == mInviteFriendListener) {
            mInviteFriendListener = new InviteFriendListener();
        }
        return mInviteFriendListener;
    }

    // 获取邀请好友监听器
    private class InviteFriendListener implements DTBEngineListener {
        @Override
        public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "InviteFriendListener, onDTBEngineSucceed");

            if (taskType == DTBTaskType.INVITE_FRIEND_TASK && succeedCode == 0) {
                mInviteFriendTaskId = -1;
                if (extraData instanceof String) {
                    String url = (String) extraData;
                    // The server returns a path that is appended to SerUrlS.SERVER_URL5 to form
                    // the page opened in InviteFriendActivity; the dialog is closed before that
                    // activity starts.
                    url = SerUrlS.SERVER_URL5 + url;
                    dismissDialog();
                    Intent intent = InviteFriendActivity.getUrlIntent(getActivity(), url);
                    startActivity(intent);
                }
            }
        }

        @Override
        public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
            LogTracer.printLogLevelDebug(TAG, "InviteFriendListener, onDTBEngineError");
            if (taskType == DTBTaskType.INVITE_FRIEND_TASK) {
                mInviteFriendTaskId = -1;
                dismissDialog();
                // Code 3 gives the network-failure toast, code 2 shows the server message when it
                // is not empty, and other codes only close the dialog.
                if (3 == errorCode) {
                    SystemInfo.Toast(getActivity(), R.string.network_connect_failed);
                } else if (2 == errorCode) {
                      if(!TextUtils.isEmpty(errorMsg)) {
                          SystemInfo.Toast(getActivity(),errorMsg);
                      }
                }
            }
        }

        @Override
        public void onDTBEngineInProgress(int taskType, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "InviteFriendListener, onDTBEngineInProgress");
        }
    }

    /**
     * Nulling the field turns a repeated call into a no-op, so both listener paths may call this
     * without checking.
     */
    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private class OnGridViewItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogTracer.printLogLevelDebug(TAG, "OnGridViewItemClickListener");
            Intent intent;
            String projectName = mQuestionnaireLabelAdapter.getItem(position).getProjectName();
            // The "all" label that getLabelList appends opens the category page with the full
            // project list and every label; any other label opens the questionnaire page with the
            // full list and that label's name. The casts hold because both lists are built as
            // ArrayList.
            if (getString(R.string.label_main_page_all_activity).equals(projectName)) {
                intent = ProjectCategoryAllActivity.newInstance(getActivity(), (ArrayList<ProjectInfo>) mAllJsonProjectList, (ArrayList<QuestionnaireLabelInfo>) mLabelInfoList);
            } else {
                intent = QuestionnaireActivity.newInstance(getActivity(), (ArrayList<ProjectInfo>) mAllJsonProjectList, projectName);
            }
            startActivity(intent);
        }
    }

    private OnNewQuestionnaireClickListener getOnQuestionnaireItemClickListener() {
        if (null == mOnNewQuestionnaireClickListener) {
            mOnNewQuestionnaireClickListener = new OnNewQuestionnaireClickListener(getActivity());
        }
        return mOnNewQuestionnaireClickListener;
    }

    private GetJsonProjectListener getGetJsonProjectListener() {
        if (null == mGetJsonProjectListener) {
            mGetJsonProjectListener = new GetJsonProjectListener();
        }
        return mGetJsonProjectListener;
    }

    // 获取所有的问卷列表
    private void startGetJsonProjectTask() {
        // Starts only while no full-list task is in flight and always asks for page 1.
        if (-1 == mGetJsonProjectTaskId) {
            final Context ctx = getActivity();
            String userType = DaTiBaApplication.getUserInfo().getUserType();
            String userId;
            userId = DaTiBaApplication.getUserInfo().getUserId();
            // With no user id the device IMEI is sent as the user id and the user type is set to
            // "6".
            if (TextUtils.isEmpty(userId)) {
                // 未登录时以IMEI作为用户标识
                userId = CommonUtils.getImei(getActivity());
                userType = "6";
            }
            final int requestPageNo = 1;
            mGetJsonProjectTaskId = DTBTaskEngine.getInstance().doGetJsonProject(ctx, userId, requestPageNo, userType, getGetJsonProjectListener());
            LogTracer.printLogLevelDebug(TAG, "GetJsonProject Task Started!");
            // Start events go to both analytics helpers; the listener pairs them with a success or
            // failure event and an end event.
            MATrackHelper.onGetJsonProjectListStart(getActivity());
            BaiduDataStatisticsHelper.getInstance(getActivity()).onGetJsonProjectListStart(getActivity());
        }
    }

    private class GetJsonProjectListener implements DTBEngineListener {

        @Override
        public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "GetJsonProjectListener onDTBEngineSucceed");
            if (taskType == DTBTaskType.GET_JSON_PROJECT &&
                    succeedCode == 0) {
                // The id is freed before the payload check, so even a success without a List
                // counts as finished for checkRefreshState; a List payload becomes the full
                // project list and is grouped into labels.
                mGetJsonProjectTaskId = -1;
                if (extraData instanceof List) {
                    mAllJsonProjectList = (ArrayList<ProjectInfo>) extraData;
                    getLabelList(mAllJsonProjectList);
                }
                checkRefreshState();
                MATrackHelper.onGetJsonProjectListSuccess(getActivity());
                BaiduDataStatisticsHelper.getInstance(getActivity()).onGetJsonProjectListSuccess(getActivity());

                MATrackHelper.onGetJsonProjectListEnd(getActivity());
                BaiduDataStatisticsHelper.getInstance(getActivity()).onGetJsonProjectListEnd(getActivity());
            }
        }

        @Override
        public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
            LogTracer.printLogLevelDebug(TAG, "GetJsonProjectListener onDTBEngineError");
            if (taskType == DTBTaskType.GET_JSON_PROJECT) {
                // On error the id is freed and the spinner checked; the full list and labels keep
                // their earlier values, and failure and end events are sent.
                mGetJsonProjectTaskId = -1;
                checkRefreshState();
                MATrackHelper.onGetJsonProjectListFailed(getActivity());
                BaiduDataStatisticsHelper.getInstance(getActivity()).onGetJsonProjectListFailed(getActivity());

                MATrackHelper.onGetJsonProjectListEnd(getActivity());
                BaiduDataStatisticsHelper.getInstance(getActivity()).onGetJsonProjectListEnd(getActivity());
            }
        }

        @Override
        public void onDTBEngineInProgress(int taskType, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "GetJsonProjectListener onDTBEngineInProgress");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                resetUserMessage();
                break;
            default:
                break;
        }
    }

    /**
     * 重置用户信息并刷新页面
     */
    public void resetUserMessage() {
        // Public, so it can be called from outside as well as on the login result; it resets the
        // portrait, shows the spinner and refreshes at once, without loadViewData's delay, then
        // restarts the network monitor.
        mImageViewAvatar.setImageResource(R.drawable.default_user_avatar);
        mPullToRefreshScrollView.setRefreshing();
        startRefreshTask();
        startDataCollectMonitor();
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // Launch-end analytics are sent on every resume.
        MATrackHelper.onLaunchEnd(activity);
        BaiduDataStatisticsHelper.getInstance(activity).onLaunchEnd(activity);
        boolean currentLoginState = DaTiBaApplication.getUserInfo().isLogin();
        // E.g. a login finished in another screen turns false into true here, so one delayed
        // refresh runs and the stored state is updated, keeping the next resume from repeating it.
        if (mLastLoginState != currentLoginState) {
            loadViewData();
            mLastLoginState = currentLoginState;
        }
    }

    // 获取标签列表
    private void getLabelList(List<ProjectInfo> list) {
        // Builds one label per distinct category in first-seen order. Projects without a category
        // fall under the no-category label with an empty icon url, and the "other" category is
        // held back and appended last with the url of its first project. E.g. categories A, A,
        // other, empty, B give A, no-category, B, other.
        mLabelInfoList = new ArrayList<QuestionnaireLabelInfo>();
        String strOtherKey = getString(R.string.project_category_other);
        QuestionnaireLabelInfo infoOther = null;
        for(ProjectInfo info:list) {
            QuestionnaireLabelInfo qli;
            String prCategory = info.getPr_Category();
            String prCategoryUrl = info.getPr_CategoryUrl();
            if(TextUtils.isEmpty(prCategory)) {
                prCategory = getString(R.string.no_category_questionnaire);
                prCategoryUrl = "";
            }
            // continue skips the duplicate check, so "other" never enters mid-list; only its first
            // project creates the held-back label.
            if (strOtherKey.equals(prCategory)) {
                if(null == infoOther) {
                    infoOther = new QuestionnaireLabelInfo(prCategory, prCategoryUrl);
                }
                continue;
            }
            // Later projects of a known category add nothing, so each label keeps the url of its
            // first project.
            if(!isLabelExist(mLabelInfoList, prCategory)) {
                qli = new QuestionnaireLabelInfo(prCategory, prCategoryUrl);
                mLabelInfoList.add(qli);
            }
        }
        if(null != infoOther) {
            mLabelInfoList.add(infoOther);
        }
        final int listSize = mLabelInfoList.size();
        LogTracer.printLogLevelDebug(TAG, "mLabelInfoList.size = " + listSize);
        // More than 8 labels are cut to the first 7 plus an "all" label with no url, so the grid
        // shows at most 8 cells; e.g. 10 labels show 7 and "all", while exactly 8 show all 8 with
        // no "all" cell. "Other", appended last, is always among those cut, and mLabelInfoList
        // keeps every label for the category page.
        if(listSize > 8) {
            List<QuestionnaireLabelInfo> shortInfoList = new ArrayList<QuestionnaireLabelInfo>();
            for(QuestionnaireLabelInfo info:mLabelInfoList) {
                shortInfoList.add(info);
                if(shortInfoList.size() >= 7) {
                    break;
                }
            }
            QuestionnaireLabelInfo qli;
            String prCategory = getString(R.string.label_main_page_all_activity);
            String prCategoryUrl = "";
            qli = new QuestionnaireLabelInfo(prCategory, prCategoryUrl);
            shortInfoList.add(qli);
            mQuestionnaireLabelAdapter.setLabelList(shortInfoList);
        } else {
            mQuestionnaireLabelAdapter.setLabelList(mLabelInfoList);
        }
    }

    /**
     * 判断标签列表中是否存在此标签
     *
     * @param infoList  标签列表
     * @param labelName 标签名
     * @return 是否存在
     */
    private boolean isLabelExist(List<QuestionnaireLabelInfo> infoList, String labelName) {
        // Linear scan that stops at the first equal name; an empty list yields false.
        boolean exists = false;
        for (QuestionnaireLabelInfo qli : infoList) {
            if (qli.getProjectName().equals(labelName)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    // 检查今天是否已签到
    private void checkIsSignIn() {
        // The key has the same shape that SignInListener saves, current user id followed by
        // today's date string, so a record from another user or an earlier day never matches.
        String strDate = DaTiBaApplication.getUserInfo().getUserId() + CommonUtils.getToadyDate();
        String lastSignInDate = AppSettingManager.readSignInDate(getActivity());
        if (strDate.equals(lastSignInDate)) {
            // Signed in: the button stops taking clicks and gets the pressed look; otherwise it is
            // made clickable again with the selector drawables, so the method can switch either
            // way, e.g. once the day changes.
            mTextViewSignIn.setClickable(false);

            mTextViewSignIn.setBackgroundResource(R.drawable.btn_background_main_page_blue_frame_pressed);
            mTextViewSignIn.setText(R.string.button_signed_in);
            mTextViewSignIn.setTextColor(getResources().getColor(R.color.main_page_sign_in_pressed));
            Drawable drawable = getResources().getDrawable(R.drawable.icon_sign_in_pressed);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; left at their default empty bounds the icon would not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTextViewSignIn.setCompoundDrawables(drawable, null, null, null);
        } else {
            mTextViewSignIn.setClickable(true);
            mTextViewSignIn.setText(R.string.button_sign_in);
            mTextViewSignIn.setBackgroundResource(R.drawable.btn_background_sign_in_selector);
            mTextViewSignIn.setTextColor(getResources().getColor(R.color.fragment_main_nick_name_text));
            Drawable drawable = getResources().getDrawable(R.drawable.btn_sign_in_selector);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTextViewSignIn.setCompoundDrawables(drawable, null, null, null);
        }
    }
}
