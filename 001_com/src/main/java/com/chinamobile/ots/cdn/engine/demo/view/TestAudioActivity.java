/*
 * Shows a grid of audio sites and runs an audio test on the tapped one. onCreate builds two
 * parallel lists, one handed to MyAdapter for the grid and one of URLs, and the click listener
 * maps the grid position to a URL. startExcuteTest then creates a new presenter for that URL, sets
 * it up with "audio" for both arguments and executes it only if setup reports success.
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

public class TestAudioActivity extends Activity {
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
		mList = new ArrayList<Integer>();
		mList.add(2130837506);//百度音乐
		mList.add(2130837506);	//hao123	
		mList.add(2130837544);	//网易音乐
		mList.add(2130837521);//酷狗音乐	
		mList.add(2130837522);//酷我音乐
		mList.add(2130837533);//咪咕音乐		

		// Kept in the same order and size as mList, six entries each, since a tap at position p
		// opens sList.get(p).
		sList = new ArrayList<String>();
		sList.add("http://music.baidu.com");
		sList.add("http://music.hao123.com");
		sList.add("http://music.163.com/");
		sList.add("http://www.kugou.com/yy/rank/home/1-23784.html");
		sList.add("http://m.kuwo.cn/newh5/playlist/content?pid=1082656711&bdfrom=");
		sList.add("http://music.migu.cn/#/rank/184_76.html");
		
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
		// A new presenter is built on every tap; the field keeps only the latest one.
		mPresenterImp = new PresenterExcutor(this, url,true);
		boolean isSucess = mPresenterImp.onSetup("audio",
				"audio");
		if (isSucess) {
			mPresenterImp.onExcutor();
		}
	}
}
