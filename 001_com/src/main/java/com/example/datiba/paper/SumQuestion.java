/*
 * Adds nothing to the multi-blank question's behavior beyond its own class type.
 */
package com.example.datiba.paper;

import java.util.Map;

/**
 * 比重题（sum）：各行为数字填空，显示和取值同多项填空；Paper.getPageValue检查各行之和等于Width
 */
public class SumQuestion extends MutiOpenQuestion {

    public SumQuestion(Map<String, String> attr) {
        super(attr);
    }
}
