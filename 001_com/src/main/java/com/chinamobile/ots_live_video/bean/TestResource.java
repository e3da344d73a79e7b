/*
 * Describes one test resource: a name and URL with two regex strings, a URL type, a timeout, a
 * source number and a list type. Values are set through one of three constructors or the setters,
 * and are read back unchanged.
 */
package com.chinamobile.ots_live_video.bean;

import java.io.Serializable;

public class TestResource implements Serializable {

	/**
	 * Fixed version for Java serialization; changing it makes previously serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String name;

	private String url;

	private String regexurl;

	private String regexname;
	
	/**
	 * The field name itself starts with "get", which is why its accessors are getGetTimeOut and
	 * setGetTimeOut.
	 */
	private int getTimeOut;
	
	private int sourceNum;
	
	private int urllisttype;
	
	private String urlType;

	public TestResource() {
		super();
	}

	/**
	 * Leaves urlType null and the three int fields at 0.
	 */
	public TestResource(String name, String url, String regexurl,
			String regexname) {
		super();
		this.name = name;
		this.url = url;
		this.regexname = regexname;
		this.regexurl = regexurl;
	}
	
	
	
	
	/**
	 * The final parameter type is stored in urllisttype. urlType goes through its setter, while
	 * the other fields are assigned directly.
	 */
	public TestResource(String name, String url, String regexurl,
			String regexname, String urlType,int getTimeOut, int sourceNum,int type) {
		super();
		this.name = name;
		this.url = url;
		this.regexname = regexname;
		this.regexurl = regexurl;
		setUrlType(urlType);
		this.urllisttype = type;
		this.getTimeOut = getTimeOut;
		this.sourceNum	= sourceNum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRegexurl() {
		return regexurl;
	}

	public void setRegexurl(String regexurl) {
		this.regexurl = regexurl;
	}

	public String getRegexname() {
		return regexname;
	}

	public void setRegexname(String regexname) {
		this.regexname = regexname;
	}

	public int getGetTimeOut() {
		return getTimeOut;
	}

	public void setGetTimeOut(int getTimeOut) {
		this.getTimeOut = getTimeOut;
	}

	/**
	 * Prints only the four string fields given to the short constructor. Timeout, source number,
	 * list type and urlType are left out.
	 */
	@Override
	public String toString() {
		return "TestResource [name=" + name + ", url=" + url + ", regexurl="
				+ regexurl + ", regexname=" + regexname + "]";
	}

	public int getSourceNum() {
		return sourceNum;
	}

	public void setSourceNum(int sourceNum) {
		this.sourceNum = sourceNum;
	}

	public String getUrlType() {
		return urlType;
	}

	public void setUrlType(String urlType) {
		this.urlType = urlType;
	}

	/**
	 * @return the urllisttype
	 */
	public int getUrllisttype() {
		return urllisttype;
	}

	/**
	 * @param urllisttype the urllisttype to set
	 */
	public void setUrllisttype(int urllisttype) {
		this.urllisttype = urllisttype;
	}
}
