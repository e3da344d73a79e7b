/*
 * Binds a list of AccessSampleInfo records to list rows. Each row shows the adapter's single
 * project name, plus the record's sample code and submit time. The row layout depends on which
 * activity the adapter's Context is. Rows are recycled through a ViewHolder stored in the view's
 * tag.
 */
package com.cmcc.datiba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.datiba.activity.TuiHuiSampleActivity;
import com.cmcc.datiba.activity.ZanCunSampleActivity;
import com.cmcc.datiba.bean.AccessSampleInfo;
import com.example.datiba.servey.R;

import java.util.List;

public class AccessSamplesAdapter extends BaseAdapter {

	/**
	 * The list is held by reference and not copied, so clearDataList empties the caller's list
	 * too; getCount and getView read it directly.
	 */
	private List<AccessSampleInfo> mAccessSampleInfoList;
	private Context mContext;
	private String mProjectName;

	public AccessSamplesAdapter(Context context, List<AccessSampleInfo> sampleList, String projectName) {
		mContext = context;
		mAccessSampleInfoList = sampleList;
		mProjectName = projectName;
	}

	/**
	 * Empties the list without calling notifyDataSetChanged, so the owner has to refresh the
	 * ListView itself.
	 */
	public void clearDataList() {
		if (mAccessSampleInfoList != null) {
			mAccessSampleInfoList.clear();
		}
	}

	@Override
	public int getCount() {
		return mAccessSampleInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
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
			// The layout is chosen only when a row is first inflated. mContext is set once in the
			// constructor, so recycled rows keep the same layout.
			if (mContext instanceof TuiHuiSampleActivity || mContext instanceof ZanCunSampleActivity) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item_sample_clickble, null);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item_sample_unclickble, null);
			}
			holder.access_samples_name = (TextView) convertView.findViewById(R.id.access_samples_name);
			holder.access_samples_num = (TextView) convertView.findViewById(R.id.access_samples_num);
			holder.access_samples_time = (TextView) convertView.findViewById(R.id.access_samples_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AccessSampleInfo bean = mAccessSampleInfoList.get(position);
		// Every row gets the same project name; only the sample code and the submit time change
		// per record.
		holder.access_samples_name.setText(mProjectName);
		holder.access_samples_num.setText("样本编号 : " + bean.getS_Code());
		holder.access_samples_time.setText("提交时间 : " + bean.getSendtime());
		return convertView;
	}

	class ViewHolder {
		TextView access_samples_time;
		TextView access_samples_num;
		TextView access_samples_name;
	}

}
