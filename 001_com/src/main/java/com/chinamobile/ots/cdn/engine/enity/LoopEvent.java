/*
 * Serializable value holder for one event's name, platform and value; it has getters only, so
 * nothing in it sets the fields.
 */
package com.chinamobile.ots.cdn.engine.enity;

import java.io.Serializable;

/**
 * 循环页面上的事件：Browsing、Filtering、Browsing_get、Clicking_get
 */
public class LoopEvent implements Serializable {
	private String name;
	private String platform;
	private String value;

	public String getName() {
		return name;
	}

	public String getPlatform() {
		return platform;
	}

	public String getValue() {
		return value;
	}
}
