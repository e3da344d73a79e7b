/*
 * Draws a 90-degree arc that moves forward 10 degrees every 30 ms while running. That makes a full
 * turn every 36 frames, about 1.08 s.
 */
package com.cmcc.datiba.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 转圈的等待动画：startAnim后一段圆弧持续旋转，stopAnim停止
 */
public class CircleProgress extends View {
	private static final int SWEEP_ANGLE = 90;
	private static final int STEP_ANGLE = 10;
	private static final long FRAME_DELAY = 30;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mStartAngle;
	private boolean mRunning;

	/**
	 * Each frame moves the arc and reposts itself only while mRunning is set; stopAnim both clears
	 * the flag and removes any queued frame.
	 */
	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			mStartAngle = (mStartAngle + STEP_ANGLE) % 360;
			invalidate();
			if (mRunning) {
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(8);
		mPaint.setColor(0xFF2D8CF0);
	}

	/**
	 * The mRunning check keeps a second call from starting a second loop, which would double the
	 * speed.
	 */
	public void startAnim() {
		if (!mRunning) {
			mRunning = true;
			post(mFrame);
		}
	}

	public void stopAnim() {
		mRunning = false;
		removeCallbacks(mFrame);
	}

	/**
	 * Stopping here keeps the frame loop from reposting itself after the view has left the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		stopAnim();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is centred on the oval's edge, so insetting by the stroke width keeps the
		// whole stroke inside the view.
		float inset = mPaint.getStrokeWidth();
		mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(mOval, mStartAngle, SWEEP_ANGLE, false, mPaint);
	}
}
