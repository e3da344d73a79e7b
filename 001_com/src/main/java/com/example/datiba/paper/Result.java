/*
 * Turns a stored sample's field list and quoted value list into a map from field name to answer.
 * Fields are split on commas and matched to values by position. Values go through a quote-aware
 * scanner, so commas inside quotes stay in the value.
 */
package com.example.datiba.paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 样本已保存的答案：ResultFields形如 [Q1],[Q1_Open],[Q2_QOpen]，ResultValues形如 '1','','abc'
 * （与Paper.getInsertResultSql的写法相同）
 */
public class Result {
    public String ResultFields = "";
    public String ResultValues = "";

    /**
     * 题目字段（去掉方括号）到答案（去掉引号，'' 还原为 '）的对照表
     */
    public Map<String, String> getResultDictionary() {
        Map<String, String> results = new HashMap<String, String>();
        if (ResultFields == null || ResultFields.trim().length() == 0) {
            return results;
        }
        List<String> values = splitValues(ResultValues == null ? "" : ResultValues);
        String[] fields = ResultFields.split(",");
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i].trim();
            if (field.startsWith("[") && field.endsWith("]")) {
                // '[Q1]' becomes 'Q1' and a doubled ']]' inside becomes ']'; a field without both
                // brackets is kept as written.
                field = field.substring(1, field.length() - 1).replace("]]", "]");
            }
            if (field.length() > 0) {
                // A field past the end of the values gets ''; a repeated field keeps its last
                // value.
                results.put(field, i < values.size() ? values.get(i) : "");
            }
        }
        return results;
    }

    private static List<String> splitValues(String text) {
        List<String> values = new ArrayList<String>();
        int i = 0;
        int n = text.length();
        // The loop runs one extra pass at the end, so empty text yields [''] and a trailing comma
        // yields an extra ''.
        while (i <= n) {
            while (i < n && text.charAt(i) == ' ') {
                i++;
            }
            StringBuilder value = new StringBuilder();
            if (i < n && text.charAt(i) == '\'') {
                i++;
                while (i < n) {
                    char c = text.charAt(i);
                    if (c == '\'') {
                        // A doubled quote is an escaped quote: 'it''s' gives it's.
                        if (i + 1 < n && text.charAt(i + 1) == '\'') {
                            value.append('\'');
                            i += 2;
                            continue;
                        }
                        i++;
                        break;
                    }
                    value.append(c);
                    i++;
                }
                // Any text between a closing quote and the next comma is dropped.
                while (i < n && text.charAt(i) != ',') {
                    i++;
                }
            } else {
                while (i < n && text.charAt(i) != ',') {
                    value.append(text.charAt(i));
                    i++;
                }
            }
            values.add(value.toString().trim());
            i++;
        }
        return values;
    }
}
