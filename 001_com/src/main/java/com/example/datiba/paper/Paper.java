/*
 * Holds one loaded questionnaire as a list of QuestionPage objects and drives it page by page.
 * load parses the XML into questionPages, showPage builds one page's views, getPageValue reads and
 * validates that page's answers, and execJumpScript runs the page's jump logic, which leaves its
 * outcome in mJumpResult. setQuestionValue puts saved answers back into the questions, and the two
 * SQL builders join every question's field and value text for storage. Only getPageValue tests
 * questionPages for null; the other methods read it directly, so load must run first.
 */
package com.example.datiba.paper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;
import com.example.datiba.tools.Tools;
import com.example.datiba.utils.SerUrlS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

//所有问卷
public class Paper {

    private static final String TAG = Paper.class.getSimpleName();
    public int currentpid = 0;
    /**
     * Reset to an empty string at the start of each execJumpScript, so after that call an empty
     * value means no outcome was stored through setJumpResult during it.
     */
    private String mJumpResult = "";
    public static final String JUMP_RESULT_JUMP_END = "JumpEnd";
    public static final String JUMP_RESULT_QUOTA_FULL = "QuotaFull";
    public static final String JUMP_RESULT_JUMP_END_DISCRIMINATE = "JumpEndD";
    public static final String JUMP_RESULT_INTERRUPT = "Interrupt";
    public static final String JUMP_RESULT_MESSAGE = "Message";

    public String MessageInfo = "";

    /**
     *  所有的问题页集合
     */
    public ArrayList<QuestionPage> questionPages = null;

    /**
     * 加载试卷
     * @param prcode
     * @param XmlPagerStr
     * @param context
     */
    public void load(String prcode, String XmlPagerStr, Context context) {
        // Replaces any pages already held with the freshly parsed list; prcode is not read here.
        questionPages = LoadPaper.Load(XmlPagerStr, context); //问题页
    }

    /**
     * 按照题目编号查找题目对象
     * @param pid
     * @param QTag
     * @return
     */
    public BaseQuestion findQuestionByQtag(int pid, String QTag) {
        BaseQuestion baseQuestion = null;
        // The first pass matches only the text before the first "_" against QTag, so "Q5_2" finds
        // its parent Q5, and the full QTag is tried only when nothing matched. Neither loop breaks,
        // so the last match on pages 0..pid wins. pid must be below questionPages.size().
        String qtagParts[] = QTag.split("_");
        // The outer loop includes page pid itself, so a question on the current page can be found,
        // but later pages never are.
        for (int i = 0; i <= pid; i++) {
            for (int j = 0; j < this.questionPages.get(i).size(); j++) {
                BaseQuestion tq = this.questionPages.get(i).get(j);


                if (qtagParts[0].trim().equals(tq.QTag)) {
                    baseQuestion = tq;
                }
            }
        }
        // With "Q5_2", this second pass looks for the tag "Q5_2" itself, and only when no question
        // tagged "Q5" exists; for a tag without "_", it repeats the first comparison without the
        // trim.
        if (baseQuestion == null) {
            for (int i = 0; i <= pid; i++) {
                for (int j = 0; j < this.questionPages.get(i).size(); j++) {
                    BaseQuestion tq = this.questionPages.get(i).get(j);

                    if (QTag.equals(tq.QTag)) {
                        baseQuestion = tq;
                    }
                }
            }
        }
        return baseQuestion;
    }


    /* 显示页面 */
    public LinearLayout[] showPage(Activity context, int pid) {
        // Returns null, with no views built, when pid is outside the page list, so callers must
        // handle a null array.
        LinearLayout[] ll = null;

        if ((pid < 0) || (pid >= questionPages.size())) {
            return ll;
        } else {
            ll = this.questionPages.get(pid).show(context, this, pid);
        }

        return ll;
    }

