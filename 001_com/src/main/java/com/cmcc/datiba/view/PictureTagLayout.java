/*
 * Turns taps on an image into tag positions and keeps each tag view tied to its data. onTouchEvent
 * records where a touch went down, and performClick reports that point, or the centre, to the
 * OnViewTouchedListener. addTagItem then places a PictureTagView at a given point. mTagMap links
 * each view to its TagImageInfo, so clicking a tag's remove cross drops the view, the map entry
 * and, when the context is a TagImageActivity, the activity's copy together.
 */
package com.cmcc.datiba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.cmcc.datiba.activity.TagImageActivity;
import com.cmcc.datiba.bean.TagImageInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片上的标签层：点按空白处通知OnViewTouchedListener（点按位置），addTagItem在该位置加一个PictureTagView；
 * 标签的删除叉确认后移除该标签，并从TagImageActivity的标签列表中删去。
 */
public class PictureTagLayout extends RelativeLayout implements PictureTagView.RemoveSelfListener {

    public interface OnViewTouchedListener {
        void onViewTouched(int x, int y);
    }

    private OnViewTouchedListener mOnViewTouchedListener;
    /**
     * Entries are added and removed together with their views, so the map holds exactly the tags
     * still on screen.
     */
    private final Map<PictureTagView, TagImageInfo> mTagMap = new HashMap<PictureTagView, TagImageInfo>();
    /**
     * -1 means no touch-down has been recorded since the last click.
     */
    private int mTouchX = -1;
    private int mTouchY = -1;

    public PictureTagLayout(Context context) {
        super(context);
        setClickable(true);
    }

    public PictureTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnViewTouchedListener(OnViewTouchedListener listener) {
        mOnViewTouchedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down position is kept, so a finger that moves before lifting still reports
        // where it first went down.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchX = (int) event.getX();
            mTouchY = (int) event.getY();
        }
        // The layout is clickable, so super detects the tap and calls performClick when the finger
        // lifts.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // A click with no touch before it (as from the keyboard) marks the centre.
        int x = mTouchX >= 0 ? mTouchX : getWidth() / 2;
        int y = mTouchY >= 0 ? mTouchY : getHeight() / 2;
        // Reset so that a later click with no touch does not reuse this position.
        mTouchX = -1;
        mTouchY = -1;
        if (mOnViewTouchedListener != null) {
            mOnViewTouchedListener.onViewTouched(x, y);
        }
        return true;
    }

    /**
     * 在(x, y)处加一个标签，左半边的标签向右展开，右半边的向左展开
     */
    public void addTagItem(int x, int y, TagImageInfo tagImageInfo) {
        // With a width of 600, x = 300 gives Left (300 <= 300) and x = 301 gives Right.
        PictureTagView.Direction direction = x <= getWidth() / 2 ? PictureTagView.Direction.Left
                : PictureTagView.Direction.Right;
        PictureTagView tagView = new PictureTagView(getContext(), direction);
        tagView.setDescriptionStr(tagImageInfo.getTagDescription());
        tagView.setPriorityLevel(tagImageInfo.getPriorityLevel());
        tagView.setDisplayType(tagImageInfo.getSelectedType());
        tagView.setRemoveSelfListener(this);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A right-facing tag ends at x: x = 500 with a tag width of 200 starts at 300, and max(0,
        // ...) keeps a wide tag from getting a negative margin.
        params.leftMargin = direction == PictureTagView.Direction.Left ? x
                : Math.max(0, x - PictureTagView.getViewWidth());
        // Centres the tag vertically on y, clamped at 0 for taps near the top.
        params.topMargin = Math.max(0, y - PictureTagView.getViewHeight() / 2);
        addView(tagView, params);
        mTagMap.put(tagView, tagImageInfo);
    }

    @Override
    public void onRemoveViewCrossClicked(PictureTagView pictureTagView) {
        removeView(pictureTagView);
        // remove returns null for a view that was not added through addTagItem, and then the
        // activity is not told.
        TagImageInfo info = mTagMap.remove(pictureTagView);
        // In any other host the info is only dropped from the map.
        if (info != null && getContext() instanceof TagImageActivity) {
            ((TagImageActivity) getContext()).removeTagImageInfo(info);
        }
    }
}
