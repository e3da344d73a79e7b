/*
 * Shows a growing list of history strings, one text row per entry, in the order they were added.
 * addItem appends and refreshes at once. Rows are recycled through a ViewHolder stored in the
 * view's tag.
 */
package com.cmcc.datiba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.datiba.servey.R;

import java.util.ArrayList;
import java.util.List;

public class OTSTestHistoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mHistoryList;

    public OTSTestHistoryAdapter(Context ctx) {
        mContext = ctx;
        mHistoryList = new ArrayList<String>();
    }

    /**
     * Accepts null and duplicates without checks, and each call triggers a full list refresh.
     */
    public void addItem(String str) {
        mHistoryList.add(str);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mHistoryList.size();
    }

    @Override
    public String getItem(int index) {
        return mHistoryList.get(index);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_ots_test_history, null);
            holder.mTvContent = (TextView) convertView.findViewById(R.id.text_view_project_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String content = mHistoryList.get(position);

        // Concatenating with an empty string turns a null entry into the text "null" instead of
        // passing null to setText.
        holder.mTvContent.setText(content + "");
        return convertView;
    }

    private static class ViewHolder {
        TextView mTvContent;
    }

}
