/*
 * Helpers that build upload-apply request bodies in XML or JSON and pull a status or upload code
 * out of server replies. getUploadCode and getUploadCodePlaninfo treat an empty reply, "-1" or
 * "500" as no result. Otherwise they read either an XML reply (isv2) or a JSON reply whose
 * "detail" value is itself JSON. Parse failures are printed and turn into "" rather than being
 * thrown.
 */
package com.chinamobile.ots.upload.wav.moscheck;

import android.util.Xml;

import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class UploadXMLUtil {
	
	
	/**
	 * Maps devinfo[0..3] to UID, PROBEID, TestMode and CODE. Unlike BuildXML there is no null
	 * guard, so each entry should be set.
	 */
	public  static String  buileUploadXMLInfoV3(String[] devinfo)
	{
		XmlSerializer serializer = Xml.newSerializer();

		StringWriter writer = new StringWriter();

		try {

			serializer.setOutput(writer);
			serializer.startDocument("utf-8", true);

			serializer.startTag(null, "UploadApplyRequest");

			serializer.startTag(null, "UID");
			serializer.text(devinfo[0]);
			serializer.endTag(null, "UID");

			serializer.startTag(null, "PROBEID");
			serializer.text(devinfo[1]);
			serializer.endTag(null, "PROBEID");

			serializer.startTag(null, "TestMode");
			serializer.text(devinfo[2]);
			serializer.endTag(null, "TestMode");

			serializer.startTag(null, "CODE");
			serializer.text(devinfo[3]);
			serializer.endTag(null, "CODE");

			serializer.endTag(null, "UploadApplyRequest");

			serializer.endDocument();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return writer.toString();
	}

	
	
	/**
	 * devinfo[1] is not read here; licenseid takes its place, and modetmp becomes "datamode".
	 */
	public  static String  buileUploadJsonInfoV3(String[] devinfo,String modetmp,String licenseid)
	{
		JSONObject json = new JSONObject();
		
		try {
			json.put("uid",devinfo[0]);
			json.put("licenseid",licenseid);
			json.put("testmode", devinfo[2]);
			json.put("datamode", modetmp);
			json.put("code", devinfo[3]);
			
		} catch (JSONException e) {
			OTSLog.e("","111-->" + e.getMessage());
		}
		
		return json.toString();
	}

	
	
	/**
	 * params needs seven entries, mapped in order to TestMode, DevType, DevModel, MAC, IMEI, APPID
	 * and CODE.
	 */
	public  static String  buileUploadXMLInfo(String[] params)
	{
		XmlSerializer serializer = Xml.newSerializer();

		StringWriter writer = new StringWriter();

		try {

			serializer.setOutput(writer);
			serializer.startDocument("utf-8", true);

			serializer.startTag(null, "UploadApplyRequest");

			serializer.startTag(null, "TestMode");
			serializer.text(params[0]);
			serializer.endTag(null, "TestMode");

			serializer.startTag(null, "DevType");
			serializer.text(params[1]);
			serializer.endTag(null, "DevType");

			serializer.startTag(null, "DevModel");
			serializer.text(params[2]);
			serializer.endTag(null, "DevModel");

			serializer.startTag(null, "MAC");
			serializer.text(params[3]);
			serializer.endTag(null, "MAC");

			serializer.startTag(null, "IMEI");
			serializer.text(params[4]);
			serializer.endTag(null, "IMEI");

			serializer.startTag(null, "APPID");
			serializer.text(params[5]);
			serializer.endTag(null, "APPID");

			serializer.startTag(null, "CODE");
			serializer.text(params[6]);
			serializer.endTag(null, "CODE");

			serializer.endTag(null, "UploadApplyRequest");

			serializer.endDocument();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return writer.toString();
	}

	
	
	/**
	 * 解析平台下发的xml
	 * 
	 * @param xmlString
	 * @param nodename
	 * @param attr
	 *            节点属性名称
	 * @return
	 */
	public static String parseServiceStatus(String xmlString, String nodename,
			String attr) {
		// Stays "" when no start tag named nodename appears before the end or when parsing fails.
		String status = "";
		xmlString = xmlString.trim();
		ByteArrayInputStream inStream = null;
		try {
			inStream = new ByteArrayInputStream(xmlString.getBytes());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(inStream, "UTF-8");
			// 获得解析器的事件类型
			int eventCode = xmlParser.getEventType();
			// 采用循环进行内容的解析工作
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					// The first matching start tag decides the result, and later matches are
					// ignored. The attribute is looked up with an empty namespace, and the parser
					// returns null if it is missing.
					if (xmlParser.getName().equals(nodename)) {
						status = xmlParser.getAttributeValue("",attr);
						return status;
					}
					break;
				}
				eventCode = xmlParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block also closes the stream on the early return from inside the loop.
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}
	
	

	/**
	 * getString turns a nested object into its JSON text, which lets getUploadCode parse "detail"
	 * a second time. A missing key or bad JSON returns "".
	 */
	public static String parseJsonServiceStatus(String jsondata, String node) {
		String status ="";
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsondata);
			status = jsonObject.getString(node);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return status;
	}
	
	
	
	public static String getUploadCode(String httpUploadResponse, boolean isv2){
		
		String result = "";
		// "-1" and "500" are treated as failure markers, just like an empty reply.
		if(!TextUtils.isEmpty(httpUploadResponse) && !httpUploadResponse.equals("-1") && !httpUploadResponse.equals("500")){
			
			if(isv2){
				
				result = UploadXMLUtil.parseUploadCode(httpUploadResponse, "UploadCode");
				
			}else{
				
				// The code sits two levels deep: "detail" holds JSON text, and "authcode" is read
				// from it. If "detail" is missing it comes back as "", which fails to parse, so
				// the result is "".
				String detail = UploadXMLUtil.parseJsonServiceStatus(httpUploadResponse,"detail");			
				result = UploadXMLUtil.parseJsonServiceStatus(detail, "authcode");
				
			}			
			
		}
		
		return result;
		
	}
	

	/**
	 * The same as getUploadCode, except that the JSON branch reads "uploadcode" instead of
	 * "authcode".
	 */
	public static String getUploadCodePlaninfo(String httpUploadResponse, boolean isv2){
		
		String result = "";
		if(!TextUtils.isEmpty(httpUploadResponse) && !httpUploadResponse.equals("-1") && !httpUploadResponse.equals("500")){
			
			if(isv2){
				
				result = UploadXMLUtil.parseUploadCode(httpUploadResponse, "UploadCode");
				
			}else{
				
				String detail = UploadXMLUtil.parseJsonServiceStatus(httpUploadResponse,"detail");			
				result = UploadXMLUtil.parseJsonServiceStatus(detail, "uploadcode");
				
			}			
			
		}
		
		return result;
		
	}


	
	/**
	 * 解析平台下发的xml
	 * 
	 * @param xmlString
	 * @param nodename
	 *            节点名称
	 * @return
	 */
	private static String parseUploadCode(String xmlString,String nodename) {
		// taskName remembers the last start tag, and END_TAG leaves it unchanged. Text that
		// follows a closing tag is therefore still tested against the last opened name.
		String status = "";
		String taskName = "";
		xmlString = xmlString.trim();
		ByteArrayInputStream inStream = null;
		try {
			inStream = new ByteArrayInputStream(xmlString.getBytes());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(inStream, "UTF-8");
			// 获得解析器的事件类型
			int eventCode = xmlParser.getEventType();
			// 采用循环进行内容的解析工作
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
	
				case XmlPullParser.START_TAG:
					taskName = xmlParser.getName();
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					// endsWith also accepts longer tag names: with nodename "UploadCode", both
					// "<UploadCode>abc</UploadCode>" and "<XUploadCode>abc</XUploadCode>" return
					// "abc", the first matching text.
					if (taskName.endsWith(nodename)) {
						status = xmlParser.getText();
						return status;
					}
					break;
				}
				eventCode = xmlParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}

}
