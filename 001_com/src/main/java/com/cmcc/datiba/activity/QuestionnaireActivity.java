/*
 * Shows the questionnaire projects that belong to one category. newInstance packs the full project
 * list and the category name into the intent. initView reads them back, filters the list to that
 * category, orders it, and binds it to a list whose item clicks go to
 * OnNewQuestionnaireClickListener.
 */
package com.cmcc.datiba.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.datiba.adapter.QuestionnaireListAdapter;
import com.cmcc.datiba.bean.ProjectInfo;
import com.cmcc.datiba.listener.OnNewQuestionnaireClickListener;
import com.cmcc.datiba.utils.CommonUtils;
import com.example.datiba.servey.R;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireActivity extends BaseActivity {
    /**
     * Intent extra keys written by newInstance and read in initView.
     */
    private static final String KEY_PROJECT_CATEGORY = "key_project_category";

    private static final String KEY_PROJECT_LIST = "key_project_list";
    private OnNewQuestionnaireClickListener mOnNewQuestionnaireClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnair);
        initView();
    }

    /**
     * The category name doubles as the screen title, and the parcelable list should hold every
     * project, since filtering happens here.
     */
    public static Intent newInstance(Context ctx, ArrayList<ProjectInfo> list,
            String projectName) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(KEY_PROJECT_LIST, list);
        intent.setClass(ctx, QuestionnaireActivity.class);
        intent.putExtra(KEY_PROJECT_CATEGORY, projectName);
        return intent;
    }

    private void initView() {
        Intent intent = getIntent();
        String category = intent.getStringExtra(KEY_PROJECT_CATEGORY);
        TextView title = (TextView) this.findViewById(R.id.text_view_title_bar);
        if (TextUtils.isEmpty(category)) {
            title.setText(R.string.no_category_questionnaire);
        } else {
            title.setText(category);
        }
        // An empty category or the "no category" title both map to "", so that projects whose
        // category is the empty string are the ones listed.
        if (TextUtils.isEmpty(category)
                || category.equals(getString(R.string.no_category_questionnaire))) {
            category = "";
        }
        ArrayList<ProjectInfo> projectList = intent
                .getParcelableArrayListExtra(KEY_PROJECT_LIST);
        // Keeps only the matching projects, then orders them with CommonUtils.orderList before
        // they reach the adapter.
        List<ProjectInfo> projectInfoList = getTargetProject(projectList,
                category);
        CommonUtils.orderList(projectInfoList);
        QuestionnaireListAdapter questionnaireListAdapter = new QuestionnaireListAdapter(
                this, projectInfoList);

        ListView listView = (ListView) this.findViewById(R.id.list_view);
        listView.setOnItemClickListener(getOnQuestionnaireItemClickListener());

        listView.setAdapter(questionnaireListAdapter);
        questionnaireListAdapter.notifyDataSetChanged();

        // back
        View btnBack = this.findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                QuestionnaireActivity.this.finish();
            }
        });
    }

    /**
     * Exact text match on each project's category. Example: with category "" only uncategorised
     * projects are returned, and an empty input list gives an empty result.
     */
    private ArrayList<ProjectInfo> getTargetProject(
            ArrayList<ProjectInfo> list, String category) {
        ArrayList<ProjectInfo> result = new ArrayList<>();
        for (ProjectInfo info : list) {
            if (info.getPr_Category().equals(category)) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Creates the click listener once and reuses it afterwards.
     */
    private OnNewQuestionnaireClickListener getOnQuestionnaireItemClickListener() {
        if (mOnNewQuestionnaireClickListener == null) {
            mOnNewQuestionnaireClickListener = new OnNewQuestionnaireClickListener(
                    this);
        }
        return mOnNewQuestionnaireClickListener;
    }
}
