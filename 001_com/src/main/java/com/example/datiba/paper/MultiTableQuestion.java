/*
 * A matrix question that hands almost every job to per-cell question objects. setInitInfo has to
 * run before the other methods, because it replaces SubQuestion with one independent cell per
 * position. After that, showing, reading, restoring, clearing and building the insert each loop
 * over the cells. Cells in a hidden row or column are cleared when answers are read, not skipped,
 * so they store empty answers.
 */
package com.example.datiba.paper;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * 矩阵填空（mt）：LoadPaper把列（开放题或下拉题）按行展开到SubQuestion，Width为列数，第r行第c列（从1开始）在
 * (r-1)*Width+(c-1)。setInitInfo为每个格子建立各自的题目对象，题号为 QTag_r_c，Id为本题Id后接格子序号；
 * 格子按各自题型显示（标题为 行_列. 列标题）、取值、写答案字段和恢复答案。行是否显示看该行第一格的IsShow，列是否显示看第一行该列的IsMulitiColumnShow。
 */
public class MultiTableQuestion extends BaseQuestion {

    public MultiTableQuestion(Map<String, String> attr) {
        super(attr);
    }

    @Override
    public void setInitInfo() {
        // Copies each entry, so every cell owns its own question object even if one template
        // object appears at several positions.
        ArrayList<BaseQuestion> cells = new ArrayList<BaseQuestion>();
        for (int k = 0; k < SubQuestion.size(); k++) {
            BaseQuestion column = SubQuestion.get(k);
            BaseQuestion cell = copyCell(column);
            // With Width 3, k=4 gives row 2, column 2, so QTag Q7 becomes "Q7_2_2".
            int row = k / Width + 1;
            int col = k % Width + 1;
            cell.QTag = QTag + "_" + row + "_" + col;
            // The Id and the 1-based index are joined as text. With Id 7, k=4 gives "75" and k=9
            // gives "710".
            cell.Id = Integer.parseInt("" + Id + (k + 1));
            cells.add(cell);
        }
        SubQuestion = cells;
    }

    private BaseQuestion copyCell(BaseQuestion column) {
        BaseQuestion cell;
        if (column instanceof OpenQuestion) {
            OpenQuestion source = (OpenQuestion) column;
            OpenQuestion open;
            try {
                // If clone fails, a new OpenQuestion is used. max, min and _validateType are
                // copied below in both cases.
                open = (OpenQuestion) source.clone();
            } catch (CloneNotSupportedException e) {
                open = new OpenQuestion();
            }
            open.max = source.max;
            open.min = source.min;
            open._validateType = source._validateType;
            cell = open;
        } else {
            // A non-open column becomes a DropSelectQuestion built from its ismust, israndom and
            // title. Its options come from the column, or from this table's own Options when the
            // column has none.
            Hashtable<String, String> attr = new Hashtable<String, String>();
            attr.put("ismust", String.valueOf(column.IsMust));
            attr.put("israndom", String.valueOf(column.IsRandom));
            attr.put("title", column.Title);
            cell = new DropSelectQuestion(attr);
            cell.Options = column.Options != null ? column.Options.clone() : Options.clone();
        }
        // IsMulitiColumnShow is carried over because isCellShown reads it from the first-row
        // cells.
        cell.Type = column.Type;
        cell.IsMulitiColumnShow = column.IsMulitiColumnShow;
        return cell;
    }

    @Override
    public LinearLayout showQuestion(Activity context) {
        LinearLayout questionLayout = new LinearLayout(context);
        questionLayout.setId(Id);
        questionLayout.setOrientation(LinearLayout.VERTICAL);
        questionLayout.addView(getShowTitle(context));
        showImageTitle(context, questionLayout);
        LinearLayout cellsLayout = getQuestionContectLayout(context);
        for (int k = 0; k < SubQuestion.size(); k++) {
            BaseQuestion cell = SubQuestion.get(k);
            if (!isCellShown(k)) {
                continue;
            }
            LinearLayout cellLayout = cell.showQuestion(context);
            if (cellLayout != null) {
                cellsLayout.addView(cellLayout);
            }
        }
        questionLayout.addView(cellsLayout);
        return questionLayout;
    }

    private boolean isCellShown(int k) {
        // k - k%Width is the first cell of k's row, and k%Width is the same column in row 1. With
        // Width 3, k=7 checks cell 6 for the row and cell 1 for the column.
        return SubQuestion.get(k - k % Width).IsShow && SubQuestion.get(k % Width).IsMulitiColumnShow;
    }

    @Override
    public void getValue(Activity context) {
        for (int k = 0; k < SubQuestion.size(); k++) {
            if (isCellShown(k)) {
                SubQuestion.get(k).getValue(context);
            } else {
                // Hidden cells are emptied so that an earlier answer is not saved for them.
                SubQuestion.get(k).setEmptyValue();
            }
        }
    }

    @Override
    public void setValue(Map<String, String> results) {
        for (int k = 0; k < SubQuestion.size(); k++) {
            BaseQuestion cell = SubQuestion.get(k);
            cell.setValue(results);
            // The table counts as answered if any single cell restored a value.
            if (cell.isHavaValue) {
                isHavaValue = true;
            }
        }
    }

    @Override
    public void setEmptyValue() {
        for (int k = 0; k < SubQuestion.size(); k++) {
            SubQuestion.get(k).setEmptyValue();
        }
        Value = "";
    }

    @Override
    public void getInsertResultSql() {
        StringBuilder fields = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (int k = 0; k < SubQuestion.size(); k++) {
            BaseQuestion cell = SubQuestion.get(k);
            // Plain joining relies on each cell's Field and Value being comma-terminated
            // fragments, as the question types here produce.
            cell.getInsertResultSql();
            fields.append(cell.Field);
            values.append(cell.Value);
        }
        Field = fields.toString();
        Value = values.toString();
    }
}
