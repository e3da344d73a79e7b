/*
 * Builds a swipeable banner of remote images inside a given ViewGroup, with a row of dot
 * indicators underneath. setBannerInfoList turns each bean into a NetworkImageView that loads
 * through Volley and opens the bean's link in WebViewActivity when tapped, then gives the views to
 * a reused BannerAdapter. A Handler created with the helper moves the pager forward one page per
 * message and wraps to the first page after the last; AutoChangeTask posts those messages from a
 * Timer thread. Scroll callbacks keep mCurrentPagerIndex and the highlighted dot in step with the
 * visible page.
 */
package com.cmcc.datiba.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.activity.WebViewActivity;
import com.cmcc.datiba.adapter.BannerAdapter;
import com.cmcc.datiba.bean.BannerInfoBean;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 问答页面轮播面板处理类
 */
public class BannerHelper implements ViewPager.OnPageChangeListener{
	
	private final static String TAG = BannerHelper.class.getSimpleName();
	/**
	 * Message code for the page-advance message; only mHandler acts on it.
	 */
	private final static int IT_TIME_TO_CHANGE_PAGE = 9876; // 自动滑动的时间标识
	
	private Context mContext;
	private ViewPager mViewPager; // 轮播控件
	private LinearLayout mIndicatorContainer; // 下方指示器
	private Timer mTimer;
	
	private BannerAdapter mPagerAdapter;
	private List<BannerInfoBean> mInfoList;
	private List<View> mViewList; // 推荐图片列表
	private List<ImageView> mIndicatorList; // 指示图片列表
	private ViewGroup mRootView;
	
	/**
	 * Written by both the page-advance handler and onPageScrolled, so the next automatic move
	 * continues from the page the user last scrolled to.
	 */
	private int mCurrentPagerIndex = 0;
	
	public BannerHelper(Context context, ViewGroup rootView) {
		if (context == null) {
			throw new IllegalArgumentException("RecommendedBanner param, context is null!");
		}
		this.mContext = context;
		this.mRootView = rootView;
		
		// With a non-null root the layout is attached to rootView and rootView itself is returned,
		// so the lookups below search the whole root. With a null root the inflated layout is
		// returned unattached.
		View viewContent = LayoutInflater.from(context).inflate(R.layout.view_banner_recommend, rootView);
		mViewPager = (ViewPager) viewContent.findViewById(R.id.viewPager_banner);
		mIndicatorContainer = (LinearLayout) viewContent.findViewById(R.id.indicator_container);
		mViewList = new ArrayList<View>();
		
	}

