/*
 * Renders a drop-down question. showQuestion builds the title and a spinner whose first entry is a
 * no-answer placeholder, followed by the option titles, and Value stores the selected spinner
 * position as text. getValue reads that position back from the spinner found by a derived view id,
 * and setValue restores a saved answer keyed by QTag. The insert hooks then turn QTag and the
 * answer into a bracketed column fragment and a quoted value fragment.
 */
package com.example.datiba.paper;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class DropSelectQuestion extends BaseQuestion {

    public DropSelectQuestion(Hashtable<String, String> attr) {
        super(attr);
    }

    @Override
    public void setInitInfo() {

    }

    @Override
    public LinearLayout showQuestion(Activity context) {
        LinearLayout linearLayoutQuestion = new LinearLayout(context);
        linearLayoutQuestion.setId(this.Id);
        linearLayoutQuestion.setOrientation(LinearLayout.VERTICAL);
        linearLayoutQuestion.setPadding(5, 5, 5, 5);
        linearLayoutQuestion.addView(getShowTitle(context));
        showImageTitle(context, linearLayoutQuestion);
        try {
            Spinner sp = (Spinner) context.getLayoutInflater().inflate(R.layout.question_item_spinner, null);
            // The spinner id is Id with a 0 digit appended, so Id 12 gives 120; getValue derives
            // the same id to find it.
            sp.setId(Integer.parseInt(Id + "" + "0"));
            LinearLayout.LayoutParams linearLayoutParamsOptionItem = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sp.setLayoutParams(linearLayoutParamsOptionItem);
            List<String> list = new ArrayList<String>();
            OptionList options = this.Options;
            // The placeholder is at position 0, so option k appears at position k + 1 and a stored
            // Value of "0" means no answer.
            list.add(context.getString(R.string.no_answer));
            for (int k = 0; k < options.size(); k++) {
                list.add(options.get(k).Title);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, list);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            sp.setAdapter(adapter);
            sp.setPrompt(context.getString(R.string.select_item_please));
            linearLayoutQuestion.addView(sp);
            // A saved Value is read as a spinner position; a non-numeric Value throws here, and
            // the whole method then returns null.
            if (!TextUtils.isEmpty(this.Value.trim())) {
                sp.setSelection(Integer.parseInt(this.Value));
            }
        } catch (Exception e) {
            // Any failure while building the spinner is logged and the method returns null rather
            // than a partial layout, so callers must handle null.
            LogTracer.printException(e);
            linearLayoutQuestion = null;
        }
        return linearLayoutQuestion;
    }

    /**
     * 设置初值
     */
    @Override
    public void setValue(Map<String, String> results) {
        String qValue = results.get(this.QTag);
        if (qValue != null) {
            this.Value = qValue;
        }
    }

    @Override
    public void getValue(Activity context) {
        try {
            Spinner sp = (Spinner) context.findViewById(Integer.parseInt(Id + "" + "0"));
            // ArrayAdapter item ids equal their positions, so id 0 is the placeholder. Selecting
            // it leaves any earlier Value unchanged rather than clearing it.
            if (sp != null && sp.getSelectedItemId() != 0) {
                this.Value = sp.getSelectedItemId() + "";
            }
        } catch (Exception e) {
            SystemInfo.Toast(context, e.toString());
        }
    }

    @Override
    public void getInsertResultSql() {
        super.getInsertResultSql();
        this.Field = "";
        // The column name is wrapped in square brackets and any "]" in QTag is doubled, so QTag
        // "Q3" gives "[Q3],".
        this.Field = "[" + quoteIdentifier(this.QTag) + "]" + ",";
        // A position such as "2" becomes "'2',", with any single quote doubled, and an empty
        // answer becomes "'-1',". Call this once per save, because Value is overwritten with the
        // fragment.
        if (!"".equals(this.Value)) {
            this.Value = "'" + quoteLiteral(this.Value) + "',";
        } else {
            this.Value = "'-1'" + ",";
        }
    }


    @Override
    public void getMonitorInsertResultSql() {
        // Builds the same fragments as the insert version, but the quoted answer goes to
        // MonitorValue and Value keeps the raw answer. The super call is the base class's empty
        // insert hook.
        super.getInsertResultSql();
        this.Field = "";
        this.Field = "[" + quoteIdentifier(this.QTag) + "]" + ",";
        if (!TextUtils.isEmpty(this.Value)) {
            this.MonitorValue = "'" + quoteLiteral(this.Value) + "',";
        } else {
            this.MonitorValue = "'-1'" + ",";
        }
    }

    private static String quoteLiteral(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    private static String quoteIdentifier(String name) {
        return name == null ? "" : name.replace("]", "]]");
    }
}
