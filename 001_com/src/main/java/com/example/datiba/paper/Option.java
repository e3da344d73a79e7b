/*
 * Holds one option's display, checked and open-answer state, with Title and Index parsed from its
 * attributes.
 */
package com.example.datiba.paper;

import java.util.Map;

/**
 * 选项（表格题的列），标题文字由LoadPaper追加
 */
public class Option {
    public String Title = "";
    /**
     * Keeps the title as read from the attributes, so it survives later changes to Title.
     */
    public String OldTitle = "";
    public boolean IsShow = true;
    public boolean IsChecked = false;
    public String OpenValue = "";
    public boolean IsOpenity = false;
    /**
     * 选项序号，从1开始；取自index属性，没有时取value属性
     */
    public int Index = 0;

    public Option(Map<String, String> attr) {
        if (attr.containsKey("title")) {
            Title = attr.get("title");
            OldTitle = Title;
        }
        // Only a case-insensitive 'true' enables it; a missing attribute gives false.
        IsOpenity = "true".equalsIgnoreCase(attr.get("isopenity"));
        String index = attr.containsKey("index") ? attr.get("index") : attr.get("value");
        try {
            Index = Integer.parseInt(index.trim());
        } catch (Exception e) {
            Index = 0;
        }
    }

    @Override
    public String toString() {
        return "Option [Title=" + Title + ", Index=" + Index + ", IsShow=" + IsShow + ", IsChecked=" + IsChecked
                + ", IsOpenity=" + IsOpenity + ", OpenValue=" + OpenValue + "]";
    }
}
