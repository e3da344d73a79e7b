package com.example.datiba.paper;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.framework.log.LogTracer;
import com.example.datiba.tools.Tools;

public class LogicScripts {

    /**
     * indexOfScript returns the first keyword the statement contains, so order matters. JumpEndD
     * and JumpEnd6 come before JumpEnd, which both contain. RelationShowRowColumn[ and
     * RelationHideRowColumn[ come before ShowRowColumn[ and HideRowColumn[, which they contain.
     */
    private static String[] scriptkeywords = new String[] { "Evaluate[", "FinalScring[", "Jump[", "JumpEndD", "JumpEnd6",
            "JumpEnd", "Message[", "RelationShowRowColumn[", "RelationHideRowColumn[", "Mutex[", "Infection[",
            "Show[", "ShowAdd[", "ShowType[", "ShowRowColumn[", "ShowRowColumnAdd[", "SHideOption[", "Hide[",
            "HideAdd[", "HideType[", "HideRowColumn[", "HideRowColumnAdd[", "HideLess[", "HideMore[" };

    /**
     * 解析逻辑脚本
     *
     * @param context
     * @param paper
     * @param currentq
     * @param pid
     * @param isQScript
     * @param script
     */
    public static void parse(Context context, Paper paper, BaseQuestion currentq, int pid, boolean isQScript,
            String script) {
        // 以分号为分割点，依次解析各条语句
        String[] scripts = script.split(";");
        // Starts each run with no jump, so the early return below reacts only to a result set by
        // this script.
        paper.setJumpResult("");
        for (int i = 0; i < scripts.length; i++) {
            try {
                // 语句为空则跳过
                if (!TextUtils.isEmpty(scripts[i].trim())) {
                    // 以关键字TODO为分割点
                    String[] iscripts = scripts[i].split("TODO");
                    boolean expression = true;
                    String item_script = iscripts[0];
                    // 有两段，则前段为条件描述语句，后段为脚本语句
                    if (iscripts.length > 1) {
                        // The condition goes through LogicExpression.Parse with this page's id,
                        // and ExpressionString.If then decides it.
                        String expression2 = LogicExpression.Parse(paper, pid, iscripts[0].trim());
                        try {
                            // 判断语句是否成功
                            expression = ExpressionString.If(expression2);
                        } catch (Exception e) {
                            // A condition that cannot be evaluated counts as false, so its action
                            // is skipped rather than run.
                            expression = false;
                            e.printStackTrace();
                        }
                        item_script = iscripts[1];

                    }
                    // 执行语句
                    if (expression) {
                        // Option scripts have no jump handling. Only question scripts can stop the
                        // loop early.
                        if (!isQScript) {
                            ExecutOption(paper, pid, currentq, item_script);
                        } else {
                            executeQuestion(context, paper, pid, currentq, item_script);
                            // 有跳页检查逻辑，若跳页则退出逻辑
                            if (!TextUtils.isEmpty(paper.getJumpResult())) {
                                // Once a Jump, JumpEnd, JumpEndD, JumpEnd6 or Message statement
                                // sets a result, the statements after it are not run.
                                return;
                            }
                        }
                    }

                }

            } catch (Exception e) {
                // A failing statement is only logged, and the loop goes on with the next
                // statement.
                LogTracer.printException(e);
            }
        }

    }