    /**
     * 按照“当前页”,获得“上页”页号
     * @param pid
     * @return
     */
    public int getPrevPageIndex(int pid) {
        // The scan starts at pid itself, not pid - 1, and never tests page 0, which is the
        // fallback; with pid 3, page 3 hidden and page 2 shown, the result is 2.
        for (int i = pid; i > 0; i--) {
            if (this.questionPages.get(i).isShow) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 检查选中主选项开放项没有填写
     *
     * @param q
     * @return
     */
    private boolean checkOptionValue(Activity context, BaseQuestion q) {
        // Only rs, ms and mo questions are checked, and every other type passes. The first shown,
        // checked, open option whose OpenValue is empty raises the toast and fails the question.
        if (q.Type == QuestionType.rs || q.Type == QuestionType.ms || q.Type == QuestionType.mo) {
            for (int i = 0; i < q.Options.size(); i++) {
                if (q.Options.get(i).IsShow && q.Options.get(i).IsChecked && q.Options.get(i).IsOpenity && TextUtils.isEmpty(q.Options.get(i).OpenValue)) {
                    String selectOpentext = context.getString(R.string.select_open_text);
                    String qIsEmpty = context.getString(R.string.can_not_be_empty);

                    String msg = (q.QTag + selectOpentext + "\n\n" + qIsEmpty);
                    SystemInfo.Toast(context, msg);

                    return false;
                }
            }

        }
        return true;


    }

    /**
     * 提交页面答案
     *
     * @param context
     * @param pid
     * @param isMustPrompt
     * @return
     */
    public boolean getPageValue(Activity context, int pid, boolean isMustPrompt) {
        // No pages loaded means the answers cannot be submitted, while a pid outside the list
        // counts as valid, so stepping past the last page is not blocked here.
        if (questionPages == null) {
            return false;
        }
        if (pid < 0 || pid >= questionPages.size()) {
            return true;
        }
        // Shared prefix for every warning toast below.
        String qpromote = context.getString(R.string.dialog_question_tips) + "：";//提示

        for (int i = 0; i < this.questionPages.get(pid).size(); i++) {
            //判断不为空

            BaseQuestion q = this.questionPages.get(pid).get(i);
            LogTracer.printLogLevelDebug(TAG, q.Title + "_isShow_" + q.IsShow);
            // Hidden questions and types not listed here are skipped. getValue runs first so that
            // every check below sees the answer now on screen.
            if (q.IsShow && (q.Type == QuestionType.open || q.Type == QuestionType.ms || q.Type == QuestionType.mo || q.Type == QuestionType.rs || q.Type == QuestionType.ds || q.Type == QuestionType.table || q.Type == QuestionType.mt || q.Type == QuestionType.desc || q.Type == QuestionType.mutiopen || q.Type == QuestionType.md || q.Type == QuestionType.sum || q.Type == QuestionType.pic)) {
                q.getValue(context);

                boolean isCheckMust = q.IsMust;

                // Java binds && before ||, so mt questions are always checked for required
                // sub-rows, even when isMustPrompt is false or the question itself is not
                // mandatory.
                if (q.IsMust && isMustPrompt || q.Type == QuestionType.mt) {
                    //如果是单表单
                    if (q.Type == QuestionType.table) {
                        // The first shown, mandatory sub-question with an empty Value stops the
                        // submit; the toast names both the question title and the sub-question
                        // title.
                        for (int j = 0; j < q.SubQuestion.size(); j++) {
                            if (q.SubQuestion.get(j).IsShow) {
                                if ("".equals(q.SubQuestion.get(j).Value) && q.SubQuestion.get(j).IsMust) {
                                    String msg = qpromote + "\"" + q.QTag + "." + Tools.FilterStr(q.Title) + "\"\n\n\"" + Tools.FilterStr(q.SubQuestion.get(j).Title) + "\" \n\n" + context.getString(R.string.no_answer_check_please);

                                    SystemInfo.Toast(context, msg);

                                    return false;
                                }
                            }
                        }
                    } else if (q.Type == QuestionType.md) {
                        // The loop runs over Options but reads OptionValues at the same index, so
                        // OptionValues needs at least as many entries as Options. A SelectedId of
                        // "0" counts as no answer for that row.
                        for (int j = 0; j < q.Options.size(); j++) {
                            LogTracer.printLogLevelDebug(TAG, "q.OptionValues.get(j).SelectedId:" + q.OptionValues.get(j).SelectedId);
                            if (q.OptionValues.get(j).SelectedId.equals("0")) {
                                String msg = qpromote + "\"" + q.QTag + "\"" + context.getString(R.string.no_answer_check_please);
                                SystemInfo.Toast(context, msg);
                                return false;
                            }
                        }
                    } else if (q.Type == QuestionType.mt) {
                        // Same rule as the table branch, but the toast names only the question
                        // tag.
                        for (int j = 0; j < q.SubQuestion.size(); j++) {
                            if (q.SubQuestion.get(j).IsShow) {
                                if ("".equals(q.SubQuestion.get(j).Value) && q.SubQuestion.get(j).IsMust) {
                                    String msg = qpromote + "\"" + q.QTag + "\"" + context.getString(R.string.no_answer_check_please);
                                    SystemInfo.Toast(context, msg);

                                    return false;
                                }
                            }
                        }
                    } else if (q.Type == QuestionType.mutiopen)//多开放类型题
                    {
                        for (int m = 0; m < q.SubQuestion.size(); m++) {
                            // A hidden row is emptied by getValue and not checked.
                            if (!q.SubQuestion.get(m).IsShow) {
                                continue;
                            }
                            String subStr = q.SubQuestion.get(m).Value;
                            // Any exception in this row's checks, such as a failed cast or a
                            // non-numeric Number value in parseInt, is only logged, and the row
                            // then counts as passing.
                            OpenQuestion subQ = (OpenQuestion) q.SubQuestion.get(m);
                            //判断是否为空
                            try {
                                if ("".equals(subStr)) {
                                    String msg = qpromote + "\"" + q.QTag + "\"" + context.getString(R.string.sub_question_of_someone) + "\" \n" + Tools.FilterStr(subQ.Title) + "\" \n" + context.getString(R.string.no_answer_check_please);
                                    SystemInfo.Toast(context, msg);
                                    return false;
                                }
                                StringBuilder str = new StringBuilder();

                                //正则检测
                                if (!ValidateCheck.RegexpValidate(context, subQ._validateType, subQ.Value, str)) {
                                    String msg = qpromote + "\"" + q.QTag + "\" \n" + str.toString();
                                    SystemInfo.Toast(context, msg);

                                    return false;
                                }

                                //数字检测最大最小
                                switch (subQ._validateType) {
                                    case Number:
                                        if (Integer.parseInt(subStr) < subQ.getMin() || (Integer.parseInt(subStr) > subQ.getMax() && subQ.getMax() > 0)) {
                                            String msg = qpromote + "\"" + q.QTag + "\" \n" + context.getString(R.string.input_incorrect);
                                            SystemInfo.Toast(context, msg);

                                            return false;
                                        }
                                        break;

                                    case CnStr:
                                    case Default://默认
                                        if (subStr.length() < subQ.getMin() || (subStr.length() > subQ.getMax() && subQ.getMax() > 0)) {
                                            String msg = qpromote + "\"" + q.QTag + "\" \n" + context.getString(R.string.input_incorrect);
                                            SystemInfo.Toast(context, msg);

                                            return false;
                                        }

                                        break;
                                }

                            } catch (Exception ex) {
                                LogTracer.printException(ex);
                            }
                        }

                    } else if (q.Type == QuestionType.sum) {
                        // Blank rows add nothing, and rows that cannot be parsed are logged and
                        // skipped, so they also add nothing.
                        int inputCount = 0;
                        for (int m = 0; m < q.SubQuestion.size(); m++) {
                            try {
                                if (q.SubQuestion.get(m).Value.length() > 0) {
                                    inputCount += Integer.parseInt(q.SubQuestion.get(m).Value);
                                }
                            } catch (Exception ex) {
                                LogTracer.printException(ex);
                            }
                        }
                        // The total must equal Width exactly; with Width 100, rows 30 and 70 pass,
                        // while 30 and 60 fail.
                        if (inputCount != q.Width) {
                            String msg = qpromote + "\"" + q.QTag + context.getString(R.string.sum_must_equals) + q.Width;
                            SystemInfo.Toast(context, msg);

                            return false;
                        }
                    } else {
                        // For every other required type, an empty Value or "-1" counts as
                        // unanswered.
                        if ("".equals(q.Value) || q.Value.equals("-1")) {
                            String msg = qpromote + "\"" + q.QTag + "\"" + "\n" + context.getString(R.string.no_answer_check_please);
                            SystemInfo.Toast(context, msg);

                            return false;
                        }
                    }

                    // Open-option text is checked only in this required branch, after the answer
                    // itself has passed.
                    if (!checkOptionValue(context, q)) {
                        return false;
                    }
                }


                // Picture size limits are checked whether or not the question is mandatory or
                // isMustPrompt is set. The helper returns a primitive boolean, so x is never null
                // here.
                if (q.Type == QuestionType.pic) {
                    Boolean x = checkPictureUploadQuestion(context, qpromote, q);
                    if (x != null && !x) {

                        return x;
                    }
                }

                // Content checks run only on a non-empty answer and only when isMustPrompt is set,
                // so a blank optional answer skips them.
                if (q.Type == QuestionType.open && q.Value.length() > 0 && isMustPrompt) {
                    //对开放性题的内容进行校验
                    try {
                        StringBuilder str = new StringBuilder();
                        // Date, Time and DateTime skip the pattern check; none of the range
                        // branches below match them either, so they get no bounds.
                        if (q._validateType == ValidateType.Date
                                || q._validateType == ValidateType.Time
                                || q._validateType == ValidateType.DateTime) {

                        } else if (!ValidateCheck.RegexpValidate(context, q._validateType, q.Value, str)) {
                            String msg = qpromote + "\"" + q.QTag + "." + Tools.FilterStr(q.Title) + "\"" + "\n\n " + str.toString();

                            SystemInfo.Toast(context, msg);

                            return false;
                        }

                        if (q._validateType == ValidateType.Default || q._validateType == ValidateType.CnStr) {
                            // Length bounds apply to text, with max 0 or less meaning no upper
                            // bound; with min 2 and max 10, "a" fails.
                            if (q.Value.length() < q.getMin() || (q.Value.length() > q.getMax() && q.getMax() > 0)) {
                                String msg = qpromote + "\"" + q.QTag + "\"" + "\n" + context.getString(R.string.input_incorrect);
                                SystemInfo.Toast(context, msg);

                                return false;
                            }
                        } else if (q._validateType == ValidateType.Number) {
                            if (q.Value.length() > 0) {
                                // Unlike the multi-open rows, a value that cannot be parsed here
                                // fails the page.
                                try {
                                    int valInt = Integer.parseInt(q.Value);
                                    if (valInt < q.getMin() || (valInt > q.getMax() && q.getMax() > 0)) {
                                        String msg = qpromote + "\"" + q.QTag + "\"" + "\n" + context.getString(R.string.input_incorrect);
                                        SystemInfo.Toast(context, msg);
                                        return false;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    return false;
                                }
                            }
                        } else if (q._validateType == ValidateType.Float) {
                            if (q.Value.length() > 0) {
                                try {
                                    Float valFloat = Float.parseFloat(q.Value);
                                    // The float is compared with the integer bounds, and the toast
                                    // shows the allowed range as min-max.
                                    if (valFloat < q.getMin() || (valFloat > q.getMax() && q.getMax() > 0)) {
                                        String str1 = context.getString(R.string.must_in);
                                        String str2 = context.getString(R.string.must_between);
                                        String msg = qpromote + "\"" + q.QTag + "\"" + "\n" + str1 + q.getMin() + "-" + q.getMax() + str2;

                                        SystemInfo.Toast(context, msg);
                                        return false;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    return false;
                                }
                            }
                        }

                    } catch (Exception ex) {
                        LogTracer.printException(ex);
                    }
                } else if ((q.Type == QuestionType.ms || q.Type == QuestionType.mo) && q.Value != "" && isMustPrompt) {
                    // Counts checked options against the MultiSelectQuestion limits, where a limit
                    // of 0 disables that side; with min 2 and max 3, four checked options fail on
                    // max.
                    int selectCount = 0;
                    for (int j = 0; j < q.Options.size(); j++) {
                        try {
                            if (q.Options.get(j).IsChecked) {
                                selectCount++;
                            }
                        } catch (Exception ex) {
                            LogTracer.printException(ex);
                        }
                    }
                    MultiSelectQuestion pQ = (MultiSelectQuestion) q;
                    if (selectCount < pQ.min && pQ.min != 0) {
                        String msg = qpromote + "\"" + q.QTag + context.getString(R.string.min_select) + pQ.min + context.getString(R.string.selection);
                        SystemInfo.Toast(context, msg);

                        return false;
                    }

                    if (selectCount > pQ.max && pQ.max != 0) {
                        String msg = qpromote + "\"" + q.QTag + context.getString(R.string.max_select) + pQ.max + context.getString(R.string.selection);
                        SystemInfo.Toast(context, msg);

                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Sizes are compared in kilobytes: available() in bytes, divided by 1024 with integer
     * division, so a 1500-byte file counts as 1. When both min and max are 0, nothing is checked.
     * Each file must lie within min..max inclusive, and the first file outside it, or one that
     * cannot be opened or read, fails the question with a toast.
     */
    private boolean checkPictureUploadQuestion(Activity context, String qpromote, BaseQuestion q) {
        final int min = q.getMin();
        final int max = q.getMax();
        if (q instanceof PictureUploadQuestion) {
            PictureUploadQuestion pictureUploadQuestion = (PictureUploadQuestion) q;
            if (min == 0 && max == 0) return true;
            else if (pictureUploadQuestion.getQuestionType() > 1002) {
                for (int x = 0; x < pictureUploadQuestion.getRecordList().size(); x++) {
                    String path = "";
                    try {
                        /**
                         * 录音文件保存地址
                         */
                        path = pictureUploadQuestion.getRecordList().get(x).getFilePath();
                        File f = new File(path);
                        // The stream is closed in the finally block, so it is released even when
                        // available() throws.
                        FileInputStream fis = new FileInputStream(f);
                        int fileSize;
                        try {
                            fileSize = fis.available() / 1024;
                        } finally {
                            fis.close();
                        }
                        if (fileSize < min || fileSize > max) {
                            String msg = qpromote + "\"" + q.QTag + "\"" + "\n" + context.getString(R.string.input_picmax) + max + "--" + min + context.getString(R.string.input_picmin);

                            SystemInfo.Toast(context, msg);
                            return false;

                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        String msg = qpromote + "\"" + q.QTag + "\"" + "没有找到图片文件";
                        SystemInfo.Toast(context, msg);
                        return false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        String msg = qpromote + "\"" + q.QTag + "\"" + "校验异常";
                        SystemInfo.Toast(context, msg);
                        return false;
                    }
                }
            } else {

                for (int x = 0; x < pictureUploadQuestion.getSelectedImageList().size(); x++) {
                    try {
                        String path;
                        path = pictureUploadQuestion.getSelectedImageList().get(x);
                        File f = new File(path);
                        FileInputStream fis = new FileInputStream(f);
                        int fileSize;
                        try {
                            fileSize = fis.available() / 1024;
                        } finally {
                            fis.close();
                        }
                        if (fileSize < min || fileSize > max) {
                            String msg = qpromote + "\"" + q.QTag + "\"" + "\n" + context.getString(R.string.input_picmax) + max + "--" + min + context.getString(R.string.input_picmin);
                            SystemInfo.Toast(context, msg);
                            return false;

                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        String msg = qpromote + "\"" + q.QTag + "\"" + "没有找到图片文件";
                        SystemInfo.Toast(context, msg);
                        return false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        String msg = qpromote + "\"" + q.QTag + "\"" + "校验异常";
                        SystemInfo.Toast(context, msg);
                        return false;
                    }
                }
            }
        } else {
            // A pic-type question whose object is not a PictureUploadQuestion always fails
            // validation.
            String msg = qpromote + "\"" + q.QTag + "\"" + "不是图片上传题，请联系管理员编辑问卷。";
            SystemInfo.Toast(context, msg);
            return false;
        }
        return true;
    }

    /**
     * A non-negative InterruptPageId restores pages 0 through InterruptPageId and hides any page
     * where no question ended up with a value. A negative one restores every page and hides none.
     */
    public void setQuestionValue(Map<String, String> results, int InterruptPageId) {
        try {
            LogTracer.printLogLevelDebug(TAG, "测试问题答案的result的值:\n" + results.toString());

            if (InterruptPageId >= 0) {
                for (int i = 0; i < InterruptPageId + 1; i++) {
                    // When InterruptPageId is at or past the page count, the loop breaks on its
                    // first pass, so nothing is restored.
                    if (InterruptPageId >= questionPages.size()) break;
                    QuestionPage qp = this.questionPages.get(i);
                    int questionCount = qp.size();
                    int tempNullPage = 0;
                    for (int j = 0; j < qp.size(); j++) {
                        try {
                            // A question whose setValue throws is logged and skipped, and the rest
                            // of the page is still restored.
                            qp.get(j).setValue(results);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (!qp.get(j).isHavaValue)
                            tempNullPage += 1;
                    }
                    // 页内题目全部无值时隐藏该页
                    if (questionCount == tempNullPage) this.questionPages.get(i).isShow = false;
                }
            } else {
                for (int i = 0; i < this.questionPages.size(); i++) {
                    QuestionPage qp = this.questionPages.get(i);

                    for (int j = 0; j < qp.size(); j++) {
                        try {
                            qp.get(j).setValue(results);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LogTracer.printException(ex);
        }
    }

    /**
     * Returns the text before the first "|" of the answer, so "3|other" gives "3", and an empty
     * Value gives an empty string. "0" is returned only when no question matches.
     */
    public String getqValueByQtag(int pid, String QTag) {
        BaseQuestion q = findQuestionByQtag(pid, QTag);
        if (q != null) {
            return q.Value.split("\\|")[0];
        }
        return "0";
    }

    /**
     * A pid outside the page list is ignored.
     */
    public void showHideQuestionPage(int pid, boolean visible) {


        if ((pid >= 0) && (pid < questionPages.size())) {

            questionPages.get(pid).setVisible(visible);
        }
    }

    /**
     * Searches only the pages after pid and returns a zero-based page index, or -1 when the tag is
     * absent there.
     */
    public int getPageIndexByQtag(int pid, String qtag) {
        for (int i = pid + 1; i < this.questionPages.size(); i++) {
            for (int j = 0; j < this.questionPages.get(i).size(); j++) {
                BaseQuestion tq = this.questionPages.get(i).get(j);

                if (qtag.equals(tq.QTag)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Unlike the overload above, this searches from page 0 and returns the index plus one, so a
     * tag on page 0 gives 1; -1 still means not found.
     */
    public int getPageIndexByQtag(String qtag) {
        for (int i = 0; i < this.questionPages.size(); i++) {
            for (int j = 0; j < this.questionPages.get(i).size(); j++) {
                BaseQuestion tq = this.questionPages.get(i).get(j);

                if (qtag.equals(tq.QTag)) {


                    return i + 1;
                }
            }
        }
        return -1;
    }


    /**
     * The page index is not range-checked here, and the previous jump result is cleared before the
     * page's script runs.
     */
    public void execJumpScript(Activity context, int pid) {
        this.mJumpResult = "";
        this.questionPages.get(pid).execJumpScript(context, this, pid);
    }

    /**
     * 获得插入问卷结果的SQL语句
     *
     * @return
     */
    public String[] getInsertResultSql() {
        // For each question, getInsertResultSql is called before Field and Value are read. Values
        // pass through replaceBlank, pieces are joined with no separator of their own, and the
        // last character of each joined string is cut off. With no questions, substring(0, -1)
        // throws and the method returns null.
        try {
            String strFields = "";
            String strValues = "";
            for (int i = 0; i < questionPages.size(); i++) {
                for (int j = 0; j < questionPages.get(i).size(); j++) {
                    BaseQuestion bq = questionPages.get(i).get(j);
                    bq.getInsertResultSql();
                    strFields = strFields + questionPages.get(i).get(j).Field;

                    String value = SerUrlS.replaceBlank(questionPages.get(i).get(j).Value);
                    strValues = strValues + value;
                }


            }

            return new String[]{strFields.substring(0, strFields.length() - 1), strValues.substring(0, strValues.length() - 1)

            };
        } catch (Exception ex) {
            LogTracer.printException(ex);
            return null;
        }
    }


    public String[] getmonitorInsertResultSql() {
        try {
            String strFields = "";
            String strValues = "";
            for (int i = 0; i < questionPages.size(); i++) {
                for (int j = 0; j < questionPages.get(i).size(); j++) {
                    // Field and MonitorValue are reset to empty before each call, so the text read
                    // back comes only from this call.
                    questionPages.get(i).get(j).Field = "";
                    questionPages.get(i).get(j).MonitorValue = "";
                    questionPages.get(i).get(j).getMonitorInsertResultSql();
                    String Fields = questionPages.get(i).get(j).Field;
                    String Values = questionPages.get(i).get(j).MonitorValue;
                    strFields = strFields + Fields;
                    strValues = strValues + Values;
                }


            }

            return new String[]{strFields.substring(0, strFields.length() - 1), strValues.substring(0, strValues.length() - 1)

            };
        } catch (Exception ex) {
            // Any failure, including the substring on empty strings when there are no questions,
            // returns null without logging.
            ex.getStackTrace();
            return null;
        }
    }


    public String getJumpResult() {
        return mJumpResult;
    }

    /**
     * Stores the outcome that getJumpResult returns until the next execJumpScript clears it.
     */
    public void setJumpResult(String jumpResult) {
        mJumpResult = jumpResult;
    }

}
