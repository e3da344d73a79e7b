/*
 * Fills a list with inbox messages, one row per InboxMessageBean showing its title, content and
 * send time. Rows are reused when possible: a new row is inflated only when the list offers none
 * to reuse. Its three TextViews are cached in a ViewHolder stored as the row's tag.
 */
package com.cmcc.datiba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.datiba.bean.InboxMessageBean;
import com.example.datiba.servey.R;

import java.util.List;

/**
 * 消息中心列表的适配器
 */
public class InboxMessageAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Kept as the reference passed in, so later changes to that list show up here after
	 * notifyDataSetChanged.
	 */
	private List<InboxMessageBean> mMessageList;

	public InboxMessageAdapter(Context context, List<InboxMessageBean> list) {
		mContext = context;
		mMessageList = list;
	}

	@Override
	public int getCount() {
		return mMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item_inbox_message, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.textView_message_title);
			holder.tvContent = (TextView) convertView.findViewById(R.id.textView_message_content);
			holder.tvTime = (TextView) convertView.findViewById(R.id.textView_message_time);
			convertView.setTag(holder);
		} else {
			// A reused row already carries the ViewHolder that was attached when it was inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		InboxMessageBean bean = mMessageList.get(position);
		holder.tvTitle.setText(bean.getTitle());
		holder.tvContent.setText(bean.getContent());
		holder.tvTime.setText(bean.getSendTime());
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvContent;
		TextView tvTime;
	}
}
