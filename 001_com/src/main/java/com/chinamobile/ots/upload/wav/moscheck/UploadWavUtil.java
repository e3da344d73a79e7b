/*
 * Builds the XML body of the upload-apply request and reads the server's reply to it.
 * UploadWavFilewrapper.apply4upload pairs the two methods: BuildXML writes seven device and test
 * fields as child elements, and parseXMLContent pulls out the root Status attribute and the text
 * of a named child.
 */
package com.chinamobile.ots.upload.wav.moscheck;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class UploadWavUtil {
	
	/**
	 * Document解析获取xml节点内容
	 * 
	 * @param xmlString
	 * @param nodeName
	 * @return
	 */
	public static String[] parseXMLContent(String xmlString,String nodeName) {

		// Slot 0 gets the root Status attribute, which DOM returns as "" when it is absent. Slot 1
		// gets the matching child's text, and both slots stay null if parsing fails.
		String[] strTemp = new String[2];

		xmlString = xmlString.trim();
		ByteArrayInputStream inStream = null;
		try {
			// UTF-8 is a charset every Java runtime must support, so this catch is not expected to
			// run.
			inStream = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 不解析外部实体和DOCTYPE声明(不支持该特性的解析器忽略)
		factory.setExpandEntityReferences(false);
		try {
			// This feature is specific to the Apache parser; a parser that rejects it throws, and
			// parsing goes ahead without it.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception ignored) {
		}
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(inStream);
			Element root = dom.getDocumentElement();
			strTemp[0] = root.getAttribute("Status");
			NodeList childsNodes = root.getChildNodes();
			// Only direct children of the root are checked, and if several share the name, the
			// last one's text wins.
			for (int i = 0; i < childsNodes.getLength(); i++) {
				Node node = childsNodes.item(i);
				if (node.getNodeName().equals(nodeName)) {
					strTemp[1] = node.getTextContent();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strTemp;

	}
	
	
	
	/**
	 * s needs at least seven entries, in this order: TestMode, DevType, DevModel, SN, AppId, CODE,
	 * AUDIOSAMPLEID.
	 */
	public static String BuildXML(String[] s) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("utf-8", true);

			serializer.startTag(null, "UploadApplyRequest");

			serializer.startTag(null, "TestMode");
			// A null or empty entry is written as an empty element, so each of the seven tags is
			// always present.
			if (s[0] != null && s[0].length() != 0)
				serializer.text(s[0]);
			else
				serializer.text("");
			serializer.endTag(null, "TestMode");

			serializer.startTag(null, "DevType");
			if (s[1] != null && s[1].length() != 0)
				serializer.text(s[1]);
			else
				serializer.text("");
			serializer.endTag(null, "DevType");

			serializer.startTag(null, "DevModel");
			if (s[2] != null && s[2].length() != 0)
				serializer.text(s[2]);
			else
				serializer.text("");
			serializer.endTag(null, "DevModel");

			serializer.startTag(null, "SN");
			if (s[3] != null && s[3].length() != 0)
				serializer.text(s[3]);
			else
				serializer.text("");
			serializer.endTag(null, "SN");

			serializer.startTag(null, "AppId");
			if (s[4] != null && s[4].length() != 0)
				serializer.text(s[4]);
			else
				serializer.text("");
			serializer.endTag(null, "AppId");

			serializer.startTag(null, "CODE");
			if (s[5] != null && s[5].length() != 0)
				serializer.text(s[5]);
			else
				serializer.text("");
			serializer.endTag(null, "CODE");
			
			serializer.startTag(null, "AUDIOSAMPLEID");
			if (s[6] != null && s[6].length() != 0)
				serializer.text(s[6]);
			else
				serializer.text("");
			serializer.endTag(null, "AUDIOSAMPLEID");

			serializer.endTag(null, "UploadApplyRequest");

			serializer.endDocument();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// If serializing throws, the caller gets whatever was written before the error.
		return writer.toString();
	}
}
