/*
 * Orders strings by their uppercase pinyin and falls back to plain String order, so different
 * names never compare equal.
 */
package com.example.datiba.utils;

import java.util.Comparator;

/**
 * 中文按拼音排序的比较器，拼音相同时按原文排序
 */
public class LanguageComparator_CN implements Comparator<String> {

	private final AssortPinyinList mPinyin = new AssortPinyinList();

	@Override
	public int compare(String lhs, String rhs) {
		int result = mPinyin.getPinyin(lhs).compareTo(mPinyin.getPinyin(rhs));
		return result != 0 ? result : lhs.compareTo(rhs);
	}
}
