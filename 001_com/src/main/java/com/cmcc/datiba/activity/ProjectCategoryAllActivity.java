/*
 * Shows every questionnaire category in a grid and opens the questionnaire list for the tapped
 * category. A caller builds the launch intent with newInstance, which puts the project list and
 * the label list in as parcelable extras. onCreate reads both lists back, hands the labels to a
 * QuestionnaireLabelAdapter for the grid and keeps the projects. On a grid tap, the tapped label's
 * name becomes the category, and it is passed to QuestionnaireActivity together with the whole
 * kept project list.
 */
package com.cmcc.datiba.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cmcc.datiba.adapter.QuestionnaireLabelAdapter;
import com.cmcc.datiba.bean.ProjectInfo;
import com.cmcc.datiba.bean.QuestionnaireLabelInfo;
import com.example.datiba.servey.R;

import java.util.ArrayList;

/**
 * 全部分类：显示所有问卷分类，点击进入该分类的问卷列表
 */
public class ProjectCategoryAllActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * newInstance and onCreate both use these keys; if the two sides used different keys, the
	 * lists would come back as null.
	 */
	private static final String KEY_PROJECT_LIST = "key_project_list";
	private static final String KEY_LABEL_LIST = "key_label_list";

	/**
	 * Kept only so it can be passed on to QuestionnaireActivity; this screen never reads its
	 * items.
	 */
	private ArrayList<ProjectInfo> mProjectList;
	private QuestionnaireLabelAdapter mLabelAdapter;

	public static Intent newInstance(Context context, ArrayList<ProjectInfo> projectList,
			ArrayList<QuestionnaireLabelInfo> labelList) {
		Intent intent = new Intent(context, ProjectCategoryAllActivity.class);
		intent.putParcelableArrayListExtra(KEY_PROJECT_LIST, projectList);
		intent.putParcelableArrayListExtra(KEY_LABEL_LIST, labelList);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_project_category_all);

		((TextView) findViewById(R.id.text_view_title_bar)).setText(R.string.label_main_page_all_activity);
		View backView = findViewById(R.id.btn_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);

		mProjectList = getIntent().getParcelableArrayListExtra(KEY_PROJECT_LIST);
		ArrayList<QuestionnaireLabelInfo> labelList = getIntent().getParcelableArrayListExtra(KEY_LABEL_LIST);
		mLabelAdapter = new QuestionnaireLabelAdapter(this);
		mLabelAdapter.setLabelList(labelList);
		GridView gridView = (GridView) findViewById(R.id.grid_view_questionnaire_label);
		gridView.setAdapter(mLabelAdapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItem returns the label at the same index in the list given to the adapter in
		// onCreate, and its name is passed on as the category.
		String category = mLabelAdapter.getItem(position).getProjectName();
		startActivity(QuestionnaireActivity.newInstance(this, mProjectList, category));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
