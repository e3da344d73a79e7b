/*
 * Copies options field by field into new Option objects, so changing checks or titles in a copy
 * leaves the source list untouched.
 */
package com.example.datiba.paper;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 选项列表；clone得到各自独立的选项对象
 */
public class OptionList extends ArrayList<Option> {
    private static final long serialVersionUID = 1L;

    @Override
    public OptionList clone() {
        OptionList list = new OptionList();
        for (Option o : this) {
            // An empty attribute map makes the constructor set defaults and Index 0, and the lines
            // below overwrite all of them.
            Option c = new Option(new Hashtable<String, String>());
            c.Title = o.Title;
            c.OldTitle = o.OldTitle;
            c.IsShow = o.IsShow;
            c.IsChecked = o.IsChecked;
            c.OpenValue = o.OpenValue;
            c.IsOpenity = o.IsOpenity;
            c.Index = o.Index;
            list.add(c);
        }
        return list;
    }
}
