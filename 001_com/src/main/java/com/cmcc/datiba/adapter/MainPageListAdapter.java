/*
 * Drives the home page list. Positions 0, 1 and 2 are fixed header rows (user info, banner, label
 * grid), backed by three null placeholders in the inherited mProjectList; later positions are
 * project rows drawn by QuestionnaireListAdapter. setAllProjectList derives the label grid from
 * project categories, setBannerList feeds the shared BannerHelper, and setRewardBalance feeds the
 * user row; each one refreshes the list. Header clicks are forwarded to an
 * OnUserInfoClickListener, and label clicks open an activity with the full project list.
 */
package com.cmcc.datiba.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.activity.ProjectCategoryAllActivity;
import com.cmcc.datiba.activity.QuestionnaireActivity;
import com.cmcc.datiba.bean.BannerInfoBean;
import com.cmcc.datiba.bean.ProjectInfo;
import com.cmcc.datiba.bean.QuestionnaireLabelInfo;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.utils.BannerHelper;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.utils.SerUrlS;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 主页列表Adapter
 * 
 */
public class MainPageListAdapter extends QuestionnaireListAdapter implements View.OnClickListener {

	private static final String TAG = MainPageListAdapter.class.getSimpleName();

	private static final int TYPE_USER_INFO_VIEW = 0;
	private static final int TYPE_BANNER = 1;
	private static final int TYPE_PROJECT_CATEGORY_VIEW = 2;
	private static final int TYPE_RECOMMEND_PROJECT_VIEW = 3;
	private static final int TYPE_MAX_COUNT = 4;

	private BannerHelper mBannerHelper;
	private QuestionnaireLabelAdapter mQuestionnaireLabelAdapter;
	private List<QuestionnaireLabelInfo> mLabelInfoList;
	private OnUserInfoClickListener mOnUserInfoClickListener;
	private String mRewardBalance;
	private OnGridViewItemClickListener mOnGridViewItemClickListener;
	private List<ProjectInfo> mAllProjectList;

	/**
	 * The three nulls reserve positions 0 to 2 for the header rows, so real projects start at
	 * index 3. clearData restores them and must keep the same count.
	 */
	public MainPageListAdapter(Context ctx) {
		super(ctx);
		mProjectList.add(null);
		mProjectList.add(null);
		mProjectList.add(null);
		mQuestionnaireLabelAdapter = new QuestionnaireLabelAdapter(mContext);
	}

	public void setAllProjectList(List<ProjectInfo> list) {
		// A null or empty list is ignored, which leaves the previous labels and project list in
		// place.
		if (list == null || list.isEmpty()) {
			LogTracer.printLogLevelDebug(TAG, "setAllProjectList, list is null!");
			return;
		}
		// Stored by reference. The grid click listener casts it to ArrayList, so any other List
		// type would throw ClassCastException when a label is clicked.
		mAllProjectList = list;
		getLabelList(list);
		notifyDataSetChanged();
	}

	public void setOnUserInfoClickListener(OnUserInfoClickListener listener) {
		mOnUserInfoClickListener = listener;
	}

	public void setRewardBalance(String rewardBalance) {
		mRewardBalance = rewardBalance;
		notifyDataSetChanged();
	}

	public interface OnUserInfoClickListener {
		void onUserNameClicked();

		void onSignInClicked();

		void onInviteFriendClicked();

		void onRewardClicked();
	}

	/**
	 * 如果list不为空，添加Project到ListView
	 */
	public void addProjectList(List<ProjectInfo> list) {
		if (list == null || list.size() == 0) {
			LogTracer.printLogLevelDebug(TAG, "addProjectList, list is null!");
			return;
		}
		for (ProjectInfo info : list) {
			addProjectInfo(info);
		}
		notifyDataSetChanged();
	}

	private void addProjectInfo(ProjectInfo info) {
		if (info == null) {
			LogTracer.printLogLevelDebug(TAG, "addProjectInfo, info is null!");
		}
		mProjectList.add(info);
	}

	@Override
	public void clearData() {
		mProjectList.clear();
		mProjectList.add(null);
		mProjectList.add(null);
		mProjectList.add(null);
	}

