package com.example.datiba.paper;

import com.cmcc.framework.log.LogTracer;

/**
 * 解析题干脚本<br>
 * 调研题干动态脚本解析类
 */
public class ParseTitleScript {

    /**
     * 得到解析后的题目<br>
     * 此方法只解析动态脚本<br>
     */
    public static String exec(Paper paper, int currentpid, String title) {
        /**
         * 在括号中进一步进行逻辑或逻辑表达式的解析并替换成对应的选项值
         */
        title = parseSet(paper, currentpid, title);
        /**
         * 将开放替换成对应的文本框的值
         */
        title = parseOpenValue(paper, currentpid, title);
        // Set markers are replaced before OpenValue markers. The Set scan ends a marker at the first
        // "]@@" after its start; the OpenValue scan uses the first "]@@" in the whole title.
        return title;
    }

    public static String exec(Package paper, int currentpid, String title) {

        return null;
    }

    /**
     * 解析动态脚本要进入的逻辑,或逻辑表达式<br>
     * 获取对应的选项值显示在题干上
     */
    private static String parseSet(Paper paper, int currentpid,
                                   String qtitle) {
        /**
         * 第一步 检测是否有@@Set[
         */
        String exp = "";
        String expValue = "";
        boolean expression_result = true;
        int start;
        int end;
        String[] args = {};

        // Each pass replaces the leftmost marker, so the loop ends only when no "@@Set[" text is
        // left. A value that itself contains "@@Set[" is parsed again in a later pass. A marker
        // with no "]@@" after it makes substring throw, because end is -1.
        while (qtitle.contains("@@Set[")) {
            start = qtitle.indexOf("@@Set[");
            end = qtitle.indexOf("]@@", start);
            // 6 is the length of "@@Set[", so exp is the text between the opening and the closing
            // marker.
            exp = qtitle.substring(start + 6, end);
            expValue = "";
            expression_result = true;
            // A body "A" gives one part; "ATODOB" gives A and B, where B is the condition.
            args = exp.split("TODO");
            int count = args.length;
            // With a condition, its text is evaluated and then also copied into args[0], so the
            // same text is used as the question spec below.
            if (args.length >= 2) {
                expression_result = ExpressionString.If(LogicExpression.Parse(paper, currentpid, args[1]));
                args[0] = args[1];
            }
            // A false condition leaves expValue empty, so the marker becomes two spaces.
            if (expression_result) {
                //问题代号:序号,序号,序号
                args = args[0].split(":");
                // Any spec containing a capital Q is looked up as a question tag on the current
                // page id; other specs are shown literally.
                if (args[0].contains("Q")) {
                    BaseQuestion q = paper.findQuestionByQtag(currentpid, args[0]);
                    if (q != null) {
                        // A multi-select spec such as "Q3:1,3" lists 1-based option numbers. Only
                        // checked options add their titles, numbers outside 1..size are skipped,
                        // and a non-numeric entry is logged and skipped.
                        if (args.length > 1 && q.Type == QuestionType.ms) {
                            //多选题
                            String[] arg2_items = args[1].split(",");
                            for (int i = 0; i < arg2_items.length; i++) {
                                try {
                                    int index = Integer
                                            .parseInt(arg2_items[i]);
                                    if (index > 0 && index <= q.Options.size() && q.Options.get(index - 1).IsChecked) {
                                        expValue += q.Options.get(index - 1).Title + ",";
                                    }
                                } catch (Exception e) {
                                    LogTracer.printException(e);
                                    continue;
                                }
                            }
                        } else if(q.Type == QuestionType.rs || q.Type == QuestionType.ms){
                            // Reached by single-choice questions and by multi-select ones whose
                            // spec has no numbers. Value holds 1-based option numbers joined by
                            // "|", so "1|3" yields the titles of options 1 and 3. Any bad number
                            // or index clears the whole result.
                            if(!"".equals(q.Value)) {
                                //单选题
                                try {
                                    String[] argValues = q.Value.split("\\|");
                                    for(int i = 0; i < argValues.length; i++) {
                                        expValue += q.Options.get(Integer.parseInt(argValues[i])-1).Title+",";
                                    }
                                }catch (Exception e) {
                                    expValue = "";
                                }
                            }
                        } else {
                            //填空题
                            expValue = q.Value + ",";
                        }
                    } else {
                        // An unknown tag gives an empty value.
                        expValue = "";
                    }

                } else {
                    // The whole marker body, condition text included, is shown unchanged.
                    expValue = exp + ",";
                }
            }
            // Every branch puts a comma after each item; this drops the last one, e.g. "Red,Blue,"
            // becomes "Red,Blue".
            if (expValue.length() > 0) {
                expValue = expValue.substring(0, expValue.length() - 1);
            }
            // Example: "You chose @@Set[Q2]@@." where Q2 is a single choice with Value "2" and
            // option 2 titled "Red" becomes "You chose  Red .". end + 3 skips the three characters
            // of "]@@".
            qtitle = qtitle.substring(0, start) + " " + expValue
                    + " " + qtitle.substring(end + 3);
        }

        return qtitle;
    }