    /**
     * get current logic function type
     *
     * @param script
     * @return
     */
    private static int indexOfScript(String script) {
        // Returns an index into scriptkeywords, or -1 when no keyword matches, which callers treat
        // as "do nothing".
        for (int i = 0; i < scriptkeywords.length; i++) {
            if (script.contains(scriptkeywords[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 执行函数
     *
     * @param context
     * @param paper
     * @param currentpid
     * @param q
     * @param statement
     */
    public static void executeQuestion(Context context, Paper paper, int currentpid, BaseQuestion q, String statement) {
        int scriptType = indexOfScript(statement);
        if (scriptType != -1) {
            // The argument lies between the first "[" and the first "]". "Jump[5]" gives "5". A
            // statement with no brackets, such as "JumpEnd", gives start 0 and end -1, so exp
            // stays "".
            int start = statement.indexOf("[") + 1;
            int end = statement.indexOf("]");
            String exp = "";
            String s = scriptkeywords[scriptType];
            if ((end - start) > 0) {
                exp = statement.substring(start, end);
            }
            // Each branch compares the matched keyword. A keyword with no branch, or the empty
            // ShowType[/HideType[ branch, leaves the statement without effect.
            if (scriptkeywords[scriptType].equals("Evaluate[")) {
                Evaluate(paper, currentpid, q, exp);
            } else if (scriptkeywords[scriptType].equals("FinalScring[")) {
                try {
                    // Gets the whole statement rather than exp, because FinalScring cuts its own
                    // brackets.
                    FinalScring(paper, currentpid, q, statement);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (scriptkeywords[scriptType].equals("Jump[")) {
                Jump(paper, currentpid, q, exp);
            } else if (scriptkeywords[scriptType].equals("JumpEndD")) {
                paper.setJumpResult("JumpEndD");
            } else if (scriptkeywords[scriptType].equals("JumpEnd6")) {
                // JumpEnd6 maps to the Paper's quota-full constant, while JumpEnd and JumpEndD
                // store their keyword as the result.
                paper.setJumpResult(Paper.JUMP_RESULT_QUOTA_FULL);
            } else if (scriptkeywords[scriptType].equals("JumpEnd")) {
                paper.setJumpResult("JumpEnd");
            } else if (scriptkeywords[scriptType].equals("Message[")) {
                paper.setJumpResult("Message");
                // Sets a jump result, so parse stops after a message, and the bracket text is kept
                // for display.
                paper.MessageInfo = exp;
            }
            else if (scriptkeywords[scriptType].equals("Show[")) {
                // Show[ALL] makes every question on the current page visible.
                if (exp.equals("ALL")) {
                    paper.showHideQuestionPage(currentpid, true);
                }
                else
                {
                    paper.showHideQuestionPage(currentpid, false);
                    // A Show list is exclusive: the whole page is hidden first, so only the named
                    // questions stay visible. Hide works the other way round.
                    ShowHide(paper, currentpid, exp, true);
                }

            } else if (scriptkeywords[scriptType].equals("Hide[")) {
                if (exp.equals("ALL")) {
                    paper.showHideQuestionPage(currentpid,false);
                }
                else
                {
                    paper.showHideQuestionPage(currentpid,true);
                    ShowHide(paper, currentpid, exp, false);
                }

            } else if (scriptkeywords[scriptType].equals("SHideOption[")) {
                SHideOption(context, paper, currentpid, exp, false);
            } else if (scriptkeywords[scriptType].equals("ShowAdd[")) {
                // The Add variants change only the named questions and keep everything else as it
                // is.
                ShowHide(paper, currentpid, exp, true);
            } else if (scriptkeywords[scriptType].equals("HideAdd[")) {
                ShowHide(paper, currentpid, exp, false);
            } else if (scriptkeywords[scriptType].equals("ShowType[") || scriptkeywords[scriptType].equals("HideType[")) {

            } else if (scriptkeywords[scriptType].equals("ShowRowColumn[")) {
                // The last flag picks reset mode. With true, the matrix is made fully visible and
                // then rebuilt; with false (the Add variants), only the listed rows and columns
                // change.
                ShowRowColumn(paper, currentpid, q, exp, true, true);
            } else if (scriptkeywords[scriptType].equals("HideRowColumn[")) {
                ShowRowColumn(paper, currentpid, q, exp, false, true);
            } else if (scriptkeywords[scriptType].equals("HideRowColumnAdd[")) {
                ShowRowColumn(paper, currentpid, q, exp, false, false);
            } else if (scriptkeywords[scriptType].equals("ShowRowColumnAdd[")) {
                ShowRowColumn(paper, currentpid, q, exp, true, false);

            } else if (scriptkeywords[scriptType].equals("RelationHideRowColumn[")) {
                // Relation variants take row and column numbers from other questions' answers, not
                // from literal numbers.
                RelationShowRowColumn(paper, currentpid, q, exp, false, true);

            } else if (scriptkeywords[scriptType].equals("RelationShowRowColumn[")) {
                RelationShowRowColumn(paper, currentpid, q, exp, true, true);
            }

        }
    }

    /**
     * Evaluate[计算语句勿加分号]
     *
     * @param paper
     * @param currentpid
     * @param q
     * @param exp
     */
    private static void Evaluate(Paper paper, int currentpid, BaseQuestion q, String exp) {
        String computeValue = "";
        // "Q1,Q2" stores each item's result followed by "|". If Q1 is "a" and Q2 is "b", the value
        // becomes "a|b|". A single item is stored with no separator.
        String[] items = exp.split(",");
        if (items.length == 1) {
            computeValue = ComputeItem(paper, currentpid, items[0]);
        } else {
            for (int i = 0; i < items.length; i++) {
                computeValue += ComputeItem(paper, currentpid, items[i]) + "|";
            }
        }
        q.setValue(computeValue.trim());
    }

    /**
     * 语句计算
     *
     * @param paper
     * @param currentpid
     * @param item
     * @return
     */
    private static String ComputeItem(Paper paper, int currentpid, String item) {
        String returnValue = "";
        // An item with no "+" is either a question tag, whose stored value is used, or a literal
        // returned unchanged. A sum such as "Q1+Q2" is parsed and evaluated.
        String[] its = item.split("\\+");
        if (its.length == 1) {
            if (item.contains("Q")) {

                // An unknown tag leaves the result "", so the target question gets an empty value.
                BaseQuestion tempq = paper.findQuestionByQtag(currentpid, item);
                if (tempq != null) {
                    returnValue = tempq.Value;
                }
            }else {
                returnValue=item;
            }
        } else {
            String exp = LogicExpression.Parse(paper, currentpid, item);
            returnValue = ExpressionString.Eval(exp);
        }
        return returnValue;
    }

    /**
     * 逻辑计算 勿加分号
     *
     * @param paper
     * @param currentpid
     * @param q
     * @param exp
     */
    @SuppressWarnings("unused")
    private static void FinalScring(Paper paper, int currentpid, BaseQuestion q, String exp) {
        // The statement must start with "FinalScring[", whose 12 characters substring(12) drops.
        // The rest is split into "+"-separated terms, and their sum is stored as the question's
        // value.
        if(exp.length()>=11)
        {
            // Expects the trimmed statement to start with "FinalScring[" (12 characters), which
            // substring(12) removes. The last character, the closing bracket, is dropped next.
            String s=exp.trim().substring(12);
            String[] items = s.substring(0, s.length() - 1).split("\\+");
            double[] qitems = new double[items.length];
            for (int i = 0; i < items.length; i++) {
                if (items[i].contains("QScore")) {
                    // A QScore term loses its first 7 and last 8 characters. The rest must be
                    // "tag:score,score,..." or the term counts as 0.
                    String[] subitem = items[i].substring(7, items[i].length() - 8).split(":");
                    if (subitem.length != 2) {
                        qitems[i] = 0;
                    } else {
                        int temp;
                        qitems[i] = 0;
                        // The tag's answer is read as a 1-based option number, and that option's
                        // score is looked up. An answer of "2" with scores "5,3,1" gives 3.
                        subitem[0] = paper.getqValueByQtag(currentpid, subitem[0]);

                        if (!TextUtils.isEmpty(subitem[0]) && !subitem[0].equals("-1")) {
                            try {
                                temp = Tools.safeConvertInt(subitem[0],-1);
                                if (temp != -1) {

                                    if (temp > 0) {
                                        String[] optionScore = subitem[1].split(",");
                                        // An answer past the end of the score list, or a value of
                                        // 0 or below, leaves the term at 0.
                                        if (optionScore.length >= temp) {

                                            qitems[i] = Float.parseFloat(optionScore[temp - 1]);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (items[i].contains("Q")) {
                    try {
                        // Any other term with "Q" adds that question's value as a number, with 0
                        // when it doesn't convert. Terms with no "Q" keep the array's default of
                        // 0.
                        String qValue=paper.getqValueByQtag(currentpid,items[i]);
                        qitems[i] = Tools.safeConvertDouble(qValue.trim(),0.0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        qitems[i] = 0;
                    }

                }
            }
            double sum = 0;
            for (int i = 0; i < qitems.length; i++) {
                sum += qitems[i];
            }
            // A NaN sum is stored as 0. Otherwise a sum of 5 and 3 is stored as "8.0".
            if (Double.isNaN(sum)) {
                sum = 0;
            }
            q.Value = String.valueOf(sum);
        }

    }

    /**
     * Jump[页码或者题编码]
     *
     * @param paper
     * @param currentPageId
     * @param q
     * @param exp
     */
    private static void Jump(Paper paper, int currentPageId, BaseQuestion q, String exp) {
        // Only the first Jump in one run of a script takes effect.
        if (!"Jump".equals(paper.getJumpResult())) {
            int jumpPid;
            if (exp.contains("Q")) {
                // A tag jumps to the page that holds that question. A number is a 1-based page,
                // made 0-based here, and a number that doesn't convert gives -2.
                jumpPid = paper.getPageIndexByQtag(currentPageId, exp);
            } else {
                jumpPid = Tools.safeConvertInt(exp,-1) - 1;
            }
            // Only forward jumps to an existing page are taken. A backward or same-page target
            // changes nothing.
            if (jumpPid > currentPageId && jumpPid < paper.questionPages.size()) {
                // The pages skipped over are hidden and emptied. From page 1, "Jump[5]" targets
                // page 4 and clears pages 2 and 3.
                for (int i = currentPageId + 1; i < jumpPid; i++) {
                    paper.questionPages.get(i).setVisible(false);
                    paper.questionPages.get(i).setEmptyValue();
                }
                paper.currentpid = jumpPid;
                paper.setJumpResult("Jump");
            }
        }

    }

    /**
     * ShowHide[QTag,QTag]
     *
     * @param paper
     * @param currentpid
     * @param exp
     * @param isshow
     */
    private static void ShowHide(Paper paper, int currentpid, String exp, boolean isshow) {
        // Only entries containing "Q" are looked up. Unknown tags and other entries are ignored.
        String[] items = exp.split(",");
        for (int i = 0; i < items.length; i++) {
            if (items[i].contains("Q")) {
                BaseQuestion ques = paper.findQuestionByQtag(currentpid, items[i]);
                if (ques != null) {
                    ques.IsShow = isshow;
                }
            }
        }

    }

    /**
     * SHideOption[Q1,2]
     *
     * @param ctx
     * @param paper
     * @param currentpid
     * @param exp
     * @param isshow
     */
    private static void SHideOption(Context ctx, Paper paper, int currentpid, String exp, boolean isshow) {
    }

    /**
     * RelationShowRowColumn[矩阵行标题QTag:矩阵列标题QTag]
     *
     * @param paper
     * @param currentPid
     * @param baseQuestion
     * @param exp
     * @param isShow
     * @param isHideAll
     */
    private static void RelationShowRowColumn(Paper paper, int currentPid, BaseQuestion baseQuestion, String exp,
            boolean isShow, boolean isHideAll) {
        // The part before ":" names the question whose "|"-separated answer gives the row numbers.
        // The part after it names the question that gives the column numbers. Either part may be
        // empty.
        String[] items = exp.split(":");
        boolean hasRow = items.length >= 1 && items[0].trim().length() > 0;
        boolean hasColumn = items.length >= 2 && items[1].trim().length() > 0;
        BaseQuestion rowQuestion = hasRow ? paper.findQuestionByQtag(currentPid, items[0]) : null;
        BaseQuestion columnQuestion = hasColumn ? paper.findQuestionByQtag(currentPid, items[1]) : null;
        // If a named question is missing, the method returns before anything is reset, so the
        // matrix stays unchanged.
        if ((hasRow && rowQuestion == null) || (hasColumn && columnQuestion == null)) {
            return;
        }
        // In reset mode the table is first made fully visible. Then each named side is set to the
        // opposite state, and only the selected rows or columns get the requested state.
        if (isHideAll) {
            baseQuestion.setTableRowVisible(true);
            baseQuestion.setTableColumVisible(true,baseQuestion.Type);
        }
        if (items.length >= 1 && items[0].trim().length() > 0) {
            if (isHideAll) {
                baseQuestion.setTableRowVisible(!isShow);
            }
            String[] rowIndexs = rowQuestion.Value.split("\\|");
            if (rowIndexs.length > 0) {
                // Sub-questions of an mt matrix hold Width cells per row, so row r starts at
                // (r-1)*Width. With Width 3, row 2 is sub-question 3. Other types have one
                // sub-question per row.
                if(baseQuestion.Type == QuestionType.mt)
                {
                    for (int i = 0; i < rowIndexs.length; i++) {
                        try {
                            int  index = Integer.parseInt(rowIndexs[i]);
                            baseQuestion.SubQuestion.get((index-1)*baseQuestion.Width).IsShow = isShow;

                        } catch (Exception e) {
                            // A non-numeric or out-of-range index is only logged, and the other
                            // indexes are still applied.
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    for (int i = 0; i < rowIndexs.length; i++) {
                        try {
                            int  index = Integer.parseInt(rowIndexs[i]);
                            baseQuestion.SubQuestion.get(index-1).IsShow = isShow;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
        // Columns are handled only when the part after ":" is not blank.
        if (items.length >= 2 && items[1].trim().length() > 0) {
            if (isHideAll) {
                baseQuestion.setTableColumVisible(!isShow,baseQuestion.Type);
            }
            String[] columnIndexs = columnQuestion.Value.split("\\|");
            if (columnIndexs.length > 0) {
                // For mt, a column's flag is stored on the sub-question at position column-1.
                if(baseQuestion.Type == QuestionType.mt)
                {
                    for (int i = 0; i < columnIndexs.length; i++) {
                        try {
                            int  index = Integer.parseInt(columnIndexs[i]);
                            baseQuestion.SubQuestion.get(index-1).IsMulitiColumnShow = isShow;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    // For other types, a column is the option at that position in every row, so
                    // each sub-question's matching option is changed.
                    for (int j = 0; j < baseQuestion.SubQuestion.size(); j++) {
                        BaseQuestion subQuestion = baseQuestion.SubQuestion.get(j);
                        if (subQuestion != null) {
                            for (int i = 0; i < columnIndexs.length; i++) {
                                try {
                                    int  index = Integer.parseInt(columnIndexs[i]);
                                    subQuestion.Options.get(index-1).IsShow = isShow;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

            }
        }

    }

    /**
     * ShowRowColumn/HideRowColumn[矩阵行序号:矩阵列序号]
     *
     * @param paper
     * @param currentpid
     * @param exp
     * @param isshow
     * @param ishideall
     */
    private static void ShowRowColumn(Paper paper, int currentpid, BaseQuestion q, String exp, boolean isshow,
            boolean ishideall) {
        // Same visibility rules as RelationShowRowColumn, but the row and column numbers are
        // literal. "1,3:2" targets rows 1 and 3 and column 2.
        if (ishideall) {
            q.setTableRowVisible(true);
            q.setTableColumVisible(true,q.Type);
        }
        // A blank part before ":" leaves the rows alone. "1,3" with no ":" changes only rows.
        String[] items = exp.split(":");
        if (items.length >= 1 && items[0].trim().length() > 0) {
            if (ishideall) {
                q.setTableRowVisible(!isshow);
            }
            String[] rowindexs = items[0].split(",");
            if (rowindexs.length > 0) {
                if(q.Type==QuestionType.mt)
                {
                    for (int i = 0; i < rowindexs.length; i++) {
                        try {
                            int index = Integer.parseInt(rowindexs[i]);
                            // For mt, row numbers are turned into the first cell of that row, as
                            // in RelationShowRowColumn.
                            q.SubQuestion.get((index - 1) * q.Width).IsShow = isshow;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    for (int i = 0; i < rowindexs.length; i++) {
                        try {
                            int index = Integer.parseInt(rowindexs[i]);
                            q.SubQuestion.get(index - 1).IsShow = isshow;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
        if (items.length >= 2 && items[1].trim().length() > 0) {
            if (ishideall) {
                q.setTableColumVisible(!isshow,q.Type);
            }
            // Column numbers are 1-based, and each is handled on its own.
            String[] columnIndexs = items[1].split(",");
            if (columnIndexs.length > 0) {
                if(q.Type==QuestionType.mt)
                {
                    for (int i = 0; i < columnIndexs.length; i++) {
                        try {
                            int index = Integer.parseInt(columnIndexs[i]);
                            q.SubQuestion.get(index-1).IsMulitiColumnShow = isshow;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    for (int j = 0; j < q.SubQuestion.size(); j++) {
                        BaseQuestion subQuestion = q.SubQuestion.get(j);
                        if (subQuestion != null) {
                            for (int i = 0; i < columnIndexs.length; i++) {
                                try {
                                    int index = Integer.parseInt(columnIndexs[i]);
                                    subQuestion.Options.get(index-1).IsShow = isshow;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * 设置选项的执行脚本
     */
    public static void ExecutOption(Paper paper, int currentpid, BaseQuestion q, String statement) {
        // Handles only the option keywords Show[, Hide[, ShowAdd[, HideAdd[, HideLess[ and
        // HideMore[. Other matched keywords do nothing here. The argument is cut out in the same
        // way as in executeQuestion.
        int scriptType = indexOfScript(statement);
        if (scriptType != -1) {
            int start = statement.indexOf("[") + 1;
            int end = statement.indexOf("]");
            String exp = "";
            if ((end - start) > 0) {
                exp = statement.substring(start, end);
            }
            if (scriptkeywords[scriptType].equals("Show[")) {
                if (exp.equals("ALL")) {
                    // As on pages, Show[ALL] shows every option. A Show list first hides all
                    // options, so only the listed ones remain.
                    q.showHideAllOption(true);
                }else
                {
                    q.showHideAllOption(false);
                    ShowHideOption(paper, currentpid, q,exp,true);
                }

            } else if (scriptkeywords[scriptType].equals("Hide[")) {
                if (exp.equals("ALL")) {
                    q.showHideAllOption(false);
                }else
                {
                    q.showHideAllOption(true);
                    ShowHideOption(paper, currentpid, q,exp,false);
                }
            } else if (scriptkeywords[scriptType].equals("ShowAdd[")) {
                ShowHideOption(paper, currentpid, q,exp,true);
            } else if (scriptkeywords[scriptType].equals("HideAdd[")) {
                ShowHideOption(paper, currentpid, q,exp,false);
            } else if (scriptkeywords[scriptType].equals("HideLess[")) {
                // The last flag picks which options are hidden: those before the reference
                // (HideLess) or those after it (HideMore).
                HideLessMoreOption(paper,currentpid,q,exp,false,true);
            } else if (scriptkeywords[scriptType].equals("HideMore[")) {
                HideLessMoreOption(paper,currentpid,q,exp,false,false);
            }
        }
    }

    /**
     * ShowHide[选项序号,选项序号...] 或 ShowHide[QTag(取其选中的选项)]
     *
     * @param paper
     * @param currentpid
     * @param q
     * @param exp
     * @param isshow
     */
    private static void ShowHideOption(Paper paper, int currentpid, BaseQuestion q, String exp, boolean isshow) {
        // The argument is either one question tag or a list of 1-based option numbers.
        String[] items = exp.split(",");

        // With a single tag, q copies the pattern of that question's checked options by position.
        // If options 2 and 4 are checked there, q's options at indexes 1 and 3 change.
        if (items.length == 1 && items[0].contains("Q")) {
            BaseQuestion ques = paper.findQuestionByQtag(currentpid, items[0].trim());

            if (ques != null) {
                for (int i = 0; i < ques.Options.size(); i++) {
                    if (ques.Options.get(i).IsChecked) {
                        q.showHideAppointOption(i, isshow);
                    }
                }
            }
        } else {
            for (int i = 0; i < items.length; i++) {
                try {
                    // "2,4" targets indexes 1 and 3. Numbers out of range are skipped, and entries
                    // that are not numbers are logged.
                    int index = Integer.parseInt(items[i]) - 1;
                    if (index >= 0 && index < q.Options.size()) {
                        q.showHideAppointOption(index, isshow);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     *  HideLess/HideMore[选项序号或QTag]：隐藏该选项之前或之后的选项
     * @param paper
     * @param currentpid
     * @param q
     * @param exp
     * @param isshow
     * @param isless
     */
    private static void HideLessMoreOption(Paper paper,int currentpid,BaseQuestion q,String exp,boolean isshow,boolean isless)
    {
        // The reference option is found first as a 1-based number, then made 0-based. An unusable
        // value ends as -2, and nothing changes.
        int resultValue=-1;
        if(exp.contains("Q"))
        {
            BaseQuestion tempq= paper.findQuestionByQtag(currentpid,exp);
            if(tempq!=null)
            {
                if(isless)
                {
                    // With a tag, HideLess uses the first value in its "|"-separated answer and
                    // HideMore the last. With "1|4", HideLess uses 1 and HideMore uses 4.
                    resultValue=Tools.safeConvertInt(tempq.Value.split("\\|")[0],-1);
                }
                else
                {
                    String[] temp=tempq.Value.split("\\|");
                    resultValue=Tools.safeConvertInt(temp[temp.length-1],-1);
                }
            }
        }
        else
        {
            resultValue=Tools.safeConvertInt(exp.trim(),-1);
        }
        resultValue--;
        if(resultValue>=0&&resultValue<q.Options.size())
        {
            // All options are shown again first, so only the latest HideLess or HideMore applies.
            // HideLess[3] then hides indexes 0 and 1, and the reference option itself stays
            // visible.
            q.showHideAllOption(true);
            if(isless)
            {
                for (int i = 0; i <resultValue; i++) {
                    q.Options.get(i).IsShow=false;
                }
            }
            else
            {
                for (int i = resultValue+1; i < q.Options.size(); i++) {
                    q.Options.get(i).IsShow=false;
                }
            }
        }
    }
}
