/*
 * Builds the parameter JSON and the case descriptor for a DNS test case. getParamJson returns null
 * until one of the two setters has run. setParamJsonStr joins an address array into one quoted
 * string. setExtParamJsonStr embeds a ready-made JSON value and fixes the interval at 1.
 */
package com.chinamobile.ots.engine.auto.casefilecreator;

/**
 * Dns测试用例的创建类
 *
 *
 */
public class DnsCaseCreator extends CaseBaseCreator {

    /**
     * Stays null until a setter runs; each setter replaces the whole string rather than adding to
     * it.
     */
    private String paramJsonStr;

    @Override
    public String getParamJson() {
        return paramJsonStr;
    }

    @Override
    public CaseJsonDescriptor getCaseFileJsonBean() {
        CaseJsonDescriptor bean = new CaseJsonDescriptor();
        bean.setCapacityID("04003");
        bean.setCapacityName("DNS");
        bean.setCaseID("00000000");
        bean.setCaseName("DNS测试");
        return bean;
    }

    /**
     * 设置表执参数
     * @param address
     * @param repeat
     */
    public void setParamJsonStr(String[] address, String repeat,
                                String taskinterval, String timeout, String port) {
        StringBuffer sb = new StringBuffer();
        // Each address is followed by a comma and the last character is then cut: {"a","b"} gives
        // "a,b," and then "a,b". An empty array leaves an empty string, so substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        for (int i = 0; i < address.length; i++) {
            sb.append(address[i] + ",");
        }
        String addr = sb.toString();
        addr = addr.substring(0, addr.length() - 1);
        paramJsonStr = "{\"taskitemfile\":\"\",\"taskitemid\":\"04003\",\"taskitemname\":\"DNS\",\"taskitempara\": {\"addr\":\""
                + addr
                + "\",\"repeat\":\""
                + repeat
                + "\",\"taskinterval\":\""
                + taskinterval
                + "\",\"timeout\":\""
                + timeout
                + "\",\"addrtype\":\"0\",\"port\":\""
                + port + "\"}}";
    }

    public void setExtParamJsonStr(String urlJson, String repeat, String timeout, String port) {
        // urlJson goes in without quotes, so it must already be a valid JSON value; repeat,
        // timeout and port are quoted as strings.
        paramJsonStr = "{\"taskitemfile\":\"\",\"taskitemid\":\"04003\",\"taskitemname\":\"DNS\",\"taskitempara\": {\"addr\":"
                + urlJson
                + ",\"repeat\":\""
                + repeat
                + "\",\"taskinterval\":\"1\",\"timeout\":\""
                + timeout
                + "\",\"addrtype\":\"0\",\"isExtDns\":true,\"port\":\""
                + port + "\"}}";
    }
}
