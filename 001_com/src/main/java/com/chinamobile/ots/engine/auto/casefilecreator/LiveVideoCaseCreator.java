/*
 * Builds the parameter JSON and the case descriptor for a live video test case. Both setters
 * produce the same JSON shape: the addresses joined by commas go into linkname, the time value
 * fills both testtime and statustimeout, and the remaining fields are fixed. getParamJson returns
 * an empty string until a setter has run.
 */
package com.chinamobile.ots.engine.auto.casefilecreator;

import java.util.List;

/**
 * LiveVideo测试用例的创建类
 *
 *
 */
public class LiveVideoCaseCreator extends CaseBaseCreator {

    private String paramJsonStr = "";

    @Override
    public String getParamJson() {
        return paramJsonStr;
    }

    @Override
    public CaseJsonDescriptor getCaseFileJsonBean() {
        CaseJsonDescriptor bean = new CaseJsonDescriptor();
        // The capacity ID matches the taskitemid written into the JSON, and
        // AutoEngineManager.createResultParser maps the same ID to VideoInfo.
        bean.setCapacityID("02015");
        bean.setCapacityName("LIVEVIDEO");
        bean.setCaseID("00000000");
        bean.setCaseName("LIVEVIDEO测试");
        return bean;
    }

    /**
     * 设置LiveVideo
     *
     * @param time    测试时间
     * @param address 地址
     */
    public void setVideoParamJsonStrWithAddr(String time, List<String> address) {

        StringBuffer sb = new StringBuffer();
        // A list ["u1","u2"] becomes "u1,u2," and the trailing comma is cut to give "u1,u2". An
        // empty list makes substring(0, -1) throw StringIndexOutOfBoundsException.
        for (int i = 0; i < address.size(); i++) {
            sb.append(address.get(i) + ",");
        }
        String addr = sb.toString();
        addr = addr.substring(0, addr.length() - 1);
        // Values are concatenated without JSON escaping, so a quote or backslash in an address or
        // in time would break the resulting JSON.
        paramJsonStr = "{\"taskitemfile\":\"\",\"taskitemid\":\"02015\",\"taskitemname\":\"LIVEVideo\",\"taskitempara\": {" +
                "\"linkname\":\"" + addr + "\"," +
                "\"addrtype\":\"0\"," +
                "\"testtime\":\"" + time + "\"," +
                "\"statustimeout\":\"" + time + "\"," +
                "\"runtime\":\"1\"," +
                "\"taskinterval\":\"5\"," +
                "\"webviewtype\":\"4\"," +
                "\"outputurltype\":\"2\"," +
                "\"showresult\":\"false\"" +
                "}}";
    }

    /**
     * 设置任务参数
     *
     * @param platformtype 平台类型
     * @param testType     测试类型
     * @param time         测试时间
     * @param urlnumber    地址序号
     * @param address      地址
     * @param name         名称
     */
    public void setParamJsonStr(String platformtype, String testType,
                                String time, String urlnumber, String[] address, String name) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < address.length; i++) {
            sb.append(address[i] + ",");
        }
        String addr = sb.toString();
        // Uses the same trimming as the list-based setter, so at least one address is required or
        // substring throws.
        addr = addr.substring(0, addr.length() - 1);
        paramJsonStr = "{\"taskitemfile\":\"\",\"taskitemid\":\"02015\",\"taskitemname\":\"LIVEVideo\",\"taskitempara\": {" +
                "\"linkname\":\"" + addr + "\"," +
                "\"addrtype\":\"0\"," +
                "\"testtime\":\"" + time + "\"," +
                "\"statustimeout\":\"" + time + "\"," +
                "\"runtime\":\"1\"," +
                "\"taskinterval\":\"5\"," +
                "\"webviewtype\":\"4\"," +
                "\"outputurltype\":\"2\"," +
                "\"showresult\":\"false\"" +
                "}}";
    }
}
