/*
 * Backs an income or expenditure history list of RewardDetailInfo rows, each showing a date, a
 * signed score and a title. The caller picks the mode with setRewardType and adds rows with
 * addItemList. For income, getView prefixes "+" and colours the score by size through
 * getColorByValue; for expenditure it prefixes "-" and uses one fixed colour. The type must be set
 * before rows are drawn, because getView reads it for every row.
 */
package com.cmcc.datiba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.datiba.bean.RewardDetailInfo;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分收入支出界面数据适配器
 *
 */
public class RewardAdapter extends BaseAdapter {
	/**
	 * Owned by the adapter; rows are only ever appended, so repeated addItemList calls accumulate
	 * pages until clearDataList is called.
	 */
	private List<RewardDetailInfo> mRewardList = new ArrayList<>();
	private Context mContext;
	
	//收入类型
	public static final String TYPE_INCOME = "0";
	//支出类型
	public static final String TYPE_EXPENDITURE = "1";
	private String mRewardType;

	public RewardAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * 设置积分类型
	 * 
	 * @param type
	 */
	public void setRewardType(String type) {
		mRewardType = type;
	}
	
	/**
	 * 获取当前积分类型
	 * 
	 * @return
	 */
	public String getRewardType() {
		return mRewardType;
	}
	
	/**
	 * 添加奖励信息列表
	 * 
	 * @param list
	 */
	public void addItemList(List<RewardDetailInfo> list) {
		// A null list throws here; an empty one only triggers a redraw.
		for (RewardDetailInfo bean : list) {
			addItem(bean);
		}
		
		// Sends one notification after the whole batch rather than one per item.
		notifyDataSetChanged();
	}
	
	/**
	 * 添加 单条奖励信息
	 * 
	 * @param bean
	 */
	private void addItem(RewardDetailInfo bean) {
		mRewardList.add(bean);
	}
	
	/**
	 * 清除数据
	 */
	public void clearDataList() {
		// This does not request a redraw, so call addItemList or notifyDataSetChanged afterwards
		// so the view matches the emptied list.
		mRewardList.clear();
	}

	@Override
	public int getCount() {
		return mRewardList.size();
	}

	@Override
	public Object getItem(int position) {
		return mRewardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_reward_detail_income_expenditure, null);
			holder.tvDetail = (TextView) convertView.findViewById(R.id.textView_reward_detail);
			holder.tvValue = (TextView) convertView.findViewById(R.id.textView_reward_change_value);
			holder.tvDate = (TextView) convertView.findViewById(R.id.textView_reward_time);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		RewardDetailInfo bean = mRewardList.get(position);
		holder.tvDate.setText(bean.getDate());
		// For a type matching neither constant, null included, the value view keeps whatever text
		// and colour the layout or the recycled row already had.
		if (TYPE_INCOME.equals(mRewardType)) {
			String value = bean.getScore();
			//增加标记
			holder.tvValue.setText("+" + value);
			//差异化颜色处理
			int color = getColorByValue(value);
			// getColorByValue returns a colour resource id, which is resolved here to the actual
			// colour; e.g. a score of "350" shows "+350" in the middle colour.
			holder.tvValue.setTextColor(mContext.getResources().getColor(color));
		} else if (TYPE_EXPENDITURE.equals(mRewardType)) {
			//增加标记
			holder.tvValue.setText("-" + bean.getScore());
			holder.tvValue.setTextColor(mContext.getResources().getColor(R.color.list_view_item_reward_expenditure_value));
		}
		holder.tvDetail.setText(bean.getPagerTitle());
		
		return convertView;
	}

	/**
	 * 根据积分值设置颜色
	 * 
	 * @param value
	 * @return
	 */
	private int getColorByValue(String value) {
		// Bands: below 200, including zero and negatives, is low; 200 to 999 is middle; 1000 and
		// up is high. A non-numeric score is logged and stays low.
		int color = R.color.list_view_item_reward_income_value_low;
		try {
			int valueInt = Integer.parseInt(value);
			if (valueInt >= 200 && valueInt < 1000) {
				color = R.color.list_view_item_reward_income_value_middle;
			} else if (valueInt >= 1000) {
				color = R.color.list_view_item_reward_income_value_high;
			}
		} catch (Exception e) {
			LogTracer.printException(e);
		}
		
		return color;
	}
	
	/**
	 * 持有View的优化策略
	 * 
	 *
	 */
	class ViewHolder {
		TextView tvDetail;
		TextView tvValue;
		TextView tvDate;
	}
}
