/*
 * Names the two ways the device may reach the network.
 */
package com.example.datiba.tools;

/**
 * 网络接入方式
 */
public enum NetType {
	Wap,
	Wifi
}
