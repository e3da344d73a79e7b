/*
 * Builds upload-request bodies and reads values back from server replies, using XML through
 * Android's pull parser and serializer or JSON through org.json. Each builder takes a positional
 * String array whose order fixes which element or key every entry fills. getUploadCode and
 * getUploadCodePlaninfo reject empty, "-1" and "500" replies, then either pull the text of an
 * element whose name ends with UploadCode or read a nested JSON value under detail. Parse failures
 * are printed or logged and yield an empty string instead of an exception.
 */
package com.chinamobile.ots.saga.upload.utils;

import android.util.Xml;

import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class UploadXMLUtil {

    /**
     * Returns the text of the first TEXT event seen while the most recent start tag's name ends
     * with xpath; otherwise, or if parsing fails, it returns an empty string.
     */
    private static String extractXmlText (String xml, String xpath) {
        String strResult = "";
        // Trimmed first because XML does not allow leading whitespace before an XML declaration.
        xml = xml.trim ();
        InputStream in = null;

        // getBytes uses the platform default charset, while the parser below reads the bytes as
        // UTF-8.
        try {
            in = new ByteArrayInputStream (xml.getBytes ());
        } catch (Exception e) {
            e.printStackTrace ();
        }

        try {
            XmlPullParser parser = Xml.newPullParser ();
            parser.setInput (in, "UTF-8");
            String name = "";
            int event = parser.getEventType ();

            while (event != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType () == XmlPullParser.START_TAG) {
                    // 节点名称
                    name = parser.getName ();
                } else if (parser.getEventType () == XmlPullParser.END_TAG) {

                } else if (parser.getEventType () == XmlPullParser.TEXT) {
                    // The match uses endsWith rather than equals, so a tag such as MyUploadCode
                    // also matches the xpath UploadCode.
                    if (name.endsWith (xpath)) {
                        strResult = parser.getText ();
                        // Stops at the first match, so any later matching elements are ignored.
                        break;
                    }
                }

                event = parser.next ();
            }

        } catch (Exception e) {
            e.printStackTrace ();
        } finally {
            if (in != null) {
                try {
                    in.close ();
                } catch (IOException e) {
                    e.printStackTrace ();
                }
            }
        }

        return strResult;
    }

    /**
     * 构建上传交互参数。
     *
     * @param sparaArr [0]uid;[2]testMode;[3]code
     * @return
     */
    public static String buileUploadJsonInfoV3 (String[] sparaArr, String datamode, String licenseid) {
        // Index 1 of sparaArr is never read, but the array needs at least four entries; a shorter
        // one throws ArrayIndexOutOfBoundsException, which the JSONException handler does not
        // catch.
        JSONObject json = new JSONObject ();
        try {
            json.put ("uid", sparaArr[0]);
            json.put ("licenseid", licenseid);
            json.put ("testmode", sparaArr[2]);
            json.put ("datamode", datamode);
            json.put ("code", sparaArr[3]);
        } catch (JSONException e) {
            OTSLog.e ("", "111-->" + e.getMessage ());
        }
        return json.toString ();
    }

    /**
     * 构建上传交互参数。
     *
     * @param sparaArr [0]testMode;[1]devType;[2]devModel;[3]Mac;[4]Imei;[5]AppID;[6]Code
     * @return
     */
    public static String buileUploadXMLInfo (String[] sparaArr) {

        // sparaArr needs seven entries; if one is missing, the exception is printed and whatever
        // already reached the writer is returned.
        XmlSerializer serializer = Xml.newSerializer ();
        StringWriter writer = new StringWriter ();

        try {
            serializer.setOutput (writer);
            // Writes an XML declaration with utf-8 encoding and standalone set to yes.
            serializer.startDocument ("utf-8", true);
            serializer.startTag (null, "UploadApplyRequest");

            serializer.startTag (null, "TestMode");
            serializer.text (sparaArr[0]);
            serializer.endTag (null, "TestMode");

            serializer.startTag (null, "DevType");
            serializer.text (sparaArr[1]);
            serializer.endTag (null, "DevType");

            serializer.startTag (null, "DevModel");
            serializer.text (sparaArr[2]);
            serializer.endTag (null, "DevModel");

            serializer.startTag (null, "MAC");
            serializer.text (sparaArr[3]);
            serializer.endTag (null, "MAC");

            serializer.startTag (null, "IMEI");
            serializer.text (sparaArr[4]);
            serializer.endTag (null, "IMEI");

            serializer.startTag (null, "APPID");
            serializer.text (sparaArr[5]);
            serializer.endTag (null, "APPID");

            serializer.startTag (null, "CODE");
            serializer.text (sparaArr[6]);
            serializer.endTag (null, "CODE");

            serializer.endTag (null, "UploadApplyRequest");
            serializer.endDocument ();
        } catch (Exception e) {
            e.printStackTrace ();
        }

        return writer.toString ();
    }

    /**
     * 构建上传交互参数。
     *
     * @param sparaArr [0]UID;[1]PROBEID;[2]testMode;[3]code
     * @return
     */
    public static String buileUploadXMLInfoV3 (String[] sparaArr) {

        // Same shape as buileUploadXMLInfo, but with four positional entries written as UID,
        // PROBEID, TestMode and CODE, in that order.
        XmlSerializer serializer = Xml.newSerializer ();
        StringWriter writer = new StringWriter ();

        try {
            serializer.setOutput (writer);
            serializer.startDocument ("utf-8", true);
            serializer.startTag (null, "UploadApplyRequest");

            serializer.startTag (null, "UID");
            serializer.text (sparaArr[0]);
            serializer.endTag (null, "UID");

            serializer.startTag (null, "PROBEID");
            serializer.text (sparaArr[1]);
            serializer.endTag (null, "PROBEID");

            serializer.startTag (null, "TestMode");
            serializer.text (sparaArr[2]);
            serializer.endTag (null, "TestMode");

            serializer.startTag (null, "CODE");
            serializer.text (sparaArr[3]);
            serializer.endTag (null, "CODE");

            serializer.endTag (null, "UploadApplyRequest");
            serializer.endDocument ();
        } catch (Exception e) {
            e.printStackTrace ();
        }

        return writer.toString ();
    }

    public static String getUploadCode (String response, final boolean isUploadParamXML) {
        String tmp = "";
        String uploadcode = "";
        // A response of "-1" or "500" is treated as a failure marker, just like an empty one, and
        // yields an empty code.
        if ((!TextUtils.isEmpty (response)) && (!response.equals ("-1")) && (!response.equals ("500"))) {
            if (isUploadParamXML) {
                uploadcode = extractXmlText (response, "UploadCode");
            } else {
                // 从json串中解析uploadcode
                tmp = parseJsonServiceStatus (response, "detail");
                // The value under detail is read as a string and parsed a second time as JSON; for
                // example, {"detail":"{\"authcode\":\"X\"}"} gives X. If detail is missing, the
                // first call returns "", that "" fails to parse, and the result is "".
                uploadcode = parseJsonServiceStatus (tmp, "authcode");
            }
        } else {
            uploadcode = "";
        }

        return uploadcode;
    }

    /**
     * Same as getUploadCode, except that the JSON branch reads uploadcode instead of authcode
     * inside detail.
     */
    public static String getUploadCodePlaninfo (String response, final boolean isUploadParamXML) {
        String tmp = "";
        String uploadcode = "";
        if ((!TextUtils.isEmpty (response)) && (!response.equals ("-1")) && (!response.equals ("500"))) {
            if (isUploadParamXML) {
                uploadcode = extractXmlText (response, "UploadCode");
            } else {
                // 从json串中解析uploadcode
                tmp = parseJsonServiceStatus (response, "detail");
                uploadcode = parseJsonServiceStatus (tmp, "uploadcode");
            }
        } else {
            uploadcode = "";
        }

        return uploadcode;
    }

    /**
     * 从json串中解析返回信息。
     *
     * @param strJson
     * @return
     */
    public static String parseJsonServiceStatus (String strJson, String key) {
        String result = "";
        try {
            // Malformed JSON or a missing key throws JSONException, which is printed, and the
            // method returns "".
            JSONObject jobj = new JSONObject (strJson);
            result = jobj.getString (key);
        } catch (JSONException e) {
            e.printStackTrace ();
        }
        return result;
    }

    /**
     * 解析服务端返回的数据。
     *
     * @param xml
     * @param tagName 节点名称
     * @return
     */
    public static String parseServiceStatus (String xml, String tagName, String attrName) {
        // Looks for the first start tag named exactly tagName and returns its attrName attribute,
        // looked up with an empty namespace. It returns "" when no tag matches or parsing fails,
        // and null when the matching tag lacks that attribute.
        String strResult = "";
        xml = xml.trim ();
        InputStream in = null;

        try {
            in = new ByteArrayInputStream (xml.getBytes ());
        } catch (Exception e) {
            e.printStackTrace ();
        }

        try {
            XmlPullParser parser = Xml.newPullParser ();
            parser.setInput (in, "UTF-8");
            int event = parser.getEventType ();

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName ();
                        if (name.equals (tagName)) {
                            //解析tag的属性值;
                            strResult = parser.getAttributeValue ("", attrName);
                            // Returning from inside the try still runs the finally block, so the
                            // stream is closed on this path as well.
                            return strResult;
                        }
                        break;

                    default:
                        break;
                }
                event = parser.next ();
            }
        } catch (Exception e) {
            e.printStackTrace ();
        } finally {
            if (in != null) {
                try {
                    in.close ();
                } catch (IOException e) {
                    e.printStackTrace ();
                }
            }
        }
        return strResult;
    }
}
