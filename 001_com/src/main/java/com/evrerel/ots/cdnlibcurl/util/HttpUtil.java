/*
 * Looks up operator, province, city and site kind for a resolved DNS IP by HTTP POST, then copies
 * the answer onto either a callback entity or a resource report entity. obtainHttpInfo picks the
 * IP and calls sendPost. sendPost wraps the IP in a JSON-like body, obscures it with
 * EncryptUtil.encode, and decodes the reply with EncryptUtil.decode. For resource reports it also
 * increments static counters in SectionKPIEnity, so each call changes totals shared with other
 * code.
 */
package com.evrerel.ots.cdnlibcurl.util;

import com.evrerel.ots.cdn.entity.SectionKPIEnity;
import com.evrerel.ots.cdn.entity.TestSettings;
import com.evrerel.ots.cdnlibcurl.MainActivity;
import com.evrerel.ots.cdnlibcurl.enity.HttpCallBackInfoEntity;
import com.evrerel.ots.cdnlibcurl.report.ResourceReportEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Http工具类
 *
 */
public class HttpUtil {

	/**
	 * 根据IP获取资源查询信息
	 */
	public void obtainHttpInfo(HttpCallBackInfoEntity sumEnty,ResourceReportEntity resourceEnty) {
		String dnsip = "";
		// sumEnty takes precedence, and resourceEnty is read only when sumEnty is null.
		if (sumEnty == null) {
			dnsip = resourceEnty.getDnsResIP();
		} else {
			dnsip = sumEnty.getDNSIP();
		}

		List<String> httpUtilList = new ArrayList<String>();
		String httpUtilIP = dnsip;
		if (dnsip.contains(",")) {
			// 多个IP时取第二个
			httpUtilIP = "N/A";
			try {
				httpUtilIP = dnsip.split(",")[1];
			} catch (Exception e) {
			}
		}
		httpUtilIP = "\"" + httpUtilIP + "\"";
		httpUtilList.add(httpUtilIP);
		String jsonArray = "";
		try {
			jsonArray = sendPost("", httpUtilList);
			if (sumEnty != null ) {
				if (!"".equals(jsonArray)) {
					JSONObject jsonObj = new JSONObject(jsonArray);
					JSONArray jsonIpArray = jsonObj.getJSONArray("ips");
					for (int i = 0; i < jsonIpArray.length(); i++) {
						JSONObject bodyObject = jsonIpArray.getJSONObject(i);
						// Entry i of the reply's "ips" array is keyed by the i-th queried IP with
						// its quotes removed.
						JSONObject resInfoObject = bodyObject.getJSONObject(httpUtilList.get(i).replace("\"", ""));
						sumEnty.setResOperator(resInfoObject.getString("operatorManual"));
						sumEnty.setResProvince(resInfoObject.getString("province"));
						sumEnty.setResCity(resInfoObject.getString("city"));
						sumEnty.setSiteType(resInfoObject.getString("kind"));

						// A kind of "cdn", in any letter case, sets isCDN to "1"; any other kind
						// sets "0".
						if (resInfoObject.getString("kind").equalsIgnoreCase("cdn")) {
							sumEnty.setIsCDN("1");
						} else {
							sumEnty.setIsCDN("0");
						}
					}
				}
			} else {
				if (!"".equals(jsonArray)) {
					JSONObject jsonObj = new JSONObject(jsonArray);
					JSONArray jsonIpArray = jsonObj.getJSONArray("ips");
					for (int i = 0; i < jsonIpArray.length(); i++) {
						JSONObject bodyObject = jsonIpArray.getJSONObject(i);
						JSONObject resInfoObject = bodyObject.getJSONObject(httpUtilList.get(i).replace("\"", ""));
						if (resourceEnty != null) {
							resourceEnty.setResOperator(resInfoObject.getString("operatorManual"));
							if(!"".equals(resInfoObject.getString("operatorManual"))
									&&resInfoObject.getString("operatorManual").contains("移动")){
								// Counts results whose operator name contains 移动.
								SectionKPIEnity.isMobileCounts+=1;
							}
							resourceEnty.setResProvince(resInfoObject.getString("province"));
							if(!"".equals(resInfoObject.getString("province"))
									&& TestSettings.getTestProvince().contains(resInfoObject.getString("province"))){
								SectionKPIEnity.provinceCounts+=1;
							}
							resourceEnty.setResCity(resInfoObject.getString("city"));
							resourceEnty.setSiteType(resInfoObject.getString("kind"));
							if (resInfoObject.getString("kind").equalsIgnoreCase("cdn")) {
								resourceEnty.setIsCDN("1");
								SectionKPIEnity.isCDNCoumts+=1;
							} else {
								resourceEnty.setIsCDN("0");
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any parse or lookup failure, including a missing JSON key, is only logged, and
			// fields set before the failure keep their values.
			OTSLog.i("999--", "HttpUtil==obtainHttpInfo出现异常="+e.getMessage(),MainActivity.uuid1);
		}
		httpUtilList.clear();
	}

	/**
	 * 根据IP获取查询信息
	 * @param url 未使用
	 * @param param 待查询的IP列表
	 * @return 解密后的查询结果，失败时为空字符串
	 */
	public String sendPost(String url, List<String> param) {
		BufferedReader in = null;
		String result = "";
		OutputStream os = null;
		HttpURLConnection conn = null;
		long starthttp = System.currentTimeMillis();
		try {
			URL realUrl = new URL("http://203.0.113.1:8008/loc/ip/search");
			conn = (HttpURLConnection) realUrl.openConnection();
			conn.setConnectTimeout(TestSettings.HttpTimeout);
			conn.setReadTimeout(TestSettings.HttpTimeout);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("ser-Agent", "Fiddler");
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			os = conn.getOutputStream();
			String s = "{ips:" + param.toString() + "}";
			s = EncryptUtil.encode(s);
			os.write(s.getBytes());
			os.flush();
			// Any response other than 200 leaves result empty, which obtainHttpInfo treats as no
			// data.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 定义BufferedReader输入流来读取URL的响应
				in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line;
				while ((line = in.readLine()) != null) {
					// Lines are concatenated with no separator before decoding.
					result += line;
				}
			}
		} catch (Exception e) {
			OTSLog.i("999--", "根据IP获取省市信息==出现异常=="+e.getMessage(),MainActivity.uuid1);
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				OTSLog.i("999--", "HttpUtil--sendPost" + ex.getMessage(),MainActivity.uuid1);
			}
		}
		long endhttp = System.currentTimeMillis();

		// Logs the elapsed milliseconds of the whole request, whether it succeeded or failed.
		OTSLog.i("999--", "HTTP 线程ID->"+Thread.currentThread().getId()+",耗时=="+(endhttp - starthttp),MainActivity.uuid1);

		// 解密
		if (!"".equals(result) && result != null) {
			// Only non-empty text is decoded; if Base64 decoding fails, decode returns the raw
			// text, which obtainHttpInfo then tries to parse as JSON.
			result = EncryptUtil.decode(result);
		}
		return result;
	}
}
