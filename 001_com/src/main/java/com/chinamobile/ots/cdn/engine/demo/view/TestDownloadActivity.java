/*
 * Offers five app-store sites in a grid and runs a download test on the tapped one. The icon list
 * goes to MyAdapter and the URL list is read by the same index on click; startExcuteTest builds a
 * fresh PresenterExcutor, calls onSetup with "download" as both arguments and calls onExcutor only
 * if setup returned true.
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

public class TestDownloadActivity extends Activity {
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
		mList.add(2130837537);//360
		mList.add(2130837515);//华为	
		mList.add(2130837534);//木蚂蚁
		mList.add(R.drawable.demo_site_anzhi);	//安智
		mList.add(2130837545);//小米
		// Five URLs in the same order as the five entries of mList; the grid position selects the
		// URL, so both lists must change together.
		sList = new ArrayList<String>();
		sList .add("http://m.app.haosou.com");
		sList .add("http://a.vmall.com");
		sList .add("http://m.mumayi.com");
		sList .add("http://m.anzhi.com");
		sList .add("http://app.xiaomi.com/home");
		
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
		// Each tap replaces the previous presenter held in the field.
		mPresenterImp = new PresenterExcutor(this, url,true);
		boolean isSucess = mPresenterImp.onSetup("download",
				"download");
		if (isSucess) {
			mPresenterImp.onExcutor();
		}
	}
}
