/*
 * Binds a list of ProjectInfo rows to list item views. Each row shows the project name, an
 * end-time line and a reward figure on a background whose style depends on how large the reward
 * is. getView reuses recycled rows through ViewHolder, fills in the text, then passes the reward
 * string to setRewardLevel, which sets visibility and background. getResourceDrawable supplies
 * those drawables on newer platforms. The rows live in mProjectList, which setProjectInfoList
 * replaces and clearData empties, and each of those calls asks the list view to redraw.
 */
package com.cmcc.datiba.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmcc.datiba.bean.ProjectInfo;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 问卷数据适配器
 *
 */
public class QuestionnaireListAdapter extends BaseAdapter {
	/**
	 * 需要显示奖励的激励类型
	 */
	private static final String DISPLAY_REWARD = "2";
	protected Context mContext;
	/**
	 * Held by reference, not copied, so clearData empties the list the caller passed in as well;
	 * it must not be null because getCount calls size on it.
	 */
	protected List<ProjectInfo> mProjectList;


	public QuestionnaireListAdapter(Context context, List<ProjectInfo> projectInfoList) { 
		mContext = context;
		mProjectList = projectInfoList;
	}
	
	public QuestionnaireListAdapter(Context context) {
		// Starts with an empty, modifiable list so getCount returns 0 and clearData works before
		// any data is set.
		this(context, new ArrayList<ProjectInfo>());
	}
	
	/**
	 * 设置问卷数据
	 * 
	 * @param projectInfoList
	 */
	public void setProjectInfoList(List<ProjectInfo> projectInfoList) {
		mProjectList = projectInfoList;

		// Without this call the list view keeps drawing rows from the previous list.
		notifyDataSetChanged();
	}

	/**
	 * 清空数据
	 */
	public void clearData() {
		mProjectList.clear();

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mProjectList.size();
	}

	@Override
	public ProjectInfo getItem(int position) {
		return mProjectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so a row's id changes when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Rows are inflated only when there is no recycled view to reuse; the lookups below
			// run once per inflated row.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item_questionnaire, null);
			holder.txProjectName = (TextView) convertView.findViewById(R.id.text_view_project_name);
			holder.txProjectEndTime = (TextView) convertView.findViewById(R.id.text_view_project_end_time);
			holder.txProjectReward = (TextView) convertView.findViewById(R.id.text_view_project_reward);
			holder.pbSampleCountLeft = (ProgressBar) convertView.findViewById(R.id.progressBar_sample_count_left);
			holder.vRewardLevel = convertView.findViewById(R.id.linearLayout_reward_level);
			holder.vCanEarnScore = convertView.findViewById(R.id.textView_label_can_earn_score);
			
			// The holder is stored as the tag so recycled rows skip findViewById; the else branch
			// relies on every view from this adapter carrying it.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ProjectInfo bean = mProjectList.get(position);
		holder.txProjectName.setText(bean.getPr_Name());
		//问卷结束时间组合
		if (TextUtils.isEmpty(bean.getPr_EndTime()) || bean.getPr_EndTime().equals("null")) {
			// An empty end time, or the literal text "null", gets the no-end-time label instead of
			// a date line.
			holder.txProjectEndTime.setText(R.string.label_no_end_time);
		} else {
			// Otherwise the raw end time is appended to the prefix string as is, with no
			// reformatting.
			String endTime = mContext.getString(R.string.end_time) + bean.getPr_EndTime();
			holder.txProjectEndTime.setText(endTime);
		}
		
		// Only inspire type "2" shows the real reward; calling equals on the constant also copes
		// with a null type.
		if (DISPLAY_REWARD.equals(bean.getInspireWith())) {
			// setRewardLevel sets visibility and background in every branch, so a recycled row
			// that was hidden for a zero reward is shown again when rebound.
			String reward = bean.getInspireContent();
			holder.txProjectReward.setText(reward);
			
			//设置圆圈显示样式
			setRewardLevel(holder.vRewardLevel, holder.vCanEarnScore, holder.txProjectReward, reward);
		} else {
			// Any other type shows "0", which setRewardLevel maps to the zero style, hiding the
			// reward text and the label.
			holder.txProjectReward.setText("0");
			
			//设置圆圈显示样式
			setRewardLevel(holder.vRewardLevel, holder.vCanEarnScore, holder.txProjectReward, "0");
		}

		return convertView;
	}
	
