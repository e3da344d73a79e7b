/*
 * A multi-choice question. Option.IsChecked and Option.OpenValue are the state shared by every
 * method: showQuestion builds widgets from them, getValue reads the widgets back into them,
 * setValue restores them from a stored "1|3" string or from a results map, and getInsertResultSql
 * turns them into column and value fragments. View ids come from the question Id and the option's
 * position, so showQuestion and getValue must number options the same way.
 */
package com.example.datiba.paper;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cmcc.datiba.activity.QuestionActivity;
import com.example.datiba.servey.R;
import com.example.datiba.tools.Tools;

import java.util.Map;

/**
 * 多选题（ms、mo）。选项框的id为 Id+"0"+序号，开放项输入框再加"999"；Value为选中序号，以"|"分隔，如"1|3"。
 * 答案字段：[QTag] 以及每个开放项的 [QTag_序号_Open]。
 */
public class MultiSelectQuestion extends BaseQuestion {

    /**
     * 至少、至多选择的项数，0为不限
     */
    public int min = 0;
    public int max = 0;

    public MultiSelectQuestion(Map<String, String> attr) {
        super(attr);
        // A missing or non-numeric attribute becomes 0.
        min = Tools.safeConvertInt(attr.get("min"), 0);
        max = Tools.safeConvertInt(attr.get("max"), 0);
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
        LinearLayout optionsLayout = getQuestionContectLayout(context);
        // Hosts other than QuestionActivity are always treated as editable.
        boolean canModify = !(context instanceof QuestionActivity) || ((QuestionActivity) context).isCanModify();
        for (int i = 0; i < Options.size(); i++) {
            Option option = Options.get(i);
            if (!option.IsShow) {
                // Hidden options get no widget, but later options keep their own index, so the ids
                // skip the hidden ones.
                continue;
            }
            CheckBox checkBox = (CheckBox) context.getLayoutInflater().inflate(R.layout.question_item_check_box, null);
            // The id is the decimal text joined and parsed. For example, Id 12 and option 1 give
            // "1201", which is 1201. A long Id can exceed the int range and throw
            // NumberFormatException.
            checkBox.setId(Integer.parseInt(Id + "0" + (i + 1)));
            checkBox.setText(option.Title);
            checkBox.setChecked(option.IsChecked);
            checkBox.setClickable(canModify);
            checkBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            optionsLayout.addView(checkBox);
            if (option.IsOpenity) {
                EditText et = (EditText) context.getLayoutInflater().inflate(R.layout.question_item_edit_text, null);
                // The open field's id appends "999" to the checkbox id, so 1201 becomes 1201999.
                et.setId(Integer.parseInt(checkBox.getId() + "999"));
                et.setText(option.OpenValue);
                optionsLayout.addView(et);
            }
        }
        questionLayout.addView(optionsLayout);
        return questionLayout;
    }

    @Override
    public void getValue(Activity context) {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < Options.size(); i++) {
            Option option = Options.get(i);
            // Every option is cleared first, so hidden and unchecked options end up unchecked with
            // empty open text.
            option.IsChecked = false;
            option.OpenValue = "";
            if (!option.IsShow) {
                continue;
            }
            // A checkbox that is not in the current layout gives null and counts as unchecked.
            CheckBox checkBox = (CheckBox) context.findViewById(Integer.parseInt(Id + "0" + (i + 1)));
            if (checkBox != null && checkBox.isChecked()) {
                option.IsChecked = true;
                if (value.length() > 0) {
                    value.append("|");
                }
                value.append(i + 1);
                if (option.IsOpenity) {
                    EditText et = (EditText) context.findViewById(Integer.parseInt(Id + "0" + (i + 1) + "999"));
                    if (et != null) {
                        option.OpenValue = et.getText().toString();
                    }
                }
            }
        }
        Value = value.toString();
    }

    @Override
    public void setValue(String qValue) {
        // Clears first, so "" or the "-1" no-answer marker written by getInsertResultSql leaves
        // the question empty.
        setEmptyValue();
        if (TextUtils.isEmpty(qValue) || qValue.equals("-1")) {
            return;
        }
        StringBuilder value = new StringBuilder();
        for (String item : qValue.split("\\|")) {
            int index = Tools.safeConvertInt(item.trim(), -1);
            // Entries that are out of range or not numbers are dropped. With 3 options, "2|x|9"
            // gives Value "2". A repeated entry such as "1|1" is kept twice in Value.
            if (index > 0 && index <= Options.size()) {
                Options.get(index - 1).IsChecked = true;
                if (value.length() > 0) {
                    value.append("|");
                }
                value.append(index);
            }
        }
        Value = value.toString();
    }

    @Override
    public void setValue(Map<String, String> results) {
        // Open texts are read only for checked open options, under keys such as "Q5_3_Open".
        // isHavaValue is set only when a real answer exists.
        String qValue = results.get(this.QTag);
        if (!TextUtils.isEmpty(qValue) && !qValue.equals("-1")) {
            setValue(qValue);
            for (int i = 0; i < Options.size(); i++) {
                Option option = Options.get(i);
                if (option.IsOpenity && option.IsChecked) {
                    String open = results.get(this.QTag + "_" + (i + 1) + "_Open");
                    option.OpenValue = open == null ? "" : open;
                }
            }
            this.isHavaValue = true;
        }
    }

    @Override
    public void setEmptyValue() {
        for (int i = 0; i < Options.size(); i++) {
            Options.get(i).IsChecked = false;
            Options.get(i).OpenValue = "";
        }
        Value = "";
    }

    @Override
    public void getInsertResultSql() {
        // Rebuilt from IsChecked rather than taken from Value, so the result matches the option
        // state even if Value is stale.
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < Options.size(); i++) {
            if (Options.get(i).IsChecked) {
                if (value.length() > 0) {
                    value.append("|");
                }
                value.append(i + 1);
            }
        }
        Field = "[" + QTag + "],";
        // No selection is stored as '-1'. For example, QTag Q5 with options 1 and 3 checked, and
        // open option 3 holding "it's", gives Field "[Q5],[Q5_3_Open]," and Value
        // "'1|3','it''s',".
        Value = value.length() > 0 ? "'" + value + "'," : "'-1',";
        for (int i = 0; i < Options.size(); i++) {
            Option option = Options.get(i);
            if (option.IsOpenity) {
                Field += "[" + QTag + "_" + (i + 1) + "_Open],";
                // Unchecked open options still get a column with '', so the column count is fixed
                // for each question. Single quotes are doubled for the SQL literal.
                Value += "'" + (option.IsChecked ? option.OpenValue.replace("'", "''") : "") + "',";
            }
        }
    }

    @Override
    public int getMin() {
        return min;
    }

    @Override
    public int getMax() {
        return max;
    }
}