    /**
     * 解析动态脚本要进入的逻辑,或逻辑表达式<br>
     * 获取对应选项的开放项值显示在题干上
     */
    private static String parseOpenValue(Paper paper, int currentpid,
                                         String qtitle) {
        /**
         * 第一步 检测是否有@@OpenValue[
         */
        String exp = "";
        String expValue = "";
        boolean expression_result = true;
        String[] args = {};
        int start;
        int end;
        // Runs on the title the Set pass produced, one marker per pass.
        while (qtitle.contains("@@OpenValue[")) {
            start = qtitle.indexOf("@@OpenValue[");
            end = qtitle.indexOf("]@@");
            // 12 is the length of "@@OpenValue[". Here end is the first "]@@" in the
            // whole title.
            exp = qtitle.substring(start + 12, end);
            expValue = "";
            expression_result = true;
            // Without a condition args[0] is the spec; with one, the condition text is evaluated
            // and also used as the spec.
            args = exp.split("TODO");
            exp = args[0];
            if (args.length >= 2) {
                expression_result = ExpressionString.If(LogicExpression.Parse(paper, currentpid, args[1]));
                exp = args[1];
            }
            if (expression_result) {
                args = exp.split(":");
                // A tag that finds no question gives an empty value.
                if (args[0].contains("Q")) {
                    BaseQuestion q = paper.findQuestionByQtag(currentpid, args[0]);
                    // Questions that are neither single nor multi choice leave the value empty
                    // here, unlike the Set pass.
                    if (q != null) {
                        // A listed option counts only when it is both checked and marked open, and
                        // its OpenValue text is used instead of its title.
                        if (args.length > 1 && q.Type == QuestionType.ms) {
                            //多选题
                            String[] arg2_items = args[1].split(",");
                            for (int i = 0; i < arg2_items.length; i++) {
                                try {
                                    int index = Integer
                                            .parseInt(arg2_items[i]);
                                    if (index > 0 && index <= q.Options.size() && q.Options.get(index - 1).IsChecked && q.Options.get(index - 1).IsOpenity) {
                                        expValue += q.Options.get(index - 1).OpenValue + ",";
                                    }
                                } catch (Exception e) {
                                    LogTracer.printException(e);
                                    continue;
                                }
                            }
                        } else if(q.Type == QuestionType.rs || q.Type == QuestionType.ms){
                            //单选题

                            //获取所选项中开放项的值
                            args = q.Value.split("\\|");
                            // An empty Value gives an empty result. A non-numeric number or an
                            // out-of-range number throws out of exec.
                            for(int i = 0; i < args.length && !"".equals(q.Value); i++) {
                                // Each "|"-separated number in Value is a 1-based option index;
                                // only options flagged open add their OpenValue.
                                int index = Integer.parseInt(args[i]);
                                if(q.Options.get(index - 1).IsOpenity) {
                                    expValue += q.Options.get(index - 1).OpenValue + ",";
                                }
                            }
                        }
                    }
                } else {
                    // A spec without "Q" is shown as written.
                    expValue = exp + ",";
                }
            }
            if(expValue.length() > 0) {
                expValue = expValue.substring(0, expValue.length() - 1);
            }
            // The marker, up to and including the first "]@@", is replaced by the value with a
            // space on each side.
            qtitle = qtitle.substring(0, start) + " " + expValue + " " + qtitle.substring(end + 3);
        }
        return qtitle;
    }
}