	public ViewGroup getRootView() {
		return mRootView;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the helper. The
	 * helper therefore has to be built on a thread with a looper, normally the main thread, so
	 * page changes reach the ViewPager there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
				case IT_TIME_TO_CHANGE_PAGE:
					// Wraps around: with three pages, index 2 goes back to 0. With no pages, size
					// − 1 is −1 and the index becomes 0.
					if (mCurrentPagerIndex < mViewList.size() - 1) {
						// 循环滚动效果
						mCurrentPagerIndex++;
					}else {
						mCurrentPagerIndex = 0;
					}
					
					mViewPager.setCurrentItem(mCurrentPagerIndex, true);
					break;
				default:
					break;
			}
		}
	};
	

	/**
	 * 设置轮播面板推荐列表
	 * @param infoList
	 */
	public void setBannerInfoList(List<BannerInfoBean> infoList){
		// Any existing timer is cancelled before the views are rebuilt. infoList must not be null,
		// since its size is read directly.
		cancelTimer();
		
		this.mInfoList = infoList;
		mViewList.clear();

		for (int i = 0; i < mInfoList.size(); i++) {
			final BannerInfoBean info = mInfoList.get(i);

			// 动态生成图片，并设置监听器
			NetworkImageView nImgView = new NetworkImageView(mContext);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			nImgView.setLayoutParams(params);
			nImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// A new ImageLoader for each image; all of them share the app-wide Volley request
			// queue and bitmap cache.
			ImageLoader imageLoader = new ImageLoader(
					DTBTaskEngine.getInstance().getVolleyRequestQueue(),
					DaTiBaApplication.getInstance().getAppBitmapCache());
			nImgView.setDefaultImageResId(R.drawable.banner_image_loading);
			nImgView.setErrorImageResId(R.drawable.banner_image_load_failed);
			String url = info.getImageName();
			nImgView.setImageUrl(url, imageLoader);

			mViewList.add(nImgView);
			// info is captured per loop pass, so each image opens its own bean's URL, titled with
			// the promotion string.
			nImgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String title = mContext
							.getString(R.string.title_activity_promotion);

					String uri = info.getUrl();
					Intent intent = WebViewActivity.generateParamIntent(
							mContext, uri, title);
					mContext.startActivity(intent);
				}
			});
		}
		
		// 初始化指示器
		mIndicatorList = initIndicatorView(mContext, mInfoList.size());
		
		// 显示轮播面板
		BannerAdapter pagerAdapter = getPagerAdapter();
		// The same adapter and the same mViewList instance are reused across calls; the list was
		// cleared and refilled above.
		pagerAdapter.setViewList(mViewList);
		mViewPager.setAdapter(pagerAdapter);
		// Removing before adding keeps exactly one registration when the list is set more than
		// once.
		mViewPager.removeOnPageChangeListener(this);
		mViewPager.addOnPageChangeListener(this);
		// mCurrentPagerIndex keeps its value from any earlier list rather than starting again at
		// 0.
		mViewPager.setCurrentItem(mCurrentPagerIndex, true);
	}
	
	private BannerAdapter getPagerAdapter(){
		if (mPagerAdapter == null) {
			mPagerAdapter = new BannerAdapter();
		}
		
		return mPagerAdapter;
	}
	
	/**
	 * 下方指示器的初始化，初始状态显示第一个索引
	 * @param context
	 * @param indicatorCount 指示器数目大小
	 * @return
	 */
	private List<ImageView> initIndicatorView(Context context, int indicatorCount){
		// Old dots are removed first so repeated calls do not stack indicators. For zero items the
		// container is left empty and null is returned.
		mIndicatorContainer.removeAllViews();
		if (indicatorCount <= 0) {
			return null;
		}
		
		List<ImageView> imageViewList = new ArrayList<ImageView>();
		for (int i = 0; i < indicatorCount; i++) {
			ImageView imgView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 15;
			imgView.setLayoutParams(params);
			imgView.setPadding(5, 5, 5, 5);
			
			if (i == 0) {
				imgView.setImageResource(R.drawable.banner_indicator_selected);
			} else {
				imgView.setImageResource(R.drawable.banner_indicator_normal);
			}
			
			mIndicatorContainer.addView(imgView);
			imageViewList.add(imgView);
		}
		
		return imageViewList;
	}
	
	/**
	 * 设置当前页面索引的指示器
	 * @param index
	 */
	private void setIndicator(int index){
		if (mIndicatorContainer == null) {
			LogTracer.printLogLevelDebug(TAG, "mIndicatorContainer is null!");
		} else {
			// Walks the container's children rather than mIndicatorList, so it marks whatever dots
			// are shown now; every child is cast to ImageView.
			for (int i = 0; i < mIndicatorContainer.getChildCount(); i++) {
				ImageView imgView = (ImageView) mIndicatorContainer.getChildAt(i);
				if (i == index) {
					imgView.setImageResource(R.drawable.banner_indicator_selected);
				} else {
					imgView.setImageResource(R.drawable.banner_indicator_normal);
				}
			}
		}
	}

	/** ---------------------------  监听页面滑动 BEGIN------------------------------------------------*/
	@Override
	public void onPageSelected(int index) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// position is the leftmost page currently visible, so the dot and the index change as soon
		// as that page changes, even in the middle of a drag.
		if (mCurrentPagerIndex != position) {
			setIndicator(position);
			mCurrentPagerIndex = position;
		}
	}
	/** ---------------------------  监听页面滑动 END------------------------------------------------*/
	
	/**
	 * 释放轮播控件的定时器
	 */
	public void release(){
		// Timer.cancel is final: a cancelled Timer cannot schedule again, so restarting automatic
		// paging needs a new Timer.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
	
	/**
	 * 取消定时器
	 */
	private void cancelTimer(){
		// Same effect as release; called before the banner is rebuilt so no further page-advance
		// runs are scheduled against the old list.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
	
	private class AutoChangeTask extends TimerTask{
		@Override
		public void run() {
			// Runs on the Timer's background thread and only posts a message, so the ViewPager
			// itself is changed on mHandler's thread.
			Message msg = mHandler.obtainMessage(IT_TIME_TO_CHANGE_PAGE);
			mHandler.sendMessage(msg);
		}
	}
}
