/*
 * Collects resource addresses from a web page: getResourceUrlList either fetches the page with a
 * GET request (httpMode, then readHttp to buffer the body) or takes HTML the caller already has,
 * and both paths end in filtration. filtration derives a domain prefix from the page address, runs
 * the caller's regex over the HTML and turns each match into an address through resourceUrl, or
 * through resourceUrls for one page whose matches hold several addresses each. Short results and
 * consecutive repeats are dropped, and a host-lookup failure during the fetch yields the single
 * marker "-1".
 */
package com.chinamobile.ots_live_video.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: AcquireURLTools.java
 * @Description: 提取网页地址
 */
public class AcquireURLTools {

	/**
	 * Returns an empty list when the status is not 200 or when any exception other than an unknown
	 * host occurs; the exception is only printed in that case.
	 */
	private List<String> httpMode(String urlType, String url, String regexurl) {
		List<String> backlist = new ArrayList<String>();
		HttpURLConnection conn = null;
		try {
			URL httpurl = new URL(url);
			conn = (HttpURLConnection) httpurl.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");
			// Only a 200 response is parsed; redirects and errors leave the list empty.
			if (conn.getResponseCode() == 200) {
				InputStream in = conn.getInputStream();
				byte[] data = readHttp(in);
				// The body is always decoded as UTF-8, whatever charset the server declares.
				String html = new String(data, "UTF-8");
				backlist = filtration(urlType, html, url, regexurl);
			}
		} catch (Exception e) {
			// The unknown-host case is recognised by the exception's text, and the caller sees it
			// as the one-element list ["-1"].
			if (e.toString().contains("java.net.UnknownHostException")) {
				String roominfo = "-1";// 表示找不到服务器
				backlist.add(roominfo);
			} else {
				e.printStackTrace();
			}
		} finally {
			// The connection is released on every path, including after a failed read.
			if (conn != null) {
				conn.disconnect();
			}
		}

		return backlist;
	}

	/**
	 * Copies the stream into memory in 1024-byte chunks until read returns -1, then closes the
	 * input; on an IOException the method returns null.
	 */
	private byte[] readHttp(InputStream inStream) {
		byte[] bs = null;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			int len = -1;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			inStream.close();
			bs = outStream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bs;
	}

	// ---------------除去非资源地址---------------------
	private List<String> filtration(String urlType, String httpStr, String url, String regexurl) {
		// Takes raw HTML and the page address, and returns the extracted addresses in match order.
		List<String> backurllist = new ArrayList<String>();// 返回资源存放列表
		List<String> temporarybackurllist = new ArrayList<String>();// 临时返回资源用
		StringBuffer domain = new StringBuffer();
		// ----------不同网站，域名拼接----------------
		if (url.equals("http://www.cmread.com/listen")) {
			domain.append("http://www.cmread.com/u");
		} else if (url.contains("www.cmread.com/u/")) {
			// For these pages the scheme part is kept, but a fixed host string replaces the page's
			// own host.
			domain.append(url.split("/")[0]);
			domain.append("/");
			domain.append(url.split("/")[1]);
			domain.append("/");
			domain.append("wap.cmread.com");
		} else {
			domain.append(url.split("/")[0]);
			domain.append("/");
			domain.append(url.split("/")[1]);
			domain.append("/");
			domain.append(url.split("/")[2]);
		}
		// DOTALL lets "." cross line breaks, so a single match can span a multi-line tag.
		Pattern urlpattern = Pattern.compile(regexurl, Pattern.DOTALL);
		Matcher murl = urlpattern.matcher(httpStr);
		while (murl.find()) {
			// -------网页中存在2个或2个以上链接地址的单独处理-------
			if (url.equals("http://i.ifeng.com/?gonativeIndex") && urlType.equals("web")) {
				// Each match may contain several full addresses; the assignment replaces the
				// temporary list, so only the last match's addresses remain.
				temporarybackurllist = resourceUrls(domain, murl.group());
			} else {
				String b = resourceUrl(domain, murl.group());
				// -------fm.qq.com专辑下的相对地址需拼接原地址---------
				if (url.contains("fm.qq.com/album/")) {
					// Relative paths under album pages are appended to the full page address
					// rather than to the domain.
					b = url + b;
				}
				// Anything shorter than 10 characters is skipped, which includes the empty string
				// resourceUrl returns when no rule applies.
				if (b.length() < 10) {
					continue;
				}
				temporarybackurllist.add(b);
			}
		}

		// ----------------去除临时列表中重复项--------------------------
		for (int i = 0; i < temporarybackurllist.size(); i++) {
			// --------喜马拉雅专辑地址只取第一项----------
			if (i == 0 && url.toString().contains("m.ximalaya.com") && url.toString().contains("/album/")) {
				// For album pages of this host, only the first address is kept and the loop stops.
				backurllist.add(temporarybackurllist.get(i));
				break;
			}
			// Only adjacent duplicates are removed: [a, a, b, a] becomes [a, b, a].
			if (i >= 1 && temporarybackurllist.get(i).equals(temporarybackurllist.get(i - 1))) {
				continue;
			} else {
				backurllist.add(temporarybackurllist.get(i));
			}
		}
		return backurllist;
	}