	/**
	 * 设置积分等级，显示积分背景
	 * 
	 * @param vBackground
	 * @param viewLabel 可赚文字标签
	 * @param textViewReward
	 * @param reward
	 */
	protected void setRewardLevel(View vBackground, View viewLabel, TextView textViewReward, String reward) {
		// Reward bands: 1–499 low, 500–1000 middle, 1001–99999 high. Zero, negatives and values
		// above 99999 get the zero style. A non-numeric reward, such as "10分", is logged and
		// shown with the low style.
		try {
			int rewardNumber = Integer.parseInt(reward);
			// Example: "750" parses to 750, fails this test and lands in the middle band; "1000"
			// is still middle, and "1001" is high.
			if (rewardNumber > 0 && rewardNumber < 500) {
				viewLabel.setVisibility(View.VISIBLE);
				textViewReward.setVisibility(View.VISIBLE);
				// setBackground exists from API 16 onward; older versions are given the resource
				// id directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					Drawable drawableBackground = getResourceDrawable(R.drawable.reward_bg_low);
					vBackground.setBackground(drawableBackground);
				} else {
					vBackground.setBackgroundResource(R.drawable.reward_bg_low);
				}
			} else if (rewardNumber >= 500 && rewardNumber <= 1000) {
				viewLabel.setVisibility(View.VISIBLE);
				textViewReward.setVisibility(View.VISIBLE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					Drawable drawableBackground = getResourceDrawable(R.drawable.reward_bg_middle);
					vBackground.setBackground(drawableBackground);
				} else {
					vBackground.setBackgroundResource(R.drawable.reward_bg_middle);
				}
			} else if (rewardNumber > 1000 && rewardNumber <= 99999) {
				viewLabel.setVisibility(View.VISIBLE);
				textViewReward.setVisibility(View.VISIBLE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					Drawable drawableBackground = getResourceDrawable(R.drawable.reward_bg_high);
					vBackground.setBackground(drawableBackground);
				} else {
					vBackground.setBackgroundResource(R.drawable.reward_bg_high);
				}
			} else {
				// The label becomes INVISIBLE and keeps its space, while the reward text becomes
				// GONE and gives its space up.
				viewLabel.setVisibility(View.INVISIBLE);
				textViewReward.setVisibility(View.GONE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					Drawable drawableBackground = getResourceDrawable(R.drawable.reward_bg_low_zero);
					vBackground.setBackground(drawableBackground);
				} else {
					vBackground.setBackgroundResource(R.drawable.reward_bg_low_zero);
				}
			}
		} catch (Exception e) {
			// A parse failure, including a null reward, ends up here; this path sets the
			// background by resource id on every API level.
			LogTracer.printException(e);
			viewLabel.setVisibility(View.VISIBLE);
			textViewReward.setVisibility(View.VISIBLE);
			vBackground.setBackgroundResource(R.drawable.reward_bg_low);
		}
	}
	
	/**
	 * 获得自定义图片资源
	 * 
	 * @param resId
	 * @return
	 */
	private Drawable getResourceDrawable(int resId) {
		// ContextCompat resolves the drawable against the adapter's context on every API level.
		Drawable drawable = ContextCompat.getDrawable(mContext, resId);

		return drawable;
	}

	/**
	 * 持有View的优化策略
	 * 
	 *
	 */
	class ViewHolder {
		TextView txProjectName;
		TextView txProjectEndTime;
		TextView txProjectReward;
		ProgressBar pbSampleCountLeft;
		/**
		 * Receives the background style that setRewardLevel chooses.
		 */
		View vRewardLevel;//用来显示积分等级背景的界面
		View vCanEarnScore;//用来标示可赚到积分的标签
	}
}
