/*
 * Read-only bean with getters for its four strings and its event list. Any field never filled
 * stays null, so callers that iterate the event list must check it first.
 */
package com.chinamobile.ots.cdn.engine.enity;

import java.util.List;

/**
 * CDN脚本（CDNScript_<type>_v1.0.0.json）的一个条目：测试类型、匹配域名、
 * 链接包含/排除关键字（排除项以";"分隔）和事件列表
 */
public class TestJsonBean {
	private String type;
	private String domain;
	private String include;
	private String except;
	private List<TestJsonBeanEvent> event;

	public String getType() {
		return type;
	}

	public String getDomain() {
		return domain;
	}

	public String getInclude() {
		return include;
	}

	public String getExcept() {
		return except;
	}

	public List<TestJsonBeanEvent> getEvent() {
		return event;
	}
}
