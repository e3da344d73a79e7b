/*
 * Lists browse-test sites in a grid and runs a browse test on the tapped URL, while also
 * implementing the engine's result callbacks. A tap maps the grid position into the URL list and
 * calls onExcutor, which builds a PresenterExcutor, runs onSetup with a JSON path and type, and
 * starts execution only when setup succeeds. The callbacks just print to standard output without a
 * newline, so their messages run together in the log.
 */
package com.chinamobile.ots.cdn.engine.demo.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.chinamobile.ots.cdn.engine.CDNEngineCapacityDataInterface;
import com.chinamobile.ots.cdn.engine.demo.adpter.MyAdapter;
import com.chinamobile.ots.cdn.engine.demo.presenter.PresenterExcutor;
import com.chinamobile.ots.cdn.engine.demo.presenter.PresenterImp;
import com.chinamobile.ots.cdn.engine.enity.BrowseData;
import com.yongchun.library.R;

import java.util.ArrayList;
import java.util.List;

public class TestBrowseActivity extends Activity implements
		CDNEngineCapacityDataInterface {
	private GridView mGridView;
	private MyAdapter myAdapter;
	private List<Integer> mList;
	private List<String> sList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sites);
		mGridView = (GridView) findViewById(R.id.gv_sites);
		// Nineteen entries, one per cell, matched by index to the nineteen URLs below; insert or
		// remove in both lists at the same place or taps open the wrong site.
		mList = new ArrayList<Integer>();
		mList.add(2130837546);// 新浪
		mList.add(2130837506);// 百度
		mList.add(2130837541);// 腾讯
		mList.add(2130837537);// 360
		mList.add(2130837550);// 优酷
		mList.add(2130837527);// 美团
		mList.add(2130837524);// 乐视
		mList.add(R.drawable.demo_site_iqiyi);// 爱奇艺
		mList.add(2130837513);
		mList.add(2130837540);// 搜狐
		mList.add(2130837548);// 阿里巴巴
		mList.add(2130837526);// ImgTV
		mList.add(2130837539);// 搜索
		mList.add(2130837507);// BF影音
		mList.add(2130837523);// UC游戏
		mList.add(2130837538);// 4399游戏
		mList.add(2130837518);// 京东
		mList.add(2130837520);// 音乐
		mList.add(2130837519);// PPTV

		sList = new ArrayList<String>();
		sList.add("http://sina.cn");
		sList.add("http://m.baidu.com");
		sList.add("http://xw.qq.com");
		sList.add("http://m.360.com");
		sList.add("http://youku.com");
		sList.add("http://i.meituan.com");
		sList.add("http://m.le.com");
		sList.add("http://m.iqiyi.com");
		sList.add("http://m.fun.tv");
		sList.add("http://m.sohu.com");
		sList.add("http://m.1688.com");
		sList.add("http://m.mgtv.com");
		sList.add("http://m.sogou.com");
		sList.add("http://m.baofeng.com");
		sList.add("http://www.uu.cc/forum.php");
		sList.add("http://h.4399.com");
		sList.add("http://m.jd.com");
		sList.add("http://m.kugou.com");
		sList.add("http://m.pptv.com");
		myAdapter = new MyAdapter(mList, this);
		mGridView.setAdapter(myAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Both the JSON path and the test type are "browse", and the flag is true.
				onExcutor(sList.get(position), true, "browse",
						"browse");
			}
		});
	}

	/**
	 * Unlike the other test screens, the presenter lives in a local variable and is not kept in a
	 * field.
	 */
	public void onExcutor(String url, boolean isDemo, String jsonPath,
			String type) {
		PresenterImp mPresenterImp = new PresenterExcutor(this, url, isDemo);
		boolean isSucess = mPresenterImp.onSetup(jsonPath, type);
		if (isSucess) {
			mPresenterImp.onExcutor();
		}
	}

	/**
	 * Left empty, so the first browse data delivered here is ignored.
	 */
	@Override
	public void onFristBrowseData(BrowseData mBrowseData) {
	}

	@Override
	public void onFinish(boolean isFinish) {
		System.out.print("测试完成==" + isFinish);
	}

	/**
	 * Prints the whole list through its toString form, so a two-item list appears as [a, b].
	 */
	@Override
	public void onResultList(List<String> resultList) {
		System.out.print("测试完成=结果=" + resultList.toString());
	}

	@Override
	public void onError(String errorMsg) {
		System.out.print("测试失败==" + errorMsg);
	}

}
