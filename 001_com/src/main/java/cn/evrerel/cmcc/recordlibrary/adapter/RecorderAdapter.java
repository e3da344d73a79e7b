/*
 * Binds a list of Recorder entries to rows of list_view_item_recorder. Each row shows the rounded
 * length in seconds followed by a double quote, then the recognized text. The list is held by
 * reference, so setRecordList swaps it and the delete handler removes from it in place, and both
 * then call notifyDataSetChanged to redraw. setIsShowCross turns the delete cross on or off for
 * every row at once.
 */
package cn.evrerel.cmcc.recordlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evrerel.cmcc.recordlibrary.bean.Recorder;

import com.example.datiba.servey.R;

import java.io.File;
import java.util.List;

/**
 * 录音列表：每行显示时长、识别出的文字和播放图标（recorder_anim）；显示删除叉时可删除该条录音及其文件
 */
public class RecorderAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * May be null, and getCount then reports 0 rows, but getItem still needs a non-null list.
     */
    private List<Recorder> mRecordList;
    private boolean mIsShowCross = false;

    public RecorderAdapter(Context context, List<Recorder> recordList) {
        mInflater = LayoutInflater.from(context);
        mRecordList = recordList;
    }

    public void setIsShowCross(boolean isShowCross) {
        mIsShowCross = isShowCross;
        notifyDataSetChanged();
    }

    public void setRecordList(List<Recorder> recordList) {
        mRecordList = recordList;
        notifyDataSetChanged();
    }

    public List<Recorder> getRecordList() {
        return mRecordList;
    }

    @Override
    public int getCount() {
        return mRecordList == null ? 0 : mRecordList.size();
    }

    @Override
    public Recorder getItem(int position) {
        return mRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled and a convertView is reused as it is, so every view in it is reset
        // below, including the cross visibility and its listener.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_view_item_recorder, parent, false);
        }
        Recorder recorder = getItem(position);
        TextView length = (TextView) convertView.findViewById(R.id.recorder_time);
        // Math.round turns the float seconds into a whole number, e.g. 3.6 becomes 4 and shows as
        // 4".
        length.setText(Math.round(recorder.getTime()) + "\"");
        TextView text = (TextView) convertView.findViewById(R.id.recorder_text);
        text.setText(recorder.getVoiceText());
        View cross = convertView.findViewById(R.id.recorder_delete);
        cross.setVisibility(mIsShowCross ? View.VISIBLE : View.GONE);
        // A new listener is made on each bind and captures this row's position.
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the entry from the shared list also deletes its audio file from disk
                // before the rows are refreshed.
                Recorder removed = mRecordList.remove(position);
                new File(removed.getFilePath()).delete();
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
