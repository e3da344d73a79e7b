/*
 * Binds the questionnaires a user took part in, as ProjectInfo rows, to list item views showing
 * name, description and an answer-count line. getView reuses recycled rows through ViewHolder and
 * reads each row from mList. setProjectInfoList swaps that list by reference, and
 * clearProjectInfoList empties it in place.
 */
package com.cmcc.datiba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.datiba.bean.ProjectInfo;
import com.example.datiba.servey.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 参与的问卷数据适配器
 *
 */
public class QuestionnaireParticipantAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Shared with the caller by reference, so changes made on either side show up in the other.
	 */
	private List<ProjectInfo> mList;

	public QuestionnaireParticipantAdapter(Context context, List<ProjectInfo> projectInfoList) {
		mContext = context;
		mList = projectInfoList;
	}
	
	public QuestionnaireParticipantAdapter(Context context) {
		// Begins with an empty list so getCount returns 0 before any data arrives.
		this(context, new ArrayList<ProjectInfo>());
	}
	
	public void setProjectInfoList(List<ProjectInfo> projectInfoList) {
		mList = projectInfoList;
		notifyDataSetChanged();
	}
	
	/**
	 * 清空数据
	 */
	public void clearProjectInfoList() {
		// Clears in place but does not call notifyDataSetChanged, so the caller must ask for a
		// redraw, or call setProjectInfoList, before the list view reflects the change.
		if (mList != null) {
			mList.clear();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ProjectInfo getItem(int position) {
		return mList.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item_questionnaire_participant, null);
			holder.txProjectName = (TextView) convertView.findViewById(R.id.textView_project_name);
			holder.txProjectDescription = (TextView) convertView.findViewById(R.id.textView_description);
			holder.txSampleCount = (TextView) convertView.findViewById(R.id.textView_sample_count);
			
			// The tag holds the looked-up views so recycled rows skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ProjectInfo bean = mList.get(position);
		holder.txProjectName.setText(bean.getPr_Name());
		holder.txProjectDescription.setText(bean.getPr_Description());
		
		String labelSampleCount = mContext.getString(R.string.label_sample_count);
		// The label and the count are joined as plain text, e.g. the label followed by "35" for an
		// answer count of 35.
		holder.txSampleCount.setText(labelSampleCount + bean.getPr_AnswerCount());

		return convertView;
	}
	
	/**
	 * 持有View的优化策略
	 * 
	 *
	 */
	class ViewHolder {
		TextView txProjectName;
		TextView txProjectDescription;
		TextView txSampleCount;
	}
}
