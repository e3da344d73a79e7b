/*
 * Builds one selectable value from attributes: a title (or else its text) and a numeric index.
 */
package com.example.datiba.paper;

import java.util.Map;

/**
 * 排序题（md）的可选值；第j个选项行所选的值记在第j个OptionValue的SelectedId里，"0"为未选
 */
public class OptionValue {
    public String Title = "";
    public int Index = 0;
    public String SelectedId = "0";

    public OptionValue(Map<String, String> attr) {
        // An empty title falls through to text; with neither, Title stays empty.
        if (attr.containsKey("title") && attr.get("title").length() > 0) {
            Title = attr.get("title");
        } else if (attr.containsKey("text")) {
            Title = attr.get("text");
        }
        String index = attr.containsKey("index") ? attr.get("index") : attr.get("value");
        // Index comes from index, else from value; a missing or non-numeric entry gives 0.
        try {
            Index = Integer.parseInt(index.trim());
        } catch (Exception e) {
            Index = 0;
        }
    }
}