	private List<String> resourceUrls(StringBuffer domain, String mStr) {
		List<String> backurllist = new ArrayList<String>();
		Pattern urlpattern1 = Pattern.compile("[a-zA-Z]+://[^\\s]*\"", Pattern.DOTALL);
		Matcher mur1l = urlpattern1.matcher(mStr);
		while (mur1l.find()) {
			String c = mur1l.group();
			backurllist.add(c.substring(0, c.length() - 1));
		}
		return backurllist;
	}

	// ---------总控-----------
	private String resourceUrl(StringBuffer domain, String mStr) {
		// The checks below run in a fixed order and the first one that holds wins, so reordering
		// them changes results; most rules split the match on double quotes, take the piece at a
		// fixed index, and prefix it with the domain, "http:" or a fixed base.
		String backurl = "";
		String c, d;
		String regex = "[a-zA-Z]+://[^\\s]*";
		// JSON-escaped slashes are unescaped first so the later splits and patterns see ordinary
		// paths.
		if (mStr.contains("\\/")) {
			mStr = mStr.replace("\\/", "/");
		}
		if (mStr.contains("onclick=")) {
			c = mStr.split("\"")[2];
		} else if (mStr.contains("http") || mStr.contains("www.mgtv.com")) {// 含完整地址或芒果-www.mgtv.com/
			if (mStr.contains("huajiao.com")) {
				if (mStr.split("\"").length >= 3) {
					// For this host the third quote-separated piece is used unchanged; with fewer
					// than three pieces the result stays empty.
					backurl = mStr.split("\"")[2];
				}
			} else {
				Pattern urlpattern1 = Pattern.compile(regex, Pattern.DOTALL);
				Matcher mur1l = urlpattern1.matcher(mStr);
				// Each match overwrites the result, so the last full address in the fragment wins.
				while (mur1l.find()) {
					c = mur1l.group();
					// 芒果影视单独处理
					if (c.contains("www.mgtv.com")) {
						String backurl0 = c.split("//www.mgtv.com/")[0];
						String backurl1 = c.split("//www.mgtv.com/")[1];
						// The desktop host is swapped for a mobile host with a "#/" route and the
						// ".html" suffix is cut: scheme//host/b/1.html becomes
						// scheme//mobile-host/#/b/1.
						backurl = backurl0 + "//m.mgtv.com/#/" + backurl1.split(".html")[0];
					} else if (c.contains("/apps/")) {
						backurl = c.substring(0, c.length() - 1) + "/download";
					} else if (c.contains("'\"")) {
						backurl = c.substring(0, c.length() - 2);
					} else if (c.contains("\"")) {
						backurl = c.split("\"")[0];
					} else {
						backurl = c.substring(0, c.length() - 1);
					}
				}
			}
		} else if (mStr.contains("data-rid") && mStr.split("\"").length >= 4) {
			// -------人人直播间: http://activity.renren.com/live/liveroom/xxx_xxx-------
			c = mStr.split("\"")[1];
			d = mStr.split("\"")[3];
			// With data-rid="12" data-x="34" the pieces are [data-rid=, 12, data-x=, 34], so the
			// address ends in "34_12".
			backurl = "http://activity.renren.com/live/liveroom/" + d + "_" + c;
		} else if (mStr.contains("data-code") && mStr.split("\"").length >= 4) {
			c = mStr.split("\"")[3];
			backurl = domain + "/" + c;
		} else if (mStr.contains("tudou.com") && mStr.split("\"").length >= 4) {// -----------土豆------
			c = mStr.split("\"")[3];
			backurl = "http:" + c;
		} else if (mStr.split("\"").length >= 2 && mStr.contains("mid")) {
			c = mStr.split("\"")[1];
			// This check is a plain substring test, so any fragment containing "mid" reaches it
			// when the earlier rules fail.
			backurl = domain + "/yinyue/" + c;
		} else if (mStr.split("\"").length >= 3
				&& (mStr.split("\"")[2].equals(">") || mStr.split("\"")[2].contains("class"))) {
			if (mStr.split("\"")[1].toString().contains("href")) {
				c = mStr.split("\"")[2];
			} else {
				c = mStr.split("\"")[1];
			}
			// Protocol-relative addresses get "http:"; anything else is joined straight onto the
			// domain, with no slash added.
			if (c.startsWith("//")) {
				backurl = "http:" + c;
			} else {
				backurl = domain + c;
			}
		} else if (mStr.split("\"").length >= 2 && mStr.contains("href")) {
			// 按href所在位置取其后的地址
			if (mStr.split("\"")[0].contains("href")) {
				// The piece after the one holding "href" is the address: href="/a/b" splits into
				// [href=, /a/b] and gives domain + "/a/b".
				c = mStr.split("\"")[1];
				if (c.startsWith("//")) {
					backurl = "http:" + c;
				} else if (c.startsWith("/")) {
					backurl = domain + c;
				} else {
					backurl = domain + "/" + c;
				}
			} else if (mStr.split("\"")[1].contains("href")) {
				c = mStr.split("\"")[2];
				if (c.startsWith("//")) {
					backurl = "http:" + c;
				} else {
					backurl = domain + c;
				}
			} else if (mStr.split("\"").length >= 4 && mStr.split("\"")[2].contains("href")) {
				c = mStr.split("\"")[3];
				if (c.startsWith("//")) {
					backurl = "http:" + c;
				} else if (c.startsWith("/")) {
					backurl = domain + c;
				} else {
					backurl = domain + "/" + c;
				}
			} else if (mStr.split("\"").length >= 5 && mStr.split("\"")[3].contains("href")) {
				c = mStr.split("\"")[4];
				backurl = domain + c;
			} else if (mStr.split("\"").length >= 6 && mStr.split("\"")[4].contains("href")) {
				c = mStr.split("\"")[5];
				backurl = domain + "/" + c;
			}
		} else if (mStr.split("\"").length >= 2 && mStr.split("\"")[1].contains(".htm")) {// 域名 + xxxx.htm
			c = mStr.split("\"")[1];
			backurl = domain + c;
		} else if (mStr.split("\"").length >= 2 && mStr.contains("data-label")) {
			c = mStr.split("\"")[1];
			backurl = "http:" + c;
		} else if (mStr.split("\"").length >= 6 && mStr.split("\"")[2].equals(" rel=")) {// xxxxx" rel=... href="/xxxx/xxx"
			c = mStr.split("\"")[5];
			backurl = domain + "/" + c;
		} else if (mStr.split("\"").length >= 2 && mStr.startsWith("href")) {
			c = mStr.split("\"")[1];
			backurl = domain + c;
		} else if (mStr.split("\"").length == 2 && mStr.startsWith("class") && domain.toString().contains("xiaomi")) {
			// 小米应用下载地址
			c = mStr.split("\"")[1];
			// Takes the text after the first "c" in the value: "abc123" has its first "c" at index
			// 2, leaving "123".
			backurl = "http://r.app.xiaomi.com/download/" + c.substring(c.indexOf("c") + 1, c.length());
		} else if (mStr.contains("data-group-id") && mStr.split("\"").length >= 2) {// http://m.365yg.com/ixxx
			c = mStr.split("\"")[1];
			backurl = "http://m.365yg.com/i" + c;
		} else if (mStr.contains("data-showid") && mStr.split("\"").length >= 4) {// &showid=xxxxx
			c = mStr.split("\"")[3];
			backurl = "&showid=" + c;
		} else if (mStr.contains("data-appid")) {// #id=detail&appid=xxxx
			c = mStr.split("\"")[1];
			// An appid of "0" leaves the result empty.
			if (!c.equals("0")) {
				backurl = domain + "/#id=detail&appid=" + c;
			}
		} else if (mStr.split("\"").length >= 3) {
			// Last resort: the third quote-separated piece joined to the domain.
			c = mStr.split("\"")[2];
			backurl = domain + c;
		}
		// A result equal to the bare domain plus "/" has no path and is cleared.
		if (backurl.equals(domain + "/")) {
			backurl = "";
		} else {
			// ----腾讯cmread地址存在"&"符号转义单独处理---
			if ((backurl.contains("y.qq.com") || backurl.contains("wap.cmread.com")) && backurl.contains("amp;")) {
				StringBuffer sb = new StringBuffer();
				// Removing "amp;" turns escaped ampersands back into "&": "a=1&amp;b=2" splits
				// into ["a=1&", "b=2"] and is joined as "a=1&b=2".
				String[] sbStr = backurl.split("amp;");
				for (String str : sbStr) {
					sb.append(str);
				}
				backurl = sb.toString();
			}
		}
		return backurl;
	}

	/**
	 * @Title: getResourceUrlList
	 * @Description: 提取网页中的url地址
	 * @param urlType
	 *            使用场景 area:进入区域模板 web:网页内嵌
	 * @param url
	 *            待提取地址
	 * @param htmlStr
	 *            网页源码 当为null时，将采用HttpUrlConnection的方式获取
	 * @param regexurl
	 *            匹配地址的正则
	 * @return List<String> url列表,有可能含非资源地址
	 */
	public List<String> getResourceUrlList(String urlType, String url, String htmlStr, String regexurl) {
		List<String> backlist = new ArrayList<String>();
		// A null htmlStr triggers a blocking network fetch on the calling thread, which Android
		// does not allow on the main thread.
		if (htmlStr == null) {
			backlist.addAll(httpMode(urlType, url, regexurl));
		} else {
			backlist.addAll(filtration(urlType, htmlStr, url, regexurl));
		}
		Log.d("ADDR", "backlist====" + backlist.size());
		return backlist;
	}
}
