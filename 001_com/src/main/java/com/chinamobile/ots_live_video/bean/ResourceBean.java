/*
 * Holds one resource record as plain serializable fields with getters and setters: four URL or
 * entry strings, a service type, a count-like string, a list of ResourceUrl entries and an IP
 * string. There is no logic beyond storing and returning values.
 */
package com.chinamobile.ots_live_video.bean;

import com.evrerel.browse.popui.ResourceUrl;

import java.io.Serializable;
import java.util.List;

public class ResourceBean implements Serializable {

	private String servicetype;
	private String res_entry;
	private String res_url;
	private String target_url;
	private String url_number;
	private List<ResourceUrl> service_url;
	private String service_ip;
	

	public ResourceBean() {
		super();
	}

	/**
	 * Arguments map one-to-one onto the fields in declaration order. None is checked, so any may
	 * be null.
	 */
	public ResourceBean(String servicetype, String res_entry, String res_url,
			String target_url, String url_number,
			List<ResourceUrl> service_url, String service_ip) {
		super();
		this.servicetype = servicetype;
		this.res_entry = res_entry;
		this.res_url = res_url;
		this.target_url = target_url;
		this.url_number = url_number;
		// The list reference is stored as given, so later changes made through the caller's list
		// show up in this bean.
		this.service_url = service_url;
		this.service_ip = service_ip;
	}

	public String getServicetype() {
		return servicetype;
	}

	public void setServicetype(String servicetype) {
		this.servicetype = servicetype;
	}

	public String getRes_entry() {
		return res_entry;
	}

	public void setRes_entry(String res_entry) {
		this.res_entry = res_entry;
	}

	public String getRes_url() {
		return res_url;
	}

	public void setRes_url(String res_url) {
		this.res_url = res_url;
	}

	public String getTarget_url() {
		return target_url;
	}

	public void setTarget_url(String target_url) {
		this.target_url = target_url;
	}

	public String getUrl_number() {
		return url_number;
	}

	public void setUrl_number(String url_number) {
		this.url_number = url_number;
	}

	public List<ResourceUrl> getService_url() {
		return service_url;
	}

	/**
	 * Stores the caller's list reference, not a copy. A null list is accepted.
	 */
	public void setService_url(List<ResourceUrl> service_url) {
		this.service_url = service_url;
	}

	public String getService_ip() {
		return service_ip;
	}

	public void setService_ip(String service_ip) {
		this.service_ip = service_ip;
	}
	

}
