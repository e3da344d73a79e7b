/*
 * A ranking question. Each visible option row gets a spinner: entry 0 is the no-answer text, and
 * entry n is the nth OptionValues title, so a spinner position equals the 1-based value index and
 * 0 means unanswered. Rows are paired with OptionValues by index. Rows past the OptionValues count
 * are shown but never read or saved. getInsertResultSql turns an unanswered "0" into "-1".
 */
package com.example.datiba.paper;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cmcc.datiba.activity.QuestionActivity;
import com.example.datiba.servey.R;
import com.example.datiba.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 排序题（md）：每个选项一行，行内下拉框列出全部可选值（OptionValues），下拉框id为 Id+"0"+行序号。
 * 第j行所选值的序号（从1开始，"0"为未选）记在OptionValues第j项的SelectedId；Value为各行所选序号以"|"连接。
 * 答案字段为每行的 [QTag_行序号]。
 */
public class MutiDropSelectQuestion extends BaseQuestion {

    public MutiDropSelectQuestion(Map<String, String> attr) {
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
        LinearLayout rowsLayout = getQuestionContectLayout(context);
        // Editable unless the host is a QuestionActivity that forbids changes.
        boolean canModify = !(context instanceof QuestionActivity) || ((QuestionActivity) context).isCanModify();
        // Built once, and the same list backs every row's adapter.
        List<String> choices = new ArrayList<String>();
        choices.add(context.getString(R.string.no_answer));
        for (int k = 0; k < OptionValues.size(); k++) {
            choices.add(OptionValues.get(k).Title);
        }
        for (int j = 0; j < Options.size(); j++) {
            if (!Options.get(j).IsShow) {
                continue;
            }
            TextView rowTitle = new TextView(context);
            rowTitle.setText(Html.fromHtml(Options.get(j).Title).toString());
            rowsLayout.addView(rowTitle);
            Spinner sp = (Spinner) context.getLayoutInflater().inflate(R.layout.question_item_spinner, null);
            // With Id 4, row 2 gets id "402", which is 402.
            sp.setId(Integer.parseInt(Id + "0" + (j + 1)));
            sp.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, choices);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            sp.setAdapter(adapter);
            sp.setPrompt(context.getString(R.string.select_item_please));
            sp.setEnabled(canModify);
            if (j < OptionValues.size()) {
                int selected = Tools.safeConvertInt(OptionValues.get(j).SelectedId, 0);
                // Only positions from 1 to choices.size()-1 are applied. With 3 values the choices
                // size is 4, so "3" is selected and "4" leaves the spinner at no-answer.
                if (selected > 0 && selected < choices.size()) {
                    sp.setSelection(selected);
                }
            }
            rowsLayout.addView(sp);
        }
        questionLayout.addView(rowsLayout);
        return questionLayout;
    }

    @Override
    public void getValue(Activity context) {
        for (int j = 0; j < Options.size() && j < OptionValues.size(); j++) {
            Spinner sp = (Spinner) context.findViewById(Integer.parseInt(Id + "0" + (j + 1)));
            if (Options.get(j).IsShow && sp != null) {
                // The spinner position is stored as is, so 0 records no answer.
                OptionValues.get(j).SelectedId = String.valueOf(sp.getSelectedItemPosition());
            } else {
                // Hidden rows and rows with no spinner on screen reset to "0".
                OptionValues.get(j).SelectedId = "0";
            }
        }
        Value = joinSelected();
    }

    private String joinSelected() {
        StringBuilder value = new StringBuilder();
        for (int j = 0; j < Options.size() && j < OptionValues.size(); j++) {
            // Every paired row is included, even an unanswered one, for example "2|0|1".
            if (j > 0) {
                value.append("|");
            }
            value.append(OptionValues.get(j).SelectedId);
        }
        return value.toString();
    }

    @Override
    public void setValue(Map<String, String> results) {
        for (int j = 0; j < Options.size() && j < OptionValues.size(); j++) {
            // Keys are QTag_1, QTag_2 and so on. An empty value or "-1" leaves that row's
            // SelectedId unchanged, because this method does not clear first.
            String qValue = results.get(QTag + "_" + (j + 1));
            if (!TextUtils.isEmpty(qValue) && !qValue.equals("-1")) {
                // Stored as text with no range check; showQuestion ignores positions outside the
                // list.
                OptionValues.get(j).SelectedId = qValue;
                isHavaValue = true;
            }
        }
        Value = joinSelected();
    }

    @Override
    public void setEmptyValue() {
        if (OptionValues != null) {
            for (OptionValue optionValue : OptionValues) {
                optionValue.SelectedId = "0";
            }
        }
        Value = "";
    }

    @Override
    public void getInsertResultSql() {
        StringBuilder fields = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (int j = 0; j < Options.size() && j < OptionValues.size(); j++) {
            String selected = OptionValues.get(j).SelectedId;
            fields.append("[").append(QTag).append("_").append(j + 1).append("],");
            // "0" becomes '-1' as the no-answer marker. For example, QTag Q9 with selections 2 and
            // 0 gives Field "[Q9_1],[Q9_2]," and Value "'2','-1',".
            values.append("'").append("0".equals(selected) ? "-1" : selected).append("',");
        }
        Field = fields.toString();
        Value = values.toString();
    }
}
