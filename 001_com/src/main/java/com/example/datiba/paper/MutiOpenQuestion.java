/*
 * Shows, collects, restores and serializes a question whose rows are sub-questions, handing each
 * of those steps to every row. Each of these methods except setEmptyValue first runs
 * prepareSubQuestions, so row Ids and tags exist whatever the call order. getValue joins the row
 * answers with '|' into Value. getInsertResultSql later overwrites Value with the rows' SQL
 * fragments, so the answer string must be read before serialization.
 */
package com.example.datiba.paper;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.LinearLayout;

import java.util.Map;

/**
 * 多项填空（mutiopen）：每行是一道开放题（SubQuestion），各行按开放题的规则显示、取值、写答案字段和恢复答案。
 * 行的题号取行的id属性，没有时为 QTag_行号；行的Id为本题Id后接行号。
 */
public class MutiOpenQuestion extends BaseQuestion {

    public MutiOpenQuestion(Map<String, String> attr) {
        super(attr);
    }

    @Override
    public void setInitInfo() {
    }

    /**
     * Repeating the call gives the same result, because the Id is rebuilt from the parent Id each
     * time and a tag is filled only while it is empty. Example: with Id 12 and QTag Q5, the third
     * row gets Id 123 and tag Q5_3. Integer.parseInt throws NumberFormatException once the joined
     * digits exceed the int range.
     */
    protected void prepareSubQuestions() {
        for (int i = 0; i < SubQuestion.size(); i++) {
            BaseQuestion sub = SubQuestion.get(i);
            sub.Id = Integer.parseInt("" + Id + (i + 1));
            if (TextUtils.isEmpty(sub.QTag)) {
                sub.QTag = QTag + "_" + (i + 1);
            }
        }
    }

    @Override
    public LinearLayout showQuestion(Activity context) {
        prepareSubQuestions();
        LinearLayout questionLayout = new LinearLayout(context);
        questionLayout.setId(Id);
        questionLayout.setOrientation(LinearLayout.VERTICAL);
        questionLayout.addView(getShowTitle(context));
        showImageTitle(context, questionLayout);
        LinearLayout rowsLayout = getQuestionContectLayout(context);
        for (int i = 0; i < SubQuestion.size(); i++) {
            BaseQuestion sub = SubQuestion.get(i);
            // Hidden rows are skipped, and a row that returns no layout adds nothing.
            if (sub.IsShow) {
                LinearLayout row = sub.showQuestion(context);
                if (row != null) {
                    rowsLayout.addView(row);
                }
            }
        }
        questionLayout.addView(rowsLayout);
        return questionLayout;
    }

    @Override
    public void getValue(Activity context) {
        prepareSubQuestions();
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < SubQuestion.size(); i++) {
            BaseQuestion sub = SubQuestion.get(i);
            // A hidden row is cleared instead of read, so it still adds an empty slot: rows 'a',
            // hidden, 'b' give 'a||b'.
            if (sub.IsShow) {
                sub.getValue(context);
            } else {
                sub.setEmptyValue();
            }
            if (i > 0) {
                value.append("|");
            }
            value.append(sub.Value);
        }
        Value = value.toString();
    }

    @Override
    public void setValue(Map<String, String> results) {
        prepareSubQuestions();
        for (int i = 0; i < SubQuestion.size(); i++) {
            BaseQuestion sub = SubQuestion.get(i);
            sub.setValue(results);
            // This only ever raises the flag; a question already marked as answered stays marked
            // even if no row has a value now.
            if (sub.isHavaValue) {
                isHavaValue = true;
            }
        }
    }

    @Override
    public void setEmptyValue() {
        for (int i = 0; i < SubQuestion.size(); i++) {
            SubQuestion.get(i).setEmptyValue();
        }
        Value = "";
    }

    @Override
    public void getInsertResultSql() {
        prepareSubQuestions();
        StringBuilder fields = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < SubQuestion.size(); i++) {
            BaseQuestion sub = SubQuestion.get(i);
            // Rows are concatenated with no separator added here, and the result replaces the '|'
            // string that getValue left in Value.
            sub.getInsertResultSql();
            fields.append(sub.Field);
            values.append(sub.Value);
        }
        Field = fields.toString();
        Value = values.toString();
    }
}
