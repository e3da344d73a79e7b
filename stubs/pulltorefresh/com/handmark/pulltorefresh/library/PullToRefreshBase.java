/*
 * Pull-to-refresh stand-in (the handmark library is served by no registry): a vertical layout with
 * a header line over the refreshable view. Pulling down while the view is scrolled to its top, or
 * setRefreshing(), shows the header and calls the listener's onPullDownToRefresh;
 * onRefreshComplete() hides the header again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_DISTANCE = 80;

    private final T mRefreshableView;
    private final TextView mHeader;
    private OnRefreshListener2<T> mOnRefreshListener;
    private boolean mRefreshing;
    private float mDownY = -1;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeader = new TextView(context);
        mHeader.setText("正在刷新…");
        mHeader.setPadding(0, 16, 0, 16);
        mHeader.setGravity(android.view.Gravity.CENTER);
        mHeader.setVisibility(View.GONE);
        mRefreshableView = createRefreshableView(context, attrs);
        addHeader(mHeader);
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Where the header line goes: above the view, or inside it (a list's header row). */
    protected void addHeader(View header) {
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Whether the refreshable view shows its first line, so that a pull down means refresh. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
    }

    public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public final void setRefreshing() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        mHeader.setVisibility(View.VISIBLE);
        post(new Runnable() {
            @Override
            public void run() {
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onPullDownToRefresh(PullToRefreshBase.this);
                }
            }
        });
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = isReadyForPull() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownY >= 0 && event.getY() - mDownY > PULL_DISTANCE) {
                    mDownY = -1;
                    setRefreshing();
                }
                break;
            default:
                mDownY = -1;
                break;
        }
        return false;
    }

    /** Children declared inside the layout go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup && child != mHeader && child != mRefreshableView) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }
}
