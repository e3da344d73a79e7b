/*
 * Renders a matrix question as a table: the first column holds row titles and the other cells hold
 * check boxes or radio buttons. Answers move between those buttons, the options' IsChecked flags
 * and the database fragments. getValue reads the buttons, found by their computed ids, into
 * IsChecked and into each row's Value. getInsertResultSql writes from IsChecked, so getValue or
 * setValue must run first. setValue restores the flags from a saved map keyed by row tag.
 */
package com.example.datiba.paper;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cmcc.datiba.activity.QuestionActivity;
import com.example.datiba.tools.Tools;

import java.util.Map;

/**
 * 矩阵题（table）：每行是一道子题（SubQuestion，题号 QTag_行号，Id 为本题Id后接行号），各行的选项是列。
 * 单选行每列一个RadioButton（同一行互斥，见RadioEventHandler），多选行每列一个CheckBox；按钮id为 行Id+"0"+列序号。
 * 每行的答案为选中的列序号，多个以"|"分隔；答案字段为每行的 [行题号]。
 */
public class TableQuestion extends BaseQuestion {

    public TableQuestion(Map<String, String> attr) {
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
        // Contexts other than QuestionActivity always allow editing; inside that activity, the
        // buttons become unclickable only when it says modification is not allowed.
        boolean canModify = !(context instanceof QuestionActivity) || ((QuestionActivity) context).isCanModify();

        TableLayout table = new TableLayout(context);
        table.setStretchAllColumns(true);
        if (!SubQuestion.isEmpty()) {
            // Column headings come from the first row's options, with an empty cell above the
            // row-title column.
            TableRow header = new TableRow(context);
            header.addView(new TextView(context));
            OptionList columns = SubQuestion.get(0).Options;
            for (int c = 0; c < columns.size(); c++) {
                if (columns.get(c).IsShow) {
                    TextView tv = new TextView(context);
                    tv.setText(Html.fromHtml(columns.get(c).Title).toString());
                    header.addView(tv);
                }
            }
            table.addView(header);
        }
        // One handler instance serves every radio button in this table.
        RadioEventHandler radioEventHandler = new RadioEventHandler();
        for (int r = 0; r < SubQuestion.size(); r++) {
            BaseQuestion row = SubQuestion.get(r);
            if (!row.IsShow) {
                continue;
            }
            TableRow tableRow = new TableRow(context);
            TextView rowTitle = new TextView(context);
            rowTitle.setText(Html.fromHtml(row.Title).toString());
            tableRow.addView(rowTitle);
            for (int c = 0; c < row.Options.size(); c++) {
                Option option = row.Options.get(c);
                if (!option.IsShow) {
                    continue;
                }
                CompoundButton button;
                // Only ms rows get check boxes; every other row type gets radio buttons.
                if (row.Type == QuestionType.ms) {
                    button = new CheckBox(context);
                } else {
                    button = new RadioButton(context);
                    button.setOnClickListener(radioEventHandler);
                }
                // Example: row Id 51, second column gives id 5102. The column number counts hidden
                // options too, so ids stay stable when options are hidden.
                button.setId(Integer.parseInt(row.Id + "0" + (c + 1)));
                button.setChecked(option.IsChecked);
                button.setClickable(canModify);
                tableRow.addView(button);
            }
            table.addView(tableRow);
        }
        questionLayout.addView(table);
        return questionLayout;
    }

    @Override
    public void getValue(Activity context) {
        for (int r = 0; r < SubQuestion.size(); r++) {
            BaseQuestion row = SubQuestion.get(r);
            StringBuilder value = new StringBuilder();
            for (int c = 0; c < row.Options.size(); c++) {
                Option option = row.Options.get(c);
                // Cleared first, so options in hidden rows or hidden columns, and options without
                // a button, end unchecked.
                option.IsChecked = false;
                CompoundButton button = (CompoundButton) context.findViewById(Integer.parseInt(row.Id + "0" + (c + 1)));
                if (option.IsShow && row.IsShow && button != null && button.isChecked()) {
                    option.IsChecked = true;
                    if (value.length() > 0) {
                        value.append("|");
                    }
                    // Stores the 1-based column number; columns 1 and 3 checked give '1|3'.
                    value.append(c + 1);
                }
            }
            row.Value = value.toString();
        }
    }

    @Override
    public void setValue(Map<String, String> results) {
        for (int r = 0; r < SubQuestion.size(); r++) {
            BaseQuestion row = SubQuestion.get(r);
            String qValue = results.get(row.QTag);
            // Rows with no saved answer, or with the '-1' unanswered marker, keep their current
            // state.
            if (TextUtils.isEmpty(qValue) || qValue.equals("-1")) {
                continue;
            }
            StringBuilder value = new StringBuilder();
            for (String item : qValue.split("\\|")) {
                // Entries that don't parse become -1 and are dropped along with out-of-range ones;
                // '2|x|9' with four options checks only column 2.
                int index = Tools.safeConvertInt(item.trim(), -1);
                if (index > 0 && index <= row.Options.size()) {
                    row.Options.get(index - 1).IsChecked = true;
                    if (value.length() > 0) {
                        value.append("|");
                    }
                    value.append(index);
                }
            }
            row.Value = value.toString();
            // Set by any row that had a saved answer, even if none of its entries was valid.
            isHavaValue = true;
        }
    }

    @Override
    public void setEmptyValue() {
        for (int r = 0; r < SubQuestion.size(); r++) {
            BaseQuestion row = SubQuestion.get(r);
            for (int c = 0; c < row.Options.size(); c++) {
                row.Options.get(c).IsChecked = false;
            }
            // Clears both the flags and Value, so a later getInsertResultSql writes '-1' for every
            // row.
            row.Value = "";
        }
        Value = "";
    }

    @Override
    public void getInsertResultSql() {
        StringBuilder fields = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (int r = 0; r < SubQuestion.size(); r++) {
            BaseQuestion row = SubQuestion.get(r);
            StringBuilder value = new StringBuilder();
            for (int c = 0; c < row.Options.size(); c++) {
                if (row.Options.get(c).IsChecked) {
                    if (value.length() > 0) {
                        value.append("|");
                    }
                    value.append(c + 1);
                }
            }
            fields.append("[").append(row.QTag).append("],");
            // A row with nothing checked is stored as '-1'. Every field and value keeps a trailing
            // comma, e.g. [Q3_1], and '2|4',.
            values.append("'").append(value.length() > 0 ? value : "-1").append("',");
        }
        Field = fields.toString();
        Value = values.toString();
    }
}
