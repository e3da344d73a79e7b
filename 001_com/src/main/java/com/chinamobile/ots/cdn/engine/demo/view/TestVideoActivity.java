/*
 * Shows a grid of ten icons, each paired by position with a fixed video page URL, and runs the
 * "video" test on the tapped URL through a PresenterExcutor. mList holds the drawables passed to
 * MyAdapter and sList the matching URLs, so the two lists must stay the same length and in the
 * same order. A tap creates a new presenter for the chosen URL, calls onSetup, and starts the test
 * with onExcutor only when setup returns true.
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

public class TestVideoActivity extends Activity {
    private GridView mGridView;
    private List<Integer> mList;
    private List<String> sList;
    private MyAdapter myAdapter;
    private PresenterImp mPresenterImp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        mGridView = (GridView) findViewById(R.id.gv_video );
        mList = new ArrayList<>();
        // Icon order must match sList: the first icon tests the first URL, and so on through the
        // tenth.
        mList.add(R.drawable.yj_tvs_look);
        mList.add(R.drawable.vidcon_tab_icon_selected);
        mList.add(R.drawable.yj_tvs_navhead_logo);
        mList.add(R.drawable.selsl_pt_detail_tab_vd3);
        mList.add(R.drawable.gamecsl_nav_leaderboard_normal3);
        mList.add(R.drawable.video_p);
        mList.add(R.drawable.inews_bottom_tab_cover_icon);
        mList.add(R.drawable.icon_tab_video);
        mList.add(R.drawable.polycol_selector_pton_brand_icon);
        mList.add(R.drawable.video_o);

        sList = new ArrayList<>();
        sList.add("https://m.v.qq.com/tv.html");
        sList.add("http://m.iqiyi.com/dianshiju/");
        sList.add("http://tv.youku.com/?spm=a2hww.20023042.topNav.5~1~3!2~A");
        sList.add("https://m.tv.sohu.com/drama");
        sList.add("http://m.baofeng.com/tv/914/list-type-2-ishot-1-sid-1-p-1.shtml");
        sList.add("http://tv.tudou.com/?spm=a2h1t.8267980.gCategory.5~1~3!2~A");
        sList.add("http://m.mgtv.com/#/sort/2/-a4-----------");
        sList.add("http://m.le.com/top/tv");
        sList.add("http://v.ifeng.com/mil/m/index.shtml");
        sList.add("http://video.sina.com.cn/ ");

        // The adapter receives only icons; URLs are resolved by click position in the listener
        // below.
        myAdapter = new MyAdapter(mList, TestVideoActivity.this);
        mGridView.setAdapter(myAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position reported by the grid is used directly as the index into sList.
                startExcuteTest(sList.get(position));
            }
        });
    }


    public void startExcuteTest(String urlString) {
        // Each tap replaces the stored presenter with a new one for that URL.
        mPresenterImp = new PresenterExcutor(this, urlString, true);
        // Setup uses the "video" type and name; a false result skips onExcutor, so nothing runs
        // for that tap.
        boolean onSetupResult = mPresenterImp.onSetup("video", "video");
        if (onSetupResult) {
            mPresenterImp.onExcutor();
        }
    }
}
