/*
 * Extracts a list of resource URLs from an HTML page, either fetched here over HTTP or passed in
 * as text. getResourceUrlList picks the source: with no text it calls httpMode, which downloads
 * the page through readHttp and hands the UTF-8 decoded body to filtration; otherwise filtration
 * runs on the given text. filtration derives a base domain from the page URL and runs the caller's
 * regex over the page. It turns each match into an absolute URL through resourceUrl, or through
 * resourceUrls for one page, and then drops repeats that sit next to each other. No state is kept
 * between calls.
 */
package com.chinamobile.ots.cdn.engine.utils;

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

public class AcquireURLTools {

	/**
	 * Uses 10-second connect and read timeouts. Returns an empty list on any non-200 status or
	 * failure, except an unknown host, which yields the single entry "-1". The stream and
	 * connection are closed in finally on every path.
	 */
	private List<String> httpMode(String urlType, String url,String regexurl) {
		List<String> backlist = new ArrayList<String>();
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			URL httpurl =new URL(url);
			conn = (HttpURLConnection) httpurl.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
	        conn.setRequestMethod("GET");
			// Redirect and error statuses are not followed or parsed, so they leave the list
			// empty.
			if(conn.getResponseCode() == 200){ 
				in =  conn.getInputStream();
				byte[] data = readHttp(in);
				String html = new String(data,"UTF-8");
				backlist = filtration(urlType,html,url,regexurl);
			}
		} catch (Exception e) {
			// The unknown-host case is matched on the exception's text, not on its type.
			if(e.toString().contains("java.net.UnknownHostException")){
				String roominfo = "-1";
				backlist.add(roominfo);
			}else{
			e.printStackTrace();
			}
		} finally {
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(conn != null){
				conn.disconnect();
			}
		}
        return backlist;
	}

	/**
	 * Copies the stream into memory in 1024-byte chunks until read returns -1. On IOException it
	 * returns null, which makes the String constructor in httpMode throw, and that catch block
	 * then yields an empty list.
	 */
	private  byte[] readHttp(InputStream inStream){
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			while((len = inStream.read(buffer)) != -1 ){
				outStream.write(buffer, 0, len);
			}
			inStream.close();
			return outStream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private List<String> filtration(String urlType , String httpStr,String url,String regexurl){
		
		List<String> backurllist = new ArrayList<String>();
		List<String> temporarybackurllist = new ArrayList<String>();
		
		StringBuffer domain = new StringBuffer();
    	// One exact page URL maps to a fixed domain instead of its own host.
    	if(url.equals("http://www.cmread.com/listen")){
    		domain.append("http://www.cmread.com/u");
    	}else{
    		// Pages under this "/u/" path keep their scheme but take a fixed host.
    		if(url.contains("www.cmread.com/u/")){
    			domain.append(url.split("/")[0]);
        		domain.append("/");
        		domain.append(url.split("/")[1]);
        		domain.append("/");
        		domain.append("wap.cmread.com");
    		}else{
    			domain.append(url.split("/")[0]);
        		domain.append("/");
        		domain.append(url.split("/")[1]);
        		domain.append("/");
        		domain.append(url.split("/")[2]);
    		}
    	}
		
		// DOTALL lets the caller's pattern match across line breaks in the page.
		Pattern urlpattern = Pattern.compile(regexurl,Pattern.DOTALL);
		Matcher m;
		// 获取matcher对象
		m = urlpattern.matcher(httpStr);
		while (m.find()) {
		    // For this one page in "web" mode, each match replaces the whole temporary list, so
		    // only the URLs from the last match survive.
		    if(url.equals("http://i.ifeng.com/?gonativeIndex") && urlType.equals("web")){
		    	temporarybackurllist = resourceUrls(domain ,m.group());
		    	continue;
		    }else{
		    	String b = resourceUrl(domain ,m.group());
		    	// On these album pages the extracted piece is treated as a suffix of the page URL.
		    	if(url.contains("fm.qq.com/album/")){
		    		b = url + b;
		    	}
		    	// Drops results under 10 characters, including the empty string resourceUrl
		    	// returns when no branch applies.
		    	if(b.length() >= 10){
		    		temporarybackurllist.add(b);
		    	}
		    }		    
		}
		
		
		// Removes only adjacent duplicates: [a, a, b, a] becomes [a, b, a].
		for(int i = 0; i < temporarybackurllist.size(); i++) {
			if(i == 0){
				// For album pages on this host, only the first URL is kept and the loop stops.
				if(url.toString().contains("m.ximalaya.com") && url.toString().contains("/album/")){
					backurllist.add(temporarybackurllist.get(i));
					break;
				}
			}
			if(i >= 1 && temporarybackurllist.get(i).equals(temporarybackurllist.get(i - 1))) {
				continue;
			} else {
				backurllist.add(temporarybackurllist.get(i));
			}
		}
		
		return backurllist;
	}

	private List<String> resourceUrls(StringBuffer domain ,String mStr){
		List<String> backurllist = new ArrayList<String>();
		String src1 = "[a-zA-z]+://[^\\s]*\"";
		Pattern urlpattern1 = Pattern.compile(src1,Pattern.DOTALL);
		Matcher mur1l;
		// 获取matcher对象
		mur1l = urlpattern1.matcher(mStr);
	    while (mur1l.find()) {
	    	String c = mur1l.group();
	    	backurllist.add(c.substring(0, c.length() -1));
	    	
	    }
		return backurllist;
	}
	
	/**
	 * Turns one regex match, usually an HTML attribute fragment, into a URL. It splits the match
	 * on double quotes and picks a piece according to the attribute names present.
	 * Protocol-relative "//" values get "http:" and relative paths get the domain. Returns "" when
	 * no branch applies.
	 */
	private String resourceUrl(StringBuffer domain ,String mStr){
		String backurl = "";
		String c;
		String regex = "[a-zA-z]+://[^\\s]*";
		// JSON-escaped slashes are unescaped before any splitting.
		if(mStr.contains("\\/")){
			mStr = mStr.replace("\\/", "/");
		}
		
		if( mStr.contains("onclick=") ){
			c = mStr.split("\"")[2];
		}else if(!mStr.contains("http") && !mStr.contains("www.mgtv.com")){
			if( mStr.contains("data-rid") && mStr.split("\"").length >= 4 ){
				c = mStr.split("\"")[1];
				String d = mStr.split("\"")[3];
				backurl = "http://activity.renren.com/live/liveroom/" + d + "_" + c;
			}
			else if( mStr.contains("data-code") && mStr.split("\"").length >= 4 ){
				c = mStr.split("\"")[3];
				backurl = domain + "/" + c;
			}else if(mStr.contains("tudou.com")){
				c = mStr.split("\"")[3];
				backurl = "http:" + c;
			}else if( mStr.split("\"").length >= 2 && mStr.contains("mid") ){
				c = mStr.split("\"")[1];
				backurl = domain + "/yinyue/" + c;
			}else if(mStr.split("\"").length >= 3 && (mStr.split("\"")[2].equals(">") || mStr.split("\"")[2].contains("class"))){
				if( mStr.split("\"")[1].toString().contains("href")){
					c = mStr.split("\"")[2];
				}else{
					c = mStr.split("\"")[1];
				}
				if(c.startsWith("//")){
					backurl = "http:" + c;
				}else{
					backurl = domain + c;
				}
				
			}else if(mStr.split("\"").length >= 2 && mStr.contains("href")){
				if(mStr.split("\"")[0].contains("href")){
					c = mStr.split("\"")[1];
					if(c.startsWith("//")){
						backurl = "http:" + c;
					}else if(c.startsWith("/")){
						backurl = domain + c;
					}else{
						backurl = domain + "/" + c;
					}
				}else if(mStr.split("\"")[1].contains("href")){
					c = mStr.split("\"")[2];
					
					if(c.startsWith("//")){
						backurl = "http:" + c;
					}else{
						backurl = domain + c;
					}
				}else if(mStr.split("\"")[2].contains("href")){
					c = mStr.split("\"")[3];
					if(c.startsWith("//")){
						backurl = "http:" + c;
					}else if(c.startsWith("/")){
						backurl = domain + c;
					}else{
						backurl = domain + "/" + c;
					}
				}else if(mStr.split("\"")[3].contains("href")){
					c = mStr.split("\"")[4];
					backurl = domain + c;
				}else if(mStr.split("\"")[4].contains("href")){
					c = mStr.split("\"")[5];
					backurl = domain + "/" + c;
				}
			}else if(mStr.split("\"").length >= 2  && mStr.split("\"")[1].contains(".htm")){
				c = mStr.split("\"")[1];
				backurl = domain + c;
			}else if( mStr.split("\"").length >= 2 && mStr.contains("data-label")){
				c = mStr.split("\"")[1];
				backurl = "http:" + c;
			}else if( mStr.split("\"").length >= 6 && mStr.split("\"")[2].equals(" rel=")){
				c = mStr.split("\"")[5];
				backurl = domain + "/" + c;
			}else if( mStr.split("\"").length >= 2 && mStr.startsWith("href")){
				c = mStr.split("\"")[1];
				backurl = domain + c;
			}else if( mStr.split("\"").length == 2 && mStr.startsWith("class") && domain.toString().contains("xiaomi") ){
				c = mStr.split("\"")[1];
				// Keeps the text after the first "c" in the class value and appends it to a fixed
				// download path.
				backurl = "http://r.app.xiaomi.com/download/" + c.substring(c.indexOf("c")+1 , c.length());
			}else if(mStr.contains("data-group-id")){
				c = mStr.split("\"")[1];
				backurl = "http://m.365yg.com/i" + c;
			}else if(mStr.contains("data-showid")){
				c = mStr.split("\"")[3];
				// Yields a query fragment rather than a URL; at 8 characters plus the id, it
				// passes the 10-character filter only if the id has at least 2 characters.
				backurl = "&showid=" + c;
			}else if(mStr.contains("data-appid")){
				c = mStr.split("\"")[1];
				// An app id of "0" produces no URL.
				if(!c.equals("0")){
					backurl = domain + "/#id=detail&appid=" + c;
				}
			}else if(mStr.split("\"").length >= 3){
				c = mStr.split("\"")[2];
				backurl = domain + c;
			}
		}else if(mStr.contains("huajiao.com")){
			if(mStr.split("\"").length >= 3){
				backurl = mStr.split("\"")[2];
			}
		}else{
			// Each absolute URL found overwrites backurl, so only the last one is returned.
			Pattern urlpattern1 = Pattern.compile(regex,Pattern.DOTALL);
			Matcher mur1l;
			// 获取matcher对象
			mur1l = urlpattern1.matcher(mStr);
		    while (mur1l.find()) {
		    	c = mur1l.group();
		    	if(c.contains("www.mgtv.com")){
		    		String backurl0;
		    		String backurl1;
		    		// Rewrites this host's page URL into its mobile hash route, with ".html"
		    		// removed.
		    		backurl0 = c.split("//www.mgtv.com/")[0];
		    		backurl1 = c.split("//www.mgtv.com/")[1];
		    		backurl = backurl0 + "//m.mgtv.com/#/" + backurl1.split(".html")[0];
		    	}else if(c.contains("/apps/")){
		    		// The greedy pattern takes one trailing character, usually a closing quote,
		    		// and it is dropped before "/download" is appended.
		    		backurl = c.substring(0, c.length() -1) + "/download";
		    	}else if(c.contains("\'\"")){
		    		backurl = c.substring(0, c.length() -2);
		    	}else if(c.contains("\"")){
		    		backurl = c.split("\"")[0];
		    	}else{
		    		backurl = c.substring(0, c.length() -1);
		    	}
		    }
		}
		
		// A URL that is just the domain plus "/" counts as no result.
		if(backurl.equals(domain + "/")){
			backurl = "";
		}else{
			// Removing "amp;" turns HTML-escaped "&amp;" back into "&".
			if( (backurl.contains("y.qq.com") || backurl.contains("wap.cmread.com")) && backurl.contains("amp;")){
				StringBuffer sb = new StringBuffer();
				String[] sbStr = backurl.split("amp;");
				for(String str : sbStr){
					sb.append(str);	
				}
				backurl = sb.toString();
			}
		}
		
		return backurl;
	}
	
	/**
	 * When htmlStr is null this blocks on network I/O, so on Android it must not be called on the
	 * main thread.
	 */
	public List<String> getResourceUrlList(String urlType, String url,String htmlStr,String regexurl){
		List<String> backlist = new ArrayList<String>();
		if(htmlStr == null){
			backlist.addAll(httpMode(urlType, url,regexurl));
		}else{
			backlist.addAll(filtration(urlType, htmlStr,url,regexurl));
		}
		Log.d("ADDR", "backlist===="+backlist.size());
		return backlist;
	}

	
}
