package com.chinamobile.ots.nativemethod.struct;

/**
 * 
 * 4g DNS测试结果封装
 *
 */
public class DNSResult {
	
	/** 
	 * DNS解析时延 
	 */
	public String delay;
	
	
	/** 
	 * DNS解析IP 
	 */
	public String result;
	
	
	/** 
	 * 解析
	 */
	public String cname;

	/** 
	 * Description:DNSResult的构造方法 
	 * 
	 * @param delay 时延
	 * @param result 结果
	 * @param cname 解析
	 */ 
	public DNSResult(String delay, String result, String cname) {
		super();
		// Values are stored as given, with no null checks, and delay stays text.
		this.delay = delay;
		this.result = result;
		this.cname = cname;
	}
	
	
}
