/*
 * Holds one signal reading as two strings, a cell type and a strength value, set once at
 * construction; the constructor takes the type first.
 */
package com.cmcc.datiba.bean;

/**
 * 
 * 小区信号信息对象
 *
 */
public class CellStrengthInfo {
	/**
	 * 信号强度
	 */
	private String mStrengthValue;
	/**
	 * 移动网络制式
	 */
	private String mStrengthCellType;

	public CellStrengthInfo(String strengthCellType, String strengthValue) {
		mStrengthValue = strengthValue;
		mStrengthCellType = strengthCellType;
	}

	public String getStrengthValue() {
		return mStrengthValue;
	}
	public String getStrengthCellType() {
		return mStrengthCellType;
	}
}