	@Override
	public int getItemViewType(int position) {
		// Any position past 2 is a project row. getViewTypeCount returns 4 to match these four
		// values.
		int result = TYPE_RECOMMEND_PROJECT_VIEW;
		switch (position) {
		case 0:
			result = TYPE_USER_INFO_VIEW;
			break;
		case 1:
			result = TYPE_BANNER;
			break;
		case 2:
			result = TYPE_PROJECT_CATEGORY_VIEW;
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	private BannerHelper getBannerHelper() {
		// Built once and then reused, so the banner's root view and its state persist across
		// getView calls and setBannerList updates.
		if (mBannerHelper == null) {
			FrameLayout rootLayout = (FrameLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.view_banner, null);
			mBannerHelper = new BannerHelper(mContext, rootLayout);
		}
		return mBannerHelper;
	}

	public void setBannerList(List<BannerInfoBean> list) {
		if (list == null || list.isEmpty()) {
			LogTracer.printLogLevelDebug(TAG, "setBannerList, list is null!");
			return;
		}
		getBannerHelper().setBannerInfoList(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Header rows are inflated fresh each time instead of reusing convertView. Only project
		// rows pass convertView on to the parent adapter.
		switch (getItemViewType(position)) {
		case TYPE_USER_INFO_VIEW:
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_fragment_main_user_info, null);
			ImageView avatar = (ImageView) convertView.findViewById(R.id.imageView_avatar);
			downloadPortrait(avatar);
			avatar.setOnClickListener(this);
			TextView title = (TextView) convertView.findViewById(R.id.textView_nick_name);
			setUserNickName(title);
			title.setOnClickListener(this);
			TextView rewardBalance = (TextView) convertView.findViewById(R.id.textView_reward_balance);
			setRewardBalance(rewardBalance, mRewardBalance);
			View mButtonSignIn = convertView.findViewById(R.id.btn_sign_in);
			mButtonSignIn.setOnClickListener(this);
			convertView.findViewById(R.id.btn_invite_friend).setOnClickListener(this);
			break;
		case TYPE_BANNER:
			BannerHelper helper = getBannerHelper();
			convertView = helper.getRootView();
			break;
		case TYPE_PROJECT_CATEGORY_VIEW:
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_project_category, null);
			GridView gridView = (GridView) convertView.findViewById(R.id.grid_view_questionnaire_label);
			// Every inflated grid shares one label adapter and one click listener, so labels set
			// by getLabelList reach whichever grid is shown.
			gridView.setAdapter(mQuestionnaireLabelAdapter);
			gridView.setOnItemClickListener(getOnGridViewItemClickListener());
			break;
		case TYPE_RECOMMEND_PROJECT_VIEW:
			convertView = super.getView(position, convertView, parent);
			break;
		default:
			break;
		}
		return convertView;
	}

	private OnGridViewItemClickListener getOnGridViewItemClickListener() {
		if (mOnGridViewItemClickListener == null) {
			mOnGridViewItemClickListener = new OnGridViewItemClickListener();
		}
		return mOnGridViewItemClickListener;
	}

	private class OnGridViewItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LogTracer.printLogLevelDebug(TAG, "OnGridViewItemClickListener");
			// The position indexes the label adapter's list, which may be the shortened
			// eight-entry list. The mLabelInfoList passed below is the full list.
			String projectName = mQuestionnaireLabelAdapter.getItem(position).getProjectName();
			Intent intent;
			// The synthetic all label is recognized by its display text and opens the
			// all-categories screen. Any other label opens the questionnaire screen with its own
			// name.
			if (mContext.getString(R.string.label_main_page_all_activity).equals(projectName)) {
				intent = ProjectCategoryAllActivity.newInstance(mContext,
						(ArrayList<ProjectInfo>) mAllProjectList, (ArrayList<QuestionnaireLabelInfo>) mLabelInfoList);
			} else {
				intent = QuestionnaireActivity.newInstance(mContext, (ArrayList<ProjectInfo>) mAllProjectList,
						projectName);
			}
			mContext.startActivity(intent);
		}

	}

	@Override
	public void onClick(View v) {
		// The avatar and the nickname share one callback; the sign-in and invite buttons each have
		// their own.
		switch (v.getId()) {
		case R.id.imageView_avatar:
		case R.id.textView_nick_name:
			if (mOnUserInfoClickListener != null) {
				mOnUserInfoClickListener.onUserNameClicked();
			}
			break;
		case R.id.btn_sign_in:
			if (mOnUserInfoClickListener != null) {
				mOnUserInfoClickListener.onSignInClicked();
			}
			break;
		case R.id.btn_invite_friend:
			if (mOnUserInfoClickListener != null) {
				mOnUserInfoClickListener.onInviteFriendClicked();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 加载用户的头像
	 * 
	 * @param avatar
	 *            :用户头像显示的组件
	 */
	private void downloadPortrait(ImageView avatar) {
		String imgName = DaTiBaApplication.getUserInfo().getImageName();
		// The literal string "null" is treated like a missing image name, so no request is made
		// and the avatar view is left as inflated.
		if (TextUtils.isEmpty(imgName) || "null".equals(imgName)) {
			return;
		}
		String url = SerUrlS.PIC_DOWNLOAD + imgName;
		RequestQueue requestQueue = DTBTaskEngine.getInstance().getVolleyRequestQueue();
		ImageLoader.ImageCache imageCache = DaTiBaApplication.getInstance().getAppBitmapCache();
		// A new Volley ImageLoader is created on each call, but it shares the app-wide request
		// queue and bitmap cache. The default avatar shows while loading and on error.
		com.android.volley.toolbox.ImageLoader mImageLoader = new com.android.volley.toolbox.ImageLoader(
				requestQueue, imageCache);
		ImageLoader.ImageListener imgListener = com.android.volley.toolbox.ImageLoader.getImageListener(avatar,
				R.drawable.default_user_avatar, R.drawable.default_user_avatar);
		mImageLoader.get(url, imgListener);
	}

	private void setUserNickName(TextView textView) {
		// Falls back from the user name to the mobile phone to the not-logged-in string, taking
		// the first non-empty value.
		String nickname = DaTiBaApplication.getUserInfo().getUserName();
		if (TextUtils.isEmpty(nickname)) {
			String phoneNum = DaTiBaApplication.getUserInfo().getMobilePhone();
			if (TextUtils.isEmpty(phoneNum)) {
				textView.setText(R.string.not_login);
			} else {
				textView.setText(phoneNum);
			}
		} else {
			textView.setText(nickname);
		}
	}

	private void setRewardBalance(TextView textView, String balance) {
		// A null or empty balance, as before setRewardBalance is first called, is shown as 0.
		textView.setText(TextUtils.isEmpty(balance) ? "0" : balance);
	}

	/**
	 * 未分类的问卷以及标签超过8个时追加的汇总标签没有url，生成QuestionnaireLabelInfo时直接传入空字符串。
	 * "其他"标签始终放在列表最后。
	 */
	private void getLabelList(List<ProjectInfo> list) {
		// Builds a fresh label list on each call, with one label per distinct category name in
		// first-seen order. Example: categories A, empty, other, A, B give [A, no-category, B,
		// other].
		mLabelInfoList = new ArrayList<QuestionnaireLabelInfo>();
		String strOtherKey = mContext.getString(R.string.project_category_other);
		QuestionnaireLabelInfo infoOther = null;
		for (ProjectInfo info : list) {
			String prCategory = info.getPr_Category();
			String prCategoryUrl = info.getPr_CategoryUrl();
			if (TextUtils.isEmpty(prCategory)) {
				prCategory = mContext.getString(R.string.no_category_questionnaire);
				prCategoryUrl = "";
			}
			// Only the first project in the other category creates its label. That label is held
			// back so it can be appended last, after the loop.
			if (strOtherKey.equals(prCategory)) {
				if (infoOther == null) {
					infoOther = new QuestionnaireLabelInfo(prCategory, prCategoryUrl);
				}
			} else {
				if (!isLabelExist(mLabelInfoList, prCategory)) {
					QuestionnaireLabelInfo qli = new QuestionnaireLabelInfo(prCategory, prCategoryUrl);
					mLabelInfoList.add(qli);
				}
			}
		}
		if (infoOther != null) {
			mLabelInfoList.add(infoOther);
		}
		int listSize = mLabelInfoList.size();
		LogTracer.printLogLevelDebug(TAG, "mLabelInfoList.size = " + listSize);
		// The grid shows at most eight tiles. With ten labels the first seven are kept and the all
		// label becomes the eighth, so the other label, kept last, drops out of the grid. With
		// exactly eight labels all of them are shown and no all label appears.
		if (listSize > 8) {
			List<QuestionnaireLabelInfo> shortInfoList = new ArrayList<QuestionnaireLabelInfo>();
			for (QuestionnaireLabelInfo info : mLabelInfoList) {
				shortInfoList.add(info);
				if (shortInfoList.size() >= 7) {
					break;
				}
			}
			String prCategory = mContext.getString(R.string.label_main_page_all_activity);
			String prCategoryUrl = "";
			QuestionnaireLabelInfo qli = new QuestionnaireLabelInfo(prCategory, prCategoryUrl);
			shortInfoList.add(qli);
			mQuestionnaireLabelAdapter.setLabelList(shortInfoList);
		} else {
			mQuestionnaireLabelAdapter.setLabelList(mLabelInfoList);
		}
	}

	private boolean isLabelExist(List<QuestionnaireLabelInfo> infoList, String labelName) {
		boolean result = false;
		for (QuestionnaireLabelInfo qli : infoList) {
			if (qli.getProjectName().equals(labelName)) {
				result = true;
				break;
			}
		}
		return result;
	}
}
