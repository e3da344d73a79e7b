/*
 * Abstract model of one survey question: its parsed attributes, answer text, scripts, options and
 * sub-questions, plus shared view-building helpers. The base constructor fills fields from an
 * attribute map. scriptClassify then splits the combined QScript into jump/message, option-hiding
 * and remaining parts. At run time execScript hands the scripts to LogicScripts and rebuilds
 * templated titles from OldTitle, and the visibility helpers set IsShow and related flags.
 * Subclasses supply showQuestion and override the value and insert hooks, which in
 * DropSelectQuestion replace Field and Value with SQL fragments.
 */
package com.example.datiba.paper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cmcc.datiba.utils.ImageUtils;
import com.example.datiba.servey.R;
import com.example.datiba.utils.SerUrlS;

import java.util.ArrayList;
import java.util.Map;

public abstract class BaseQuestion {
    /**
     * Numeric id that subclasses use as the Android view id. QTag is the textual id from the
     * attributes and is also the key for saved results and the SQL column name.
     */
    public int Id = 0;
    public QuestionType Type = null;
    public String QTag = "";
    public String Title = "";
    /**
     * Template form of the title. When it contains "@@", execScript rebuilds Title from it on
     * every run, so direct edits to Title are overwritten.
     */
    public String OldTitle = "";
    public String RowTitle = "";
    public String Field = "";
    /**
     * Holds the raw answer text until an insert hook rewrites it into a quoted SQL fragment.
     */
    public String Value = "";
    public String MonitorValue = "";//监测的结果
    public boolean IsMust = true;
    public boolean IsRandom = false;
    public boolean IsShow = true;
    public String QScript = "";
    public String JScript = "";
    public String OScript = "";
    /**
     * scriptClassify only appends to this field and never resets it.
     */
    public String singleScript = "";//SHideOption脚本
    public OptionList Options = null;
    public ArrayList<BaseQuestion> SubQuestion = null;
    public OptionValueList OptionValues = null;
    public int Width = 0;
    public boolean IsMulitiColumnShow = true;
    public ValidateType _validateType = ValidateType.Default;
    /**
     * When this list is non-empty, the title is treated as containing img tags: getShowTitle shows
     * only the text before the first tag, and showImageTitle renders the rest.
     */
    public ArrayList<String> TitleImages = null;//标题上的图片路径
    public ArrayList<String> TitleMedia = null;//标题上的视频路径
    public boolean isHavaValue = false;//是否已经保存值

    public BaseQuestion() {
        super();
    }

    /**
     * The ismust and israndom keys must be present, because their values are lower-cased with no
     * null check, and width, if present, must parse as an integer. Missing title, width, qscript
     * and oscript keys keep their defaults. Each script gets a trailing ";" so that every
     * statement ends cleanly when scriptClassify splits on ";".
     */
    public BaseQuestion(Map<String, String> attr) {
        QTag = attr.get("id");
        IsMust = (attr.get("ismust").toLowerCase().equals("true") ? true : false);
        Width = attr.containsKey("width") ? Integer.parseInt(attr.get("width"))
                : Width;
        IsRandom = attr.get("israndom").toLowerCase().equals("true") ? true
                : false;
        QScript = attr.containsKey("qscript") ? attr.get("qscript")
                + ";" : "";
        OScript = attr.containsKey("oscript") ? attr.get("oscript")
                + ";" : "";
        Title = attr.containsKey("title") ? attr.get("title") : Title;
    }

    public abstract void setInitInfo();

    public abstract LinearLayout showQuestion(Activity context);

    /**
     * 图片标题显示
     *
     * @param context
     */
    public void showImageTitle(Activity context, LinearLayout q) {
        // Renders the part of the title after its leading text. The title is split on the img
        // opening; each later piece either yields an image followed by its trailing text, or is
        // shown as plain text. Piece 0 is skipped because getShowTitle already shows it. Example:
        // for the title Pick<img src="/a.png" alt="" />one, piece 1 splits into "/a.png" and
        // "one", so an image from SERVER_URL5 + "a.png" is added, then a text view showing "one".
        if (TitleImages != null) {
            if (TitleImages.size() > 0) {
                String[] mixTitleArr = Title.split("<img src=\"");
                // Only tags that close exactly with this text are recognised; any other piece goes
                // to the plain-text branch and is shown as raw text.
                String alt = "\" alt=\"\" />";
                for (int i = 0; i < mixTitleArr.length; i++) {
                    if (mixTitleArr[i].contains(alt)) {
                        String[] mixTitleArr2 = mixTitleArr[i].split(alt);
                        ImageView imageview = new ImageView(context);
                        imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        // substring(1) drops the first character of the path (the leading "/" in
                        // the example) before it is appended to the server base URL. Glide loads
                        // the image into the view and scales it to fit.
                        Glide.with(context).load(SerUrlS.SERVER_URL5 + mixTitleArr2[0].substring(1, mixTitleArr2[0].length())).fitCenter().into(imageview);
                        q.addView(imageview);
                        if (mixTitleArr2.length > 1) {
                            TextView textView = new TextView(context);
                            textView.setText(mixTitleArr2[1].toString());
                            textView.setTextColor(Color.BLACK);
                            q.addView(textView);
                        }
                    } else {
                        if (i != 0) {
                            TextView textView = new TextView(context);
                            textView.setText(mixTitleArr[i].toString());
                            textView.setTextColor(Color.BLACK);
                            q.addView(textView);
                        }
                    }
                }
            }
        }
    }


