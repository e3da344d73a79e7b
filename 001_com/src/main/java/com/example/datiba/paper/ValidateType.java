/*
 * Lists the format checks an open answer can require.
 */
package com.example.datiba.paper;

/**
 * 开放题的校验类型，由OpenQuestion按validate属性设置
 */
public enum ValidateType {
    Default, Number, Phone, Email, URL, IdCard, PostCode, Date, Float, CnStr, Time, DateTime
}
