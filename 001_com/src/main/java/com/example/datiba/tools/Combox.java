/*
 * Pairs a display text with its value; toString returns the text, so anything that renders items
 * through toString shows the text.
 */
package com.example.datiba.tools;

/**
 * 下拉选择项：显示的文字和对应的值（如省份名称和ID）
 */
public class Combox {
	private String mText;
	private String mValue;

	public Combox(String text, String value) {
		mText = text;
		mValue = value;
	}

	public String getText() {
		return mText;
	}

	public String getValue() {
		return mValue;
	}

	@Override
	public String toString() {
		return mText;
	}
}