    /**
     * 显示标题
     *
     * @param context
     * @return
     */
    public View getShowTitle(Activity context) {
        // Builds the title row. The number is QTag with every "Q" removed, so "Q12" gives "12. ";
        // line-break tags are stripped, and Html.fromHtml turns the rest into plain text. When
        // TitleImages is non-empty the title must contain "<img", because only the text before it
        // is used.
        View titleView = context.getLayoutInflater().inflate(R.layout.question_item_title, null);
        TextView textViewTitle = (TextView) titleView.findViewById(R.id.textView_title);
        View viewIsMust = titleView.findViewById(R.id.imageView_is_must);
        String tex = "";
        //处理有图的文字
        if (TitleImages == null || TitleImages.size() <= 0) {
            tex = Html.fromHtml((QTag.replace("Q", "") + ". " + this.Title.replace("<br />", "").replace("<br/>", ""))).toString();
        } else {
            tex = Html.fromHtml((QTag.replace("Q", "") + ". " + this.Title.substring(0, this.Title.indexOf("<img")).replace("<br />", "").replace("<br/>", ""))).toString();
        }

        // The required marker is visible only when IsMust is set and is removed from layout
        // otherwise.
        if (this.IsMust) {
            viewIsMust.setVisibility(View.VISIBLE);
        } else {
            viewIsMust.setVisibility(View.GONE);
        }
        textViewTitle.setText(tex);
        return titleView;
    }

    /**
     * 获取数据
     *
     * @param context
     */
    public void getValue(Activity context) {
    }

    /**
     * 获取已经存在的值
     */
    public void setValue(Map<String, String> results) {
    }

    /**
     * 清空value的值
     */
    public void setEmptyValue() {
        this.Value = "";
    }

    /**
     * 设置value的值
     */
    public void setValue(String qValue) {
        this.Value = qValue;
    }

    /**
     * 获取标准的插入sql格式
     */
    public void getInsertResultSql() {
    }

    /**
     * 获取标准的插入monitor sql格式
     */
    public void getMonitorInsertResultSql() {
    }

    /**
     * 执行题目的逻辑脚本以及动态标题脚本
     *
     * @param context    上下文对象
     * @param paper      试卷对象
     * @param questionId 题目ID
     */
    public void execScript(Context context, Paper paper, int questionId) {
        // Question-level scripts run before option scripts, flagged true and false respectively
        // for LogicScripts; an empty script is skipped.
        if (!TextUtils.isEmpty(this.QScript)) {
            LogicScripts.parse(context, paper, this, questionId, true, this.QScript);
        }
        if (!TextUtils.isEmpty(this.OScript)) {
            LogicScripts.parse(context, paper, this, questionId, false, this.OScript);
        }
        // 动态题干标题的执行
        if (this.OldTitle.contains("@@")) {
            // The title is rebuilt from the template each time, so OldTitle stays intact for later
            // runs.
            this.Title = ParseTitleScript.exec(paper, questionId, this.OldTitle);
        }
        // 动态选项的执行
        if (this.Type == QuestionType.rs || this.Type == QuestionType.ms || this.Type == QuestionType.mo || this.Type == QuestionType.md) {
            for (int i = 0; i < this.Options.size(); i++) {
                if (this.Options.get(i).OldTitle.contains("@@")) {
                    this.Options.get(i).Title = ParseTitleScript.exec(paper, questionId, this.Options.get(i).OldTitle);
                }
            }
        }
    }

    /**
     * 将QScript里的跳转和message部分分到JScript，SHideOption部分分到singleScript
     */
    public void scriptClassify() {
        // Splits QScript on ";" into three buckets, trimming each piece and ending it with ";":
        // pieces with Jump or Message go to JScript, pieces with only SHideOption go to
        // singleScript, and the rest stay in QScript. Example: "Jump(3);Hide(2);SHideOption(1);"
        // gives JScript "Jump(3);", singleScript "SHideOption(1);" and QScript "Hide(2);". Call it
        // once, because a second call clears JScript and finds nothing left to move.
        this.JScript = "";
        if (this.QScript.contains("Jump") || this.QScript.contains("Message") || this.QScript.contains("SHideOption")) {
            String[] scripts = this.QScript.split(";");
            this.QScript = "";
            for (int i = 0; i < scripts.length; i++) {
                if (scripts[i].contains("Jump") || scripts[i].contains("Message")) {
                    this.JScript += scripts[i].trim() + ";";
                } else {
                    if (scripts[i].contains("SHideOption")) {
                        this.singleScript += scripts[i].trim() + ";";
                    } else {
                        this.QScript += scripts[i].trim() + ";";
                    }
                }
            }
        }
    }


