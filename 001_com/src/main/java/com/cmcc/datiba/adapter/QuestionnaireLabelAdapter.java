/*
 * Shows questionnaire category labels in a grid, one cell per label, with the label's name as the
 * cell text. setLabelList replaces the whole list and refreshes the grid. Cells are reused when
 * offered, and their text view is looked up again on every bind.
 */
package com.cmcc.datiba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.datiba.bean.QuestionnaireLabelInfo;
import com.example.datiba.servey.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页问卷分类标签的适配器
 */
public class QuestionnaireLabelAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts empty, so the grid shows no cells before setLabelList; if a null list is passed in
	 * later, getCount throws.
	 */
	private List<QuestionnaireLabelInfo> mLabelList = new ArrayList<QuestionnaireLabelInfo>();

	public QuestionnaireLabelAdapter(Context context) {
		mContext = context;
	}

	public void setLabelList(List<QuestionnaireLabelInfo> list) {
		mLabelList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mLabelList.size();
	}

	/**
	 * The typed return type lets callers read the label without a cast.
	 */
	@Override
	public QuestionnaireLabelInfo getItem(int position) {
		return mLabelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_view_item_questionnaire_label, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.textView_label_name);
		textView.setText(getItem(position).getProjectName());
		return convertView;
	}
}
