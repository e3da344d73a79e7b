/*
 * A display-only question that shows the title and any title image, keeps no answer, and gives
 * empty field and value fragments, so it adds no column to the result insert.
 */
package com.example.datiba.paper;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.Map;

/**
 * 说明（desc）：只显示标题，不作答，不写答案字段
 */
public class DescQuestion extends BaseQuestion {

    public DescQuestion(Map<String, String> attr) {
        super(attr);
    }

    @Override
    public void setInitInfo() {
    }

    @Override
    public LinearLayout showQuestion(Activity context) {
        LinearLayout questionLayout = new LinearLayout(context);
        questionLayout.setId(Id);
        questionLayout.setOrientation(LinearLayout.VERTICAL);
        questionLayout.addView(getShowTitle(context));
        showImageTitle(context, questionLayout);
        return questionLayout;
    }

    @Override
    public void getInsertResultSql() {
        // Empty strings let callers that join the fragments of several questions add nothing for
        // this one.
        Field = "";
        Value = "";
    }
}
