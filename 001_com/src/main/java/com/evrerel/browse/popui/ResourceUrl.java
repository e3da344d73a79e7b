/*
 * Serializable pair of a resource's id and URL, both set once in the constructor.
 */
package com.evrerel.browse.popui;

import java.io.Serializable;

/**
 * 页面加载的一个资源：序号与地址（随ResourceBean写入最终KPI）
 */
public class ResourceUrl implements Serializable {
	private String id;
	private String url;

	public ResourceUrl(String id, String url) {
		this.id = id;
		this.url = url;
	}
}
