/*
 * Summary of one resource's download, with the redirect count, redirect list, resource type, size,
 * average speed, download time and entry address, all held as strings.
 * HttpCallBackInfoEntity.setIsSuccess fills every field here except the list from its own current
 * values.
 */
package com.evrerel.ots.cdnlibcurl.enity;

import java.io.Serializable;
import java.util.List;

public class DownProcessJsonEnity implements Serializable{
	/**
	 * Decimal string of the number of redirect responses, copied from HttpCallBackInfoEntity's
	 * jumpCount, e.g. "2" for a 302, 301, 200 chain.
	 */
	private  String redirect_count;//发生跳转次数
	private  List<RedirectInfoEnity> redirect_info;
	private  String res_type;//资源类型
	private  String res_size;//大小
	/**
	 * Copied from avg_speed, which is a two-decimal figure or "0".
	 */
	private  String res_dw_speed;//平均下载速度
	private  String res_dw_time;//资源下载时间
	/**
	 * Copied from faBrose when setIsSuccess runs.
	 */
	private  String res_entry;
	public List<RedirectInfoEnity> getRedirect_info() {
		return redirect_info;
	}

	public void setRedirect_info(List<RedirectInfoEnity> redirect_info) {
		this.redirect_info = redirect_info;
	}

	

	public String getRes_type() {
		return res_type;
	}

	public void setRes_type(String res_type) {
		this.res_type = res_type;
	}

	public String getRes_size() {
		return res_size;
	}

	public void setRes_size(String res_size) {
		this.res_size = res_size;
	}

	public String getRes_dw_speed() {
		return res_dw_speed;
	}

	public void setRes_dw_speed(String res_dw_speed) {
		this.res_dw_speed = res_dw_speed;
	}

	public String getRes_dw_time() {
		return res_dw_time;
	}

	public void setRes_dw_time(String res_dw_time) {
		this.res_dw_time = res_dw_time;
	}

	public String getRes_entry() {
		return res_entry;
	}

	
	public void setRes_entry(String res_entry) {
		this.res_entry = res_entry;
	}
	public String getRedirect_count() {
		return redirect_count;
	}

	public void setRedirect_count(String redirect_count) {
		this.redirect_count = redirect_count;
	}

}
