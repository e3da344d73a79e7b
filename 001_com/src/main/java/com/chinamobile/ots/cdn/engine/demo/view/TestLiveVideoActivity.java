/*
 * Presents live-streaming sites in a grid and starts a live-video test for the tapped one. mList
 * feeds MyAdapter and sList supplies the URL for the same position, so a tap at position p tests
 * sList.get(p). startExcuteTest creates a new PresenterExcutor with the flag true, runs onSetup
 * with "livevideo" for both the JSON path and type, and proceeds to onExcutor only when setup
 * succeeds.
 */
package com.chinamobile.ots.cdn.engine.demo.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.chinamobile.ots.cdn.engine.demo.adpter.MyAdapter;
import com.chinamobile.ots.cdn.engine.demo.presenter.PresenterExcutor;
import com.chinamobile.ots.cdn.engine.demo.presenter.PresenterImp;
import com.yongchun.library.R;

import java.util.ArrayList;
import java.util.List;

public class TestLiveVideoActivity extends Activity {
	private GridView mGridView;
	private MyAdapter myAdapter;
	private List<Integer> mList;
	private List<String> sList;
	private PresenterImp mPresenterImp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sites);
		mGridView = (GridView) findViewById(R.id.gv_sites);
		// Eighteen entries, and equal values may repeat: the first three are identical yet the
		// URLs at positions 0 to 2 differ, so the grid position, not the value, picks the page.
		mList = new ArrayList<Integer>();
		mList.add(2130837511);//斗鱼
		mList.add(2130837511);//	斗鱼
		mList.add(2130837511);//	斗鱼
		mList.add(2130837516);//	虎牙
		mList.add(2130837551);//	欢聚时代
		mList.add(2130837509);//	央视影音
		mList.add(2130837510);//	触手
		mList.add(2130837510);//	触手
		mList.add(2130837514);//	花椒直播
		mList.add(2130837514);//	花椒直播
		mList.add(2130837547);//	熊猫体育
		mList.add(2130837547);//	熊猫动漫
		mList.add(2130837549);//	映客直播
		mList.add(R.drawable.demo_site_iqiyi);
		mList.add(2130837552);//	战旗直播
		mList.add(2130837536);//	全民直播
		mList.add(2130837535);//	PPS直播
		mList.add(2130837508);//	bilibili直播
		// Must stay at eighteen URLs in mList's order; positions 8 and 9 hold the same URL, so
		// tapping either runs the same test.
		sList = new ArrayList<String>();
		sList.add("https://m.douyu.com/roomlists/wzry");
		sList.add("https://m.douyu.com/");
		sList.add("https://m.douyu.com/");
		sList.add("http://m.huya.com/g/100023");
		sList.add("http://wap.yy.com/sport/");
		sList.add("http://tv.cctv.com/live/");
		sList.add("https://chushou.tv/live/list.htm");
		sList.add("https://chushou.tv/m-nav-list.htm?targetKey=4-10-4");
		sList.add("http://www.huajiao.com/mobile/index");
		sList.add("http://www.huajiao.com/mobile/index");
		sList.add("https://m.panda.tv/type.html");
		sList.add("https://m.panda.tv/recreation.html");
		sList.add("http://www.inke.cn/hotlive_list.html");
		sList.add("http://www.iqiyi.com/live/all");
		sList.add("https://m.zhanqi.tv/live");
		sList.add("https://m.quanmin.tv/game/all");
		sList.add("http://x.pps.tv/category/newIndex/alllive/s0-a0-f0-b1-p1");
		sList.add("http://live.bilibili.com/mobile-game");
		
		myAdapter = new MyAdapter(mList, this);
		mGridView.setAdapter(myAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				startExcuteTest(sList.get(position));
			}
		});
	}

	public void startExcuteTest(String url) {
		// Replaces any earlier presenter held in the field.
		mPresenterImp = new PresenterExcutor(this, url,true);
		boolean isSucess = mPresenterImp.onSetup("livevideo",
				"livevideo");
		if (isSucess) {
			mPresenterImp.onExcutor();
		}
	}
}
