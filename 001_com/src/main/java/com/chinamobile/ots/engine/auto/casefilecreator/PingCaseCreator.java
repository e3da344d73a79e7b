/*
 * Builds the parameter JSON and the case descriptor for a PING test case. getParamJson returns an
 * empty string until a setter runs, and each setter overwrites the previous result. The varargs
 * setter varies only the addresses and the repeat count. setParamJsonStr takes every value as a
 * string. setExtParamJsonStr embeds a ready-made JSON address value and marks the task as
 * external.
 */
package com.chinamobile.ots.engine.auto.casefilecreator;

/**
 * PING测试用例的创建类
 *
 *
 */
public class PingCaseCreator extends CaseBaseCreator {

    private String paramJsonStr = "";

    @Override
    public String getParamJson() {
        return paramJsonStr;
    }

    @Override
    public CaseJsonDescriptor getCaseFileJsonBean() {
        CaseJsonDescriptor bean = new CaseJsonDescriptor();
        // The ID matches the taskitemid in every JSON string built here and the PingInfo branch in
        // AutoEngineManager.createResultParser.
        bean.setCapacityID("04002");
        bean.setCapacityName("PING");
        bean.setCaseID("00000000");
        bean.setCaseName("PING测试");
        return bean;
    }

    /**
     * 设置PING
     *
     * @param repeat  PING次数
     * @param address 地址
     */
    public void setPingParamJsonStrWithAddr(int repeat, String... address) {
        // With no varargs the array is empty, so the later substring(0, -1) throws. A call with
        // (4, "a", "b") gives addr "a,b" and repeat "4".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < address.length; i++) {
            sb.append(address[i] + ",");
        }
        String addr = sb.toString();
        addr = addr.substring(0, addr.length() - 1);
        // packetsize 64, timeout 60, ttl 32 and taskinterval 1 are fixed here; the int repeat is
        // turned into text by the string concatenation.
        paramJsonStr = "{\"taskitemfile\":\"\",\"taskitemid\":\"04002\",\"taskitemname\":\"PING\",\"taskitempara\": {" +
                "\"addr\":\"" + addr + "\"," +
                "\"addrtype\":\"0\"," +
                "\"packetsize\":\"64\"," +
                "\"pingExecutionMode\":\"Ping任务\"," +
                "\"repeat\":\"" + repeat + "\"," +
                "\"taskinterval\":\"1\"," +
                "\"timeout\":\"60\"," +
                "\"ttl\":\"32\"}}";
    }

    /**
     * 设置PING任务参数
     *
     * @param address    地址
     * @param packetsize 包大小
     * @param repeat     PING次数
     * @param timeout    超时时间
     * @param ttl        数据包最长停留时间
     */
    public void setParamJsonStr(String[] address, String packetsize,
                                String repeat, String taskinterval, String timeout, String ttl) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < address.length; i++) {
            sb.append(address[i] + ",");
        }
        String addr = sb.toString();
        // Removes the comma left after the last address; an empty address array makes this throw
        // StringIndexOutOfBoundsException.
        addr = addr.substring(0, addr.length() - 1);
        paramJsonStr = "{\"taskitemfile\":\"\",\"taskitemid\":\"04002\",\"taskitemname\":\"PING\",\"taskitempara\": {" +
                "\"addr\":\"" + addr + "\"," +
                "\"addrtype\":\"0\"," +
                "\"packetsize\":\"" + packetsize + "\"," +
                "\"pingExecutionMode\":\"Ping任务\"," +
                "\"repeat\":\"" + repeat + "\"," +
                "\"taskinterval\":\"" + taskinterval + "\"," +
                "\"timeout\":\"" + timeout + "\"," +
                "\"ttl\":\"" + ttl + "\"}}";
    }

    public void setExtParamJsonStr(String urlJson, String packetsize, String repeat, String timeout, String ttl) {
        // urlJson is inserted unquoted, so it must already be valid JSON, such as an array or a
        // quoted string. taskinterval is fixed at 1, and isExtPing is a JSON boolean, not a
        // string.
        paramJsonStr = "{\"taskitemfile\":\"\",\"taskitemid\":\"04002\",\"taskitemname\":\"PING\",\"taskitempara\": {" +
                "\"addr\":" + urlJson + "," +
                "\"addrtype\":\"0\"," +
                "\"packetsize\":\"" + packetsize + "\"," +
                "\"pingExecutionMode\":\"Ping任务\"," +
                "\"repeat\":\"" + repeat + "\"," +
                "\"taskinterval\":\"1\"," +
                "\"timeout\":\"" + timeout + "\"," +
                "\"isExtPing\":true," +
                "\"ttl\":\"" + ttl + "\"}}";
    }
}
