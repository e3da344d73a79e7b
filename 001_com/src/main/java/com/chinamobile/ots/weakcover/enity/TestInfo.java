/*
 * Serializable holder for readings from two networks, each kept as a cell, a network type and a
 * signal strength, all as strings. It is filled through the six-argument constructor or the
 * setters and read back through the getters.
 */
package com.chinamobile.ots.weakcover.enity;

import java.io.Serializable;

/**
 * 弱覆盖测试 各种状态收集类
 */
public class TestInfo implements Serializable {
	
	/**
	 * Fixed version value, so serialized instances stay compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves all six fields null, to be filled later through the setters.
	 */
	public TestInfo() {
	}

	/**
	 * Arguments follow the field order: first network cell, type and signal, then the same three
	 * for the second network.
	 */
	public TestInfo(String net1Cell, String net1Type, String net1Signal, String net2Cell, String net2Type, String net2Signal) {
		this.net1Cell = net1Cell;
		this.net1Type = net1Type;
		this.net1Signal = net1Signal;
		this.net2Cell = net2Cell;
		this.net2Type = net2Type;
		this.net2Signal = net2Signal;
	}

	/**
	 * 网络 主1 小区
	 */
	private String net1Cell;

	/**
	 * 网络 主1 网络类型
	 */
	private String net1Type;

	/**
	 * 网络 主1 信号强度
	 */
	private String net1Signal;

	/**
	 * 网络 主2 小区
	 */
	private String net2Cell;

	/**
	 * 网络 主2 网络类型
	 */
	private String net2Type;

	/**
	 * 网络 主2 信号强度
	 */
	private String net2Signal;

	/**
	 * 网络 主1 小区
	 */
	public String getNet1Cell() {
		return net1Cell;
	}

	public void setNet1Cell(String net1Cell) {
		this.net1Cell = net1Cell;
	}

	/**
	 * 网络 主1 网络类型
	 */
	public String getNet1Type() {
		return net1Type;
	}

	public void setNet1Type(String net1Type) {
		this.net1Type = net1Type;
	}

	/**
	 * 网络 主1 信号强度
	 */
	public String getNet1Signal() {
		return net1Signal;
	}

	public void setNet1Signal(String net1Signal) {
		this.net1Signal = net1Signal;
	}

	/**
	 * The second network's getters and setters mirror those of the first network.
	 */
	public String getNet2Cell() {
		return net2Cell;
	}

	public void setNet2Cell(String net2Cell) {
		this.net2Cell = net2Cell;
	}

	public String getNet2Type() {
		return net2Type;
	}

	public void setNet2Type(String net2Type) {
		this.net2Type = net2Type;
	}

	public String getNet2Signal() {
		return net2Signal;
	}

	public void setNet2Signal(String net2Signal) {
		this.net2Signal = net2Signal;
	}

}
