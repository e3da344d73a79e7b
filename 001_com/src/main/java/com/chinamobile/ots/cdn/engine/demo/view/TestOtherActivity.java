/*
 * Shows a grid of seven icons, each paired by position with a fixed page URL, and runs the
 * "others" test on the URL of the tapped icon through a PresenterExcutor. mList holds the icons
 * for MyAdapter and sList the URLs, so both lists must keep the same length and order. A tap
 * builds a new presenter for that URL and runs it only if its setup succeeds.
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

public class TestOtherActivity extends Activity {
    private GridView mGridView;
    /**
     * Drawable ids shown in the grid; entry i pairs with URL i in sList.
     */
    private List<Integer> mList;
    private List<String> sList;
    private MyAdapter myAdapter;
    private PresenterImp mPresenterImp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);
        mGridView = (GridView) findViewById(R.id.gv_other);
        mList = new ArrayList<>();
        mList.add(R.drawable.login);
        mList.add(R.drawable.login);
        mList.add(R.drawable.music_charts);
        mList.add(R.drawable.audiobook);
        mList.add(R.drawable.comic_site);
        mList.add(R.drawable.micro_vision);
        mList.add(R.drawable.game);

        sList = new ArrayList<>();
        sList.add("http://wap.cmread.com/r/p/xdds.jsp?ln=126_482885_98577934_2_L1L8L1L2L8L1&vt=3&vt=3");
        sList.add("http://wap.cmread.com/r/p/xhqh.jsp?ln=126_482885_98577934_2_L1L8L1L2L8L2&vt=3&vt=3");
        sList.add("http://www.cmread.com/listen");
        sList.add("http://m.migudm.cn/cartoon/education/");
        sList.add("http://m.migudm.cn/comic/school/");
        sList.add("http://m.miguvideo.com/wap/resource/migu/channel/channel.jsp?nodeid=70006452");
        sList.add("http://g.10086.cn/game/list/?line=36&classid=10392&dPrice=0&orderby=newstime&cur=dfmf");

        // The adapter gets only the icons; the URLs stay here and are looked up by position on
        // click.
        myAdapter = new MyAdapter(mList, TestOtherActivity.this);
        mGridView.setAdapter(myAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes sList directly, so a tap on the third icon tests the
                // third URL.
                startExcuteTest(sList.get(position));
            }
        });
    }

    public void startExcuteTest(String urlString) {
        // A new presenter is built for each tap, with the tapped URL.
        mPresenterImp = new PresenterExcutor(this, urlString , true);
        // onExcutor runs only when onSetup for the "others"/"other" pair returns true.
        boolean onSetupResult = mPresenterImp.onSetup("others", "other");
        if (onSetupResult) {
            mPresenterImp.onExcutor();
        }
    }
}