    /**
     * 设置小题是否显示
     *
     * @param isVisible
     */
    public void setTableRowVisible(boolean isVisible) {
        // Sets IsShow on every non-null sub-question; SubQuestion itself must be non-null.
        for (int i = 0; i < this.SubQuestion.size(); i++) {
            BaseQuestion questionModdle = this.SubQuestion.get(i);
            if (questionModdle != null)
                questionModdle.IsShow = isVisible;
        }
    }

    /**
     * 设置小题的列是否显示
     *
     * @param isVisible 是否显示
     */
    public void setTableColumVisible(boolean isVisible, QuestionType qType) {
        // For mt questions the flag sets each sub-question's IsMulitiColumnShow. For other types
        // it sets IsShow on every option of every sub-question, so each non-null sub-question
        // needs non-null Options.
        if (qType == QuestionType.mt) {
            for (int i = 0; i < this.SubQuestion.size(); i++) {
                BaseQuestion questionModdle = this.SubQuestion.get(i);
                if (questionModdle != null)
                    questionModdle.IsMulitiColumnShow = isVisible;
            }
        } else {
            for (int i = 0; i < this.SubQuestion.size(); i++) {
                BaseQuestion q = this.SubQuestion.get(i);
                if (q != null) {
                    for (int j = 0; j < q.Options.size(); j++) {
                        Option o = q.Options.get(j);
                        if (o != null) {
                            o.IsShow = isVisible;
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示或者隐藏全部选项
     *
     * @param isShow
     */
    public void showHideAllOption(boolean isShow) {
        // Only IsShow changes here, and checked states are kept, unlike showHideAppointOption,
        // which also unchecks an option it hides.
        for (int i = 0; i < this.Options.size(); i++) {
            this.Options.get(i).IsShow = isShow;
        }
    }

    /**
     * 显示或者隐藏指定选项
     *
     * @param isShow
     */
    public void showHideAppointOption(int optionIndex, boolean isShow) {
        // An index outside the option list is ignored. Hiding an option also unchecks it, and its
        // open-answer text is cleared whether it is shown or hidden.
        if (optionIndex >= 0 && optionIndex < this.Options.size()) {
            this.Options.get(optionIndex).IsShow = isShow;
            if (!isShow) {
                this.Options.get(optionIndex).IsChecked = isShow;
            }
            this.Options.get(optionIndex).OpenValue = "";
        }
    }

    /**
     * 获取当前开始的下标
     *
     * @return 开始的值
     */
    public int getMin() {
        // Both bounds are 0 in the base class.
        return 0;
    }

    /**
     * 获取当前结束的下标
     *
     * @return 结束的值
     */
    public int getMax() {
        return 0;
    }

    @Override
    public String toString() {
        return "Question [Id=" + this.Id + ", Type=" + this.Type
                + ", QTag=" + this.QTag + ", Title=" + this.Title + ", OldTitle=" + this.OldTitle
                + ", RowTitle=" + this.RowTitle + ", Field=" + this.Field
                + ", Value=" + this.Value + ", MonitorValue=" + this.MonitorValue + ", IsMust="
                + this.IsMust + ", IsRandom=" + this.IsRandom + ", IsShow="
                + this.IsShow + ", QScript=" + this.QScript + ", JScript="
                + this.JScript + ", OScript=" + this.OScript
                + ", singleScript=" + this.singleScript + ", Options=" + this.Options
                + ", SubQuestion=" + this.SubQuestion + ", OptionValues=" + this.OptionValues
                + ", Width=" + this.Width + ", IsMulitiColumnShow=" + this.IsMulitiColumnShow
                + ", _validateType=" + this._validateType + ", TitleImages=" + this.TitleImages
                + ", TitleMedia=" + this.TitleMedia + ", isHavaValue=" + this.isHavaValue + "]";
    }

    /**
     * 获取title下选项的内容布局
     */
    protected LinearLayout getQuestionContectLayout(Context context) {
        // Returns a vertical, full-width container with side margins from the
        // question_option_margin dimension, for a subclass to fill with option views. It is not
        // attached to any parent.
        LinearLayout linearLayoutOptions = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParamsOptions = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.question_option_margin);
        layoutParamsOptions.setMargins(margin, 0, margin, 0);
        layoutParamsOptions.gravity = Gravity.CENTER_VERTICAL;
        linearLayoutOptions.setOrientation(LinearLayout.VERTICAL);
        linearLayoutOptions.setLayoutParams(layoutParamsOptions);
        return linearLayoutOptions;
    }

    private class Elements {
    }
}
