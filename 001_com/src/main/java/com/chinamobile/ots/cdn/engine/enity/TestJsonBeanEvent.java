/*
 * Serializable, read-only bean for one script event. loopevent holds the nested events of a looped
 * page and stays null unless it was filled, so it must be checked before iterating.
 */
package com.chinamobile.ots.cdn.engine.enity;

import java.io.Serializable;
import java.util.List;

/**
 * 脚本事件：Browsing（platform为PC时用电脑UA）、Filtering（platform为过滤类型，value为正则，
 * '#'代表'"'，'@'代表'\'）、loopevent（loopevent为循环页面上的事件）
 */
public class TestJsonBeanEvent implements Serializable {
	private String name;
	private String platform;
	private String value;
	private List<LoopEvent> loopevent;

	public String getName() {
		return name;
	}

	public String getPlatform() {
		return platform;
	}

	public String getValue() {
		return value;
	}

	public List<LoopEvent> getLoopevent() {
		return loopevent;
	}
}
