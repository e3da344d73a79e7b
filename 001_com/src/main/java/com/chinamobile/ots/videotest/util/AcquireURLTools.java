/*
 * Pulls resource addresses out of web pages: a page is either fetched with HTTP GET or passed in
 * as text, a caller-given regular expression picks fragments out of it, and each fragment becomes
 * an absolute address. getResourceUrlList is the public entry and calls httpMode only when no HTML
 * is supplied. Both paths then meet in filtration, which derives a base domain from the page URL
 * and hands every match to resourceUrl (or, for one fixed index page in "web" mode, to
 * resourceUrls). filtration then drops short results and consecutive duplicates. The class keeps
 * no state between calls.
 */
package com.chinamobile.ots.videotest.util;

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
 * 网页中获取地址的方法的类
 * 
 */
public class AcquireURLTools {

	/**
	 * 标准的http获取网页的方法
	 * 
	 * @param url
	 *            地址
	 * @return 目标地址list
	 */
	private List<String> httpMode(String urlType, String url, String regexurl) {
		// Starts empty, so a failure before filtration returns an empty list rather than null.
		List<String> backlist = new ArrayList<String>();
		HttpURLConnection conn = null;
		try {
			URL httpurl = new URL(url);
			conn = (HttpURLConnection) httpurl.openConnection();
			// Connect and read each time out after 10 seconds; a timeout lands in the generic
			// catch and yields an empty list.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");
			// Any status other than 200 skips parsing and returns the empty list.
			if (conn.getResponseCode() == 200) {
				InputStream in = conn.getInputStream();
				byte[] data;
				try {
					data = readHttp(in);
				} finally {
					in.close();
				}
				// The body is always decoded as UTF-8, whatever charset the server declares.
				String html = new String(data, "UTF-8");
				backlist = filtration(urlType, html, url, regexurl);
			}
		} catch (Exception e) {
			// An unresolvable host comes back as a one-element list holding "-1", so callers can
			// tell it apart from a page with no matches, which gives an empty list.
			if (e.toString().contains("java.net.UnknownHostException")) {
				String roominfo = "-1";
				backlist.add(roominfo);
			} else {
				e.printStackTrace();
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return backlist;
	}

	/**
	 * 支持http通讯的传流方法
	 * 
	 * @param inStream
	 *            数据流
	 * @return
	 */
	private byte[] readHttp(InputStream inStream) {
		// Copies the stream into memory in 1024-byte chunks until end of stream. On an IOException
		// it returns null, which makes the String constructor in httpMode throw into its generic
		// catch and give an empty list.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			inStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return outStream.toByteArray();
	}

	/**
	 * 过滤字符串的方法
	 * 
	 * @param httpStr
	 *            需要过滤的字符串
	 * @return 返回过滤完成的字符
	 */
	private List<String> filtration(String urlType, String httpStr, String url, String regexurl) {
		List<String> backurllist = new ArrayList<String>();
		List<String> temporarybackurllist = new ArrayList<String>();
		StringBuffer domain = new StringBuffer();
		if (url.equals("http://www.cmread.com/listen")) {
			domain.append("http://www.cmread.com/u");
		} else if (url.contains("www.cmread.com/u/")) {
			domain.append(url.split("/")[0]);
			domain.append("/");
			domain.append(url.split("/")[1]);
			domain.append("/");
			domain.append("wap.cmread.com");
		}  else {
			domain.append(url.split("/")[0]);
			domain.append("/");
			domain.append(url.split("/")[1]);
			domain.append("/");
			domain.append(url.split("/")[2]);
		} 
		// DOTALL lets the pattern's dot cross line breaks, so one match may span several lines of
		// HTML.
		Pattern urlpattern = Pattern.compile(regexurl, Pattern.DOTALL);
		Matcher murl = urlpattern.matcher(httpStr);
		while (murl.find()) {
			// The list is reassigned on every match in this branch, so only the URLs from the last
			// match are kept.
			if (url.equals("http://i.ifeng.com/?gonativeIndex") && urlType.equals("web")) {
				temporarybackurllist = resourceUrls(domain, murl.group());
			} else {
				// 获取真实地址
				String b = resourceUrl(domain, murl.group());
				// For album pages on this host the extracted fragment is a suffix appended to the
				// full page URL.
				if (url.contains("fm.qq.com/album/"))
					b = url + b;
				// Drops the empty string that resourceUrl returns when no rule applies, along with
				// any other address shorter than 10 characters.
				if (b.length() >= 10) {
					temporarybackurllist.add(b);
				}
			}
		}
		// Removes only consecutive duplicates: [a, a, b, a] becomes [a, b, a].
		for (int i = 0; i < temporarybackurllist.size(); i++) {
			// For album pages on one host only the first address is kept, and the loop stops.
			if (i == 0 && url.toString().contains("m.ximalaya.com") && url.toString().contains("/album/")) {
				backurllist.add(temporarybackurllist.get(i));
				break;
			}
			if (i >= 1) {
				if (!temporarybackurllist.get(i).equals(temporarybackurllist.get(i - 1))) {
					backurllist.add(temporarybackurllist.get(i));
				}
			} else {
				backurllist.add(temporarybackurllist.get(i));
			}
		}
		return backurllist;
	}
	
	private List<String> resourceUrls(StringBuffer domain, String mStr) {
		List<String> backurllist = new ArrayList<String>();
		String c;
		String regex = "[a-zA-z]+://[^\\s]*\"";
		Pattern urlpattern1 = Pattern.compile(regex, Pattern.DOTALL);
		Matcher mur1l = urlpattern1.matcher(mStr);
		while (mur1l.find()) {
			c = mur1l.group();
			backurllist.add(c.substring(0,c.length()-1));
		} 
		
		return backurllist;
	}
	
	/**
	 * 根据匹配到的片段格式拼出资源地址
	 */
	private String resourceUrl(StringBuffer domain, String mStr) {
		// Stays empty when no rule matches, and filtration's length check then drops it.
		String backurl = "";
		String regex = "[a-zA-z]+://[^\\s]*";
		String c;
		// Turns JSON-style "\/" into "/" before any splitting, so the quote-based rules below see
		// plain paths.
		if (mStr.contains("\\/")) {
			c = mStr.replace("\\/", "/");
			mStr = c;
		}
		// A fragment containing onclick= never sets backurl, so it yields an empty string.
		if (mStr.contains("onclick=")) {
			if (mStr.split("\"").length >= 3) {
				c = mStr.split("\"")[2];
			}
		} else {
			if (mStr.contains("http") || mStr.contains("www.mgtv.com")) {
				if (mStr.contains("huajiao.com")) {
					if (mStr.split("\"").length >= 3) {
						backurl = mStr.split("\"")[2];
					}
				} else {
					// Each absolute URL found in the fragment is trimmed by the rules below; when
					// several match, the last one wins.
					Pattern urlpattern1 = Pattern.compile(regex, Pattern.DOTALL);
					Matcher mur1l = urlpattern1.matcher(mStr);
					while (mur1l.find()) {
						c = mur1l.group();
						// Addresses on this host are rewritten to another host under a "#/" path,
						// with the ".html" part and anything after it removed.
						if (c.contains("www.mgtv.com")) {
							if (c.split("//www.mgtv.com/").length >= 2) {
								String backurl0 = c.split("//www.mgtv.com/")[0];
								String backurl1 = c.split("//www.mgtv.com/")[1];
								backurl = backurl0 + "//m.mgtv.com/#/" + backurl1.split(".html")[0];
							}
						} else {
							// Trims according to how the match ends. A path with /apps/ loses its
							// last character and gains "/download", a trailing single-plus-double
							// quote pair is cut, and text stops at the first double quote.
							// Otherwise the last character is dropped.
							if (c.contains("/apps/")) {
								backurl = c.substring(0, c.length() - 1) + "/download";
							} else {
								if (c.contains("'\"")) {
									backurl = c.substring(0, c.length() - 2);
								} else {
									if (c.contains("\"")) {
										backurl = c.split("\"")[0];
									} else {
										backurl = c.substring(0, c.length() - 1);
									}
								}
							}
						}
					}
				}
			} else {
				// Relative fragments are read by splitting on double quotes, so piece 1 is the
				// first quoted value and piece 3 the second. Each rule checks the piece count
				// before indexing.
				if (mStr.contains("data-rid") && mStr.split("\"").length >= 4) {
					c = mStr.split("\"")[1];
					String d = mStr.split("\"")[3];
					backurl = "http://activity.renren.com/live/liveroom/" + d + "_" + c;
				} else {
					if (mStr.contains("data-code") && mStr.split("\"").length >= 4) {
						c = mStr.split("\"")[3];
						backurl = domain + "/" + c;
					} else {
						if (mStr.contains("tudou.com")) {
							if (mStr.split("\"").length >= 4) {
								c = mStr.split("\"")[3];
								backurl = "http:" + c;
							}
						} else {
							if (mStr.split("\"").length >= 2 && mStr.contains("mid")) {
								c = mStr.split("\"")[1];
								backurl = domain + "/yinyue/" + c;
							} else {
								if (mStr.split("\"").length >= 3
										&& (mStr.split("\"")[2].equals(">") || mStr.split("\"")[2].contains("class"))) {
									if (mStr.split("\"")[1].toString().contains("href")) {
										c = mStr.split("\"")[2];
									} else {
										c = mStr.split("\"")[1];
									}
									if (c.startsWith("//")) {
										backurl = "http:" + c;
									} else {
										backurl = domain + c;
									}
								} else {
									if (mStr.split("\"").length >= 2 && mStr.contains("href")) {
										if (mStr.split("\"")[0].contains("href")) {
											c = mStr.split("\"")[1];
											if (c.startsWith("//")) {
												backurl = "http:" + c;
											} else {
												if (c.startsWith("/")) {
													backurl = domain + c;
												} else {
													backurl = domain + "/" + c;
												}
											}
										} else {
											if (mStr.split("\"").length >= 3 && mStr.split("\"")[1].contains("href")) {
												c = mStr.split("\"")[2];
												if (c.startsWith("//")) {
													backurl = "http:" + c;
												} else {
													backurl = domain + c;
												}
											} else {
												if (mStr.split("\"").length >= 4 && mStr.split("\"")[2].contains("href")) {
													c = mStr.split("\"")[3];
													if (c.startsWith("//")) {
														backurl = "http:" + c;
													} else {
														if (c.startsWith("/")) {
															backurl = domain + c;
														} else {
															backurl = domain + "/" + c;
														}
													}
												} else {
													if (mStr.split("\"").length >= 5 && mStr.split("\"")[3].contains("href")) {
														c = mStr.split("\"")[4];
														backurl = domain + c;
													} else {
														if (mStr.split("\"").length >= 6 && mStr.split("\"")[4].contains("href")) {
															c = mStr.split("\"")[5];
															backurl = domain + "/"+ c;
														}
													}
												}
											}
										}
									} else {
										if (mStr.split("\"").length >= 2 && mStr.split("\"")[1].contains(".htm")) {
											c = mStr.split("\"")[1];
											backurl = domain + c;
										} else {
											if (mStr.split("\"").length >= 2 && mStr.contains("data-label")) {
												c = mStr.split("\"")[1];
												backurl = "http:" + c;
											} else {
												if (mStr.split("\"").length >= 6
														&& mStr.split("\"")[2].equals(" rel=")) {
													c = mStr.split("\"")[5];
													backurl = domain + "/" + c;
												} else {
													if (mStr.split("\"").length >= 2 && mStr.startsWith("href")) {
														c = mStr.split("\"")[1];
														backurl = domain + c;
													} else {
														if (mStr.split("\"").length == 2 && mStr.startsWith("class")
																&& domain.toString().contains("xiaomi")) {
															c = mStr.split("\"")[1];
															backurl = "http://r.app.xiaomi.com/download/"
																	+ c.substring(c.indexOf("c") + 1, c.length());
														} else {
															if (mStr.contains("data-group-id")) {
																if (mStr.split("\"").length >= 2) {
																	c = mStr.split("\"")[1];
																	backurl = "http://m.365yg.com/i" + c;
																}
															} else {
																if (mStr.contains("data-showid")) {
																	if (mStr.split("\"").length >= 4) {
																		c = mStr.split("\"")[3];
																		backurl = "&showid=" + c;
																	}
																} else {
																	if (mStr.contains("data-appid")) {
																		c = mStr.split("\"")[1];
																		// An id of "0" leaves the result empty.
																		if (!c.equals("0"))
																			backurl = domain + "/#id=detail&appid=" + c;
																	} else {
																		if (mStr.split("\"").length >= 3) {
																			c = mStr.split("\"")[2];
																			backurl = domain + c;
																		}
																	}
																}
															}

														}
													}
												}

											}
										}
									}

								}
							}

						}
					}
				}
			}

		}
		// A result that is only the base domain plus "/" counts as no address.
		if (backurl.equals(domain + "/")) {
			backurl = "";
		} else if ((backurl.contains("y.qq.com") || backurl.contains("wap.cmread.com")) && backurl.contains("amp;")) {
			StringBuffer sb = new StringBuffer();
			String[] sbStr = backurl.split("amp;");
			for (String sss : sbStr) {
				sb.append(sss);
			}
			backurl = sb.toString();
		}
		return backurl;
	}

	/**
	 * Fetches the page when htmlStr is null, and that path may return the "-1" marker. Otherwise
	 * it filters the given HTML, and a runtime failure there, such as a bad pattern, is printed
	 * and gives an empty list.
	 */
	public List<String> getResourceUrlList(String urlType, String url, String htmlStr, String regexurl) {
		List<String> backlist = new ArrayList<String>();
		if (htmlStr == null) {
			backlist.addAll(httpMode(urlType, url, regexurl));
		} else {
			try {
				backlist.addAll(filtration(urlType, htmlStr, url, regexurl));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d("ADDR", "backlist====" + backlist.size());
		return backlist;
	}
}
