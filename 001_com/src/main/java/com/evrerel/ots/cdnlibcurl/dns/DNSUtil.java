/*
 * Resolves the host of a test URL against the device's DNS server and copies the address, delay
 * and alias into one of several report entities. Each public obtain method follows the same path:
 * obtainDomain strips the URL down to a host, obtainDNSIP picks the DNS server from Wi‑Fi DHCP
 * data or from getprop, and the first server is passed with port 53 and the timeout to the native
 * runD. The returned DNSResult is then mapped to entity fields, with "--" marking failure. The
 * host, server and server list live in instance fields, so each call overwrites the previous
 * call's values. obtainDNSIP reads mContext, which only obtainJsonDNSinfo assigns.
 */
package com.evrerel.ots.cdnlibcurl.dns;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.chinamobile.ots.nativemethod.OTSCapacityNativeMethod;
import com.chinamobile.ots.nativemethod.struct.DNSResult;
import com.evrerel.ots.cdnlibcurl.MainActivity;
import com.evrerel.ots.cdnlibcurl.enity.HttpCallBackInfoEntity;
import com.evrerel.ots.cdnlibcurl.enity.RedirectInfoEnity;
import com.evrerel.ots.cdnlibcurl.report.ResourceReportEntity;
import com.evrerel.ots.cdnlibcurl.report.SumReportEntity;
import com.evrerel.ots.cdnlibcurl.util.OTSLog;
import com.evrerel.ots.cdnlibcurl.util.UtilsMethod;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DNSUtil {

	private Context mContext;
	/**
	 * Native resolver whose runD performs the lookup; clear() drops it.
	 */
	private OTSCapacityNativeMethod nativeMethod=null;
	
	public DNSUtil() {
		nativeMethod = new OTSCapacityNativeMethod();
	}
	
	/**
	 * 资源库DNS信息获取
	 * @param Context Context
	 */
	public void obtainTestIP(final Context Context,HttpCallBackInfoEntity sumEntity){
		
		DNSResult Result = null;
		
		// Uses the redirect URL rather than the target URL, and stores only the resolved address,
		// as the test IP.
		addrs = obtainDomain(sumEntity.getRedirect_url());
		
		obtainDNSIP();
		
		/*
		 * 使用系统的DNS地址去进行域名解析，并得到解析消耗的时间
		 */
		try {
			if (DNSIP.contains(",")) {
				DNSIP = DNSIP.split(",")[0].toString().replace("[", "").replace("]", "").trim();
			}
			Result = nativeMethod.runD(DNSIP, port, timeout, addrs);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		if (Result != null && Result.result != null) {
			// A result containing "-1" is treated as a failed lookup.
			if (Result.result.contains("-1")) {
				sumEntity.setTestIP("--");
			} else if ("".equals(Result.result) 
					|| Result.result.toLowerCase().contains("na")
					|| Result.result.toLowerCase().contains("n/a")
					) {
				// When the resolver gives nothing usable but the host is already a literal IPv4
				// address, that address itself is reported.
				if (isIP(addrs)) {
					if (addrs.contains(":")) {
						addrs = addrs.split(":")[0];
					}
					sumEntity.setTestIP(addrs);
				} else {
					sumEntity.setTestIP("--");
				}
			} else {
				sumEntity.setTestIP(Result.result);
			}
		}else{
			sumEntity.setTestIP("--");
		}
	}
	
	
	/**
	 * 资源库DNS信息获取
	 * @param Context Context
	 */
	public void obtainDNSinfo(final Context Context,HttpCallBackInfoEntity sumEntity){
		
		DNSResult Result = null;
		
		addrs = obtainDomain(sumEntity.getTargetURL());
		
		obtainDNSIP();
		
		/**
		 * 使用系统的DNS地址去进行域名解析，并得到解析消耗的时间
		 */
		try {
			// Host and the full server list are recorded before DNSIP is cut down to its first
			// entry.
			sumEntity.setDNSHost(addrs);
			sumEntity.setDNSserver(DNSIP);
			if (DNSIP.contains(",")) {
				DNSIP = DNSIP.split(",")[0].toString().replace("[", "").replace("]", "").trim();
			}
			Result = nativeMethod.runD(DNSIP, port, timeout, addrs);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		if (Result != null && Result.result != null) {
			if (Result.result.contains("-1")) {
				sumEntity.setDNSIP("--");
				sumEntity.setDNSdelay("--");
			} else if ("".equals(Result.result) 
					|| Result.result.toLowerCase().contains("na")
					|| Result.result.toLowerCase().contains("n/a")
					) {
				if (isIP(addrs)) {
					if (addrs.contains(":")) {
						addrs = addrs.split(":")[0];
					}
					sumEntity.setDNSIP(addrs);
					// A literal IP needed no lookup, so a nominal delay of "1" is reported.
					sumEntity.setDNSdelay("1");
				} else {
					sumEntity.setDNSIP("--");
					sumEntity.setDNSdelay("--");
				}
			} else {
				sumEntity.setDNSIP(Result.result);
				String delay = Result.delay;
				// Zero or empty delays are raised to "1", so a successful lookup never reports a
				// zero delay.
				if (delay.equals("0") || "".equals(delay)) {
					delay = "1";
				}
				sumEntity.setDNSdelay(delay);
			}
			try {
				// The alias falls back to "--" when the resolver returned an empty CNAME.
				if (!"".equals(Result.cname)) {
					sumEntity.setAlias(Result.cname);
				}else{
					sumEntity.setAlias("--");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			sumEntity.setDNSIP("--");
			sumEntity.setDNSdelay("--");
		}
	}
	
	
	/**
	 * 成功/失败 资源访问信息获取
	 * @param Context Context
	 */
	public void obtainDNSinfo(final Context Context,ResourceReportEntity resourceEntity){
		
		DNSResult Result = null;
		
		// The resource URL is trimmed first so surrounding whitespace does not end up in the host.
		addrs = obtainDomain(resourceEntity.getResUrl().trim());

		obtainDNSIP();
		
		/*
		 * 使用系统的DNS地址去进行域名解析，并得到解析消耗的时间
		 */
		try {
			resourceEntity.setDnsRes(addrs);
			resourceEntity.setDNSserver(DNSIP);
			if (DNSIP.contains(",")) {
				DNSIP = DNSIP.split(",")[0].toString().replace("[", "").replace("]", "").trim();
			}
			Result = nativeMethod.runD(DNSIP, port, timeout, addrs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		if (Result != null && Result.result != null) {
			if (Result.result.contains("-1")) {
				resourceEntity.setDnsResIP("--");
				resourceEntity.setDNSdelay("--");
			} else if ("".equals(Result.result) 
					|| Result.result.toLowerCase().contains("na")
					|| Result.result.toLowerCase().contains("n/a")
					) {
				if (isIP(addrs)) {
					if (addrs.contains(":")) {
						addrs = addrs.split(":")[0];
					}
					resourceEntity.setDnsResIP(addrs);
					resourceEntity.setDNSdelay("1");
				} else {
					resourceEntity.setDnsResIP("--");
					resourceEntity.setDNSdelay("--");
				}
			} else {
				resourceEntity.setDnsResIP(Result.result);
				String delay = Result.delay;
				if (delay.equals("0") || "".equals(delay)) {
					delay = "1";
				}
				resourceEntity.setDNSdelay(delay);
			}
			try {
				if (!"".equals(Result.cname)) {
					resourceEntity.setAlias(Result.cname);
				}else{
					resourceEntity.setAlias("--");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			resourceEntity.setDnsResIP("--");
			resourceEntity.setDNSdelay("--");
		}
	}
	
	//for JsonTest Result
	
	
	/**
	 * 成功/失败 资源访问信息获取
	 * @param Context Context
	 */
	public void obtainJsonDNSinfo(final Context Context,RedirectInfoEnity resource){
		
		// Stores the context that obtainDNSIP needs to check the Wi‑Fi state and to reach
		// WifiManager.
		mContext = Context;
		long mircoseStart = System.currentTimeMillis();
		
		DNSResult Result = null;
		
		addrs = obtainDomain(resource.getUrl());
		
		obtainDNSIP();
		
		/*
		 * 使用系统的DNS地址去进行域名解析，并得到解析消耗的时间
		 */
		try {
			resource.setDns_domain(addrs);
			resource.setDns_server(DNSIP);
			if (DNSIP.contains(",")) {
				DNSIP = DNSIP.split(",")[0].toString().replace("[", "").replace("]", "").trim();
			}
			Result = nativeMethod.runD(DNSIP, port, timeout, addrs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (Result != null && Result.result != null) {
			if (Result.result.contains("-1")) {
				resource.setDns_ip("--");
				resource.setDns_delay("--");
			} else if ("".equals(Result.result) 
					|| Result.result.toLowerCase().contains("na")
					|| Result.result.toLowerCase().contains("n/a")
					) {
				if (isIP(addrs)) {
					if (addrs.contains(":")) {
						addrs = addrs.split(":")[0];
					}
					resource.setDns_ip(addrs);
					resource.setDns_delay("1");
				} else {
					resource.setDns_ip("--");
					resource.setDns_delay("--");
				}
			} else {
				resource.setDns_ip(Result.result);
				String delay = Result.delay;
				if (delay.equals("0") || "".equals(delay)) {
					delay = "1";
				}
				resource.setDns_delay(delay);
			}
			try {
				if (!"".equals(Result.cname)) {
					resource.setDns_cname(Result.cname);
				}else{
					resource.setDns_cname("--");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			resource.setDns_ip("--");
			resource.setDns_delay("--");
		}
		
	}
	
	/**
	 * 测试地址的DNS信息获取（CDN嗅探的汇总行）
	 * @param Context Context
	 */
	public void obtainDNSinfo(final Context Context,SumReportEntity sumEntity,String url){
		// Reuses obtainJsonDNSinfo through a temporary RedirectInfoEnity and copies its fields
		// across. The CNAME is set only when a result came back, so a null alias becomes "--".
		RedirectInfoEnity resource = new RedirectInfoEnity();
		resource.setUrl(url);
		obtainJsonDNSinfo(Context, resource);
		sumEntity.setDNSHost(resource.getDns_domain());
		sumEntity.setDNSserver(resource.getDns_server());
		sumEntity.setDNSIP(resource.getDns_ip());
		sumEntity.setDNSdelay(resource.getDns_delay());
		sumEntity.setAlias(resource.getDns_cname() == null ? "--" : resource.getDns_cname());
	}
	
	private List<String> Dnsaddr =new ArrayList<String>();
	private int port = 53;
	private int timeout = 2; // 设置超时时间
	
	
	
	/**
	 * Starts as "--" and keeps its last value when neither source yields a server.
	 */
	private String DNSIP="--";
	private String addrs = "";

	private void obtainDNSIP() {
		// 判断WIFI是否打开
		if (UtilsMethod.isWifiConnected(mContext)) {
			Dnsaddr = getDnsServerAddrByWifi();			
		} else {
			Dnsaddr = getDnsServerAddrByCMD();			
		}
		// A "--" entry marks missing DHCP info, so the getprop source is tried instead.
		if (Dnsaddr.size() > 0  && !Dnsaddr.contains("--")) {			
			// List.toString gives "[a, b]"; dropping the brackets leaves "a, b".
			DNSIP = Dnsaddr.toString().replace("[", "").replace("]", "");
		} else {
			Dnsaddr.clear();
			Dnsaddr = getDnsServerAddrByCMD();
			if (Dnsaddr.size() > 0) {				
				DNSIP = Dnsaddr.toString().replace("[", "").replace("]", "");
			}
		}
		OTSLog.i("999--", "DNS 使用的DNSServer-->" + DNSIP,MainActivity.uuid1);
		
	}
	
	/***
	 * 从URL中提取主机名（去掉协议、路径和端口）
	 * 
	 * @param addr
	 * @return
	 */
	public String obtainDomain(String addr) {
		// Placeholder inputs collapse to "N/A", which then passes through the splitting unchanged.
		if(addr.contains("--") || addr.contains("N/A")){
			addr = "N/A";
		}
		
		try {
			if (addr.toLowerCase().contains("http://") || addr.toLowerCase().contains("https://")) {
				addr = addr.split("/")[2];
			} else {
				if (addr.contains("/")) {
					// Without a scheme, the host is whatever precedes the first slash.
					addr = addr.split("/")[0];
				}
			}
			if (addr.contains(":")) {
				addr = addr.split(":")[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addr;
	}
	
	
	/**
	 * 获取DNS服务器地址
	 * 
	 * @return
	 */
	public List<String> getDnsServerAddrByWifi() {
		List<String> Dnslist = new ArrayList<String>();

		// 获取 系统 WIFI SERVICE
		WifiManager wifim = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		// 获取 DHCP 信息
		DhcpInfo dnsinfo = wifim.getDhcpInfo();
		if (dnsinfo != null && !"".equals(dnsinfo)) {
			// dns2 is added only if it is non-zero, so the list holds one or two servers.
			Dnslist.add(intToIp(dnsinfo.dns1));
			if (!intToIp(dnsinfo.dns2).equals("0.0.0.0")) {
				Dnslist.add(intToIp(dnsinfo.dns2));
			}
		}else{
			Dnslist.add("--");
		}
		return Dnslist;
	}

	public String intToIp(int dns1) {
		// DhcpInfo holds the first octet in the low byte, so 0x0100A8C0 gives 192.168.0.1. Masking
		// with 0xFF also removes the sign bits that >> shifts in.
		return new StringBuilder().append(dns1 & 0xFF).append(".").append(dns1 >> 8 & 0xFF)
				.append(".").append(dns1 >> 16 & 0xFF).append(".").append(dns1 >> 24 & 0xFF)
				.toString();
	}

	/**
	 * 获取DNS服务器地址
	 * 
	 * @return
	 */
	public List<String> getDnsServerAddrByCMD() {
		List<String> Dnslist = new ArrayList<String>();
		Process localProcess = null;
		BufferedReader buffe = null;
		try {
			// Runs "getprop net.dns1" and then "getprop net.dns2", collecting each non-empty
			// output line.
			for (int i = 1; i < 3; i++) {
				// Single server access
				String cmd = "getprop net.dns" + i;
				// Before the second command starts, the reader of the first process is closed and
				// that process is waited for.
				if (buffe != null) {
					buffe.close();
					localProcess.waitFor();
				}
				localProcess = Runtime.getRuntime().exec(cmd);
				// Get the input stream
				buffe = new BufferedReader(new InputStreamReader(localProcess.getInputStream()));
				String line = "";
				while ((line = buffe.readLine()) != null) {
					if (!"".equals(line)) {// Data buffer to collect
						Dnslist.add(line);
					}
				}
			}
			// The last started process is waited for here; earlier ones are waited for in the loop.
			localProcess.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Destroy the buffer
			if (localProcess != null) {
				try {
					// exitValue throws IllegalThreadStateException while the process is still
					// running, and in that case the process is destroyed.
					localProcess.exitValue();
				} catch (IllegalThreadStateException e) {
					localProcess.destroy();
				}

			}
			if (buffe != null) {
				try {
					buffe.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return Dnslist;
	}

	public boolean isIP(String string) {
		
		boolean IPflag = false;
		if (string.toLowerCase().contains("http://") || string.toLowerCase().contains("https://")) {
			string = string.split("/")[2];
		} else {
			if(string.startsWith("/")){
				string = string.split("/")[1];
			}else{
				string = string.split("/")[0];
			}			
		}
		if (string.contains(":")) {
			string = string.split(":")[0];
		}

		if (string.length() >= 7 && string.length() <= 15 && !"".equals(string)) {

			// The first octet must be 1 to 255 and the other three 0 to 255. find() accepts a
			// match anywhere in the string.
			String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";

			Pattern pat = Pattern.compile(rexp);
			Matcher mat = pat.matcher(string);
			IPflag = mat.find();
		}

		return IPflag;
	}
	
	public void clear() {
		if (nativeMethod != null) {
			// After this, runD calls throw inside the try blocks, Result stays null, and every
			// obtain method reports "--" for the address.
			nativeMethod = null;
		}
	}
}
