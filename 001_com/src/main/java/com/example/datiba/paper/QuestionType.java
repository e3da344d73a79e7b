/*
 * Enumerates the question kinds a question can be assigned.
 */
package com.example.datiba.paper;

/**
 * 题型，由QuestionFactory按题目的type属性设置
 */
public enum QuestionType {
    open, ds, rs, ms, mo, table, mt, desc, sum, mutiopen, medesc, md, pic
}
