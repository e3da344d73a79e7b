/*
 * Holds one hop of a request chain as strings: its 1-based number, the requested URL, the response
 * code, the redirect target, timings, DNS details and the resolved IP.
 * HttpCallBackInfoEntity.setRequestTypeCode builds one per response with the twelve-argument
 * constructor and appends it to its redirect list.
 */
package com.evrerel.ots.cdnlibcurl.enity;

import java.io.Serializable;

public class RedirectInfoEnity implements Serializable {
	/**
	 * Set from jumpCount+1, so a 302, 200 chain gives "1" and then "2".
	 */
	private String id;// 跳转编号(第几次跳转)
	/**
	 * For the first response this is the tested targetURL; for later ones it is the previous
	 * redirect's target.
	 */
	private String url;
	private String response_code;
	/**
	 * Holds "--" for a response that did not redirect.
	 */
	private String redirect_url;// 跳转URL
	private String firstbyte_time;
	private String connect_time;

	/**
	 * HttpCallBackInfoEntity passes "" for these five DNS fields, so only their setters give them
	 * other values.
	 */
	private String dns_domain;
	private String dns_ip;
	private String dns_cname;
	private String dns_delay;
	private String dns_server;

	/**
	 * The "--" default holds only for the no-argument constructor, because the full constructor
	 * overwrites it.
	 */
	private String primary_ip = "--";// 代表的是解析出来的真实IP

	public RedirectInfoEnity() {
	}

	/**
	 * All twelve arguments are strings assigned by position, so swapping two still compiles. Keep
	 * the order id, url, response_code, redirect_url, firstbyte_time, connect_time, the five DNS
	 * values, then primary_ip.
	 */
	public RedirectInfoEnity(String id, String url, String response_code,
			String redirect_url, String firstbyte_time, String connect_time,
			String dns_domain, String dns_ip, String dns_cname,
			String dns_delay, String dns_server, String primary_ip) {
		super();
		this.id = id;
		this.url = url;
		this.response_code = response_code;
		this.redirect_url = redirect_url;
		this.firstbyte_time = firstbyte_time;
		this.connect_time = connect_time;
		this.dns_domain = dns_domain;
		this.dns_ip = dns_ip;
		this.dns_cname = dns_cname;
		this.dns_delay = dns_delay;
		this.dns_server = dns_server;
		this.primary_ip = primary_ip;
	}

	public String getPrimary_ip() {
		return primary_ip;
	}

	public void setPrimary_ip(String primary_ip) {
		this.primary_ip = primary_ip;
	}



	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getResponse_code() {
		return response_code;
	}

	public void setResponse_code(String response_code) {
		this.response_code = response_code;
	}

	public String getRedirect_url() {
		return redirect_url;
	}

	public void setRedirect_url(String redirect_url) {
		this.redirect_url = redirect_url;
	}

	public String getFirstbyte_time() {
		return firstbyte_time;
	}

	public void setFirstbyte_time(String firstbyte_time) {
		this.firstbyte_time = firstbyte_time;
	}

	public String getConnect_time() {
		return connect_time;
	}

	public void setConnect_time(String connect_time) {
		this.connect_time = connect_time;
	}

	public String getDns_domain() {
		return dns_domain;
	}

	public void setDns_domain(String dns_domain) {
		this.dns_domain = dns_domain;
	}

	public String getDns_ip() {
		return dns_ip;
	}

	public void setDns_ip(String dns_ip) {
		this.dns_ip = dns_ip;
	}

	public String getDns_cname() {
		return dns_cname;
	}

	public void setDns_cname(String dns_cname) {
		this.dns_cname = dns_cname;
	}

	public String getDns_delay() {
		return dns_delay;
	}

	public void setDns_delay(String dns_delay) {
		this.dns_delay = dns_delay;
	}

	public String getDns_server() {
		return dns_server;
	}

	public void setDns_server(String dns_server) {
		this.dns_server = dns_server;
	}

}
