/*
 * Builds the parameter JSON and the case descriptor for a route-tracing test; getParamJson returns
 * null until setExtParamJsonStr has run.
 */
package com.chinamobile.ots.engine.auto.casefilecreator;

/**
 * TraceRoute测试用例的创建类
 *
 *
 */
public class TraceRouteCaseCreator extends CaseBaseCreator {

    private String paramJsonStr;

    @Override
    public String getParamJson() {
        return paramJsonStr;
    }

    @Override
    public CaseJsonDescriptor getCaseFileJsonBean() {
        CaseJsonDescriptor bean = new CaseJsonDescriptor();
        bean.setCapacityID("04004");
        bean.setCapacityName("TRACEROUTE");
        bean.setCaseID("00000000");
        bean.setCaseName("路由测试");
        return bean;
    }

    public void setExtParamJsonStr(String urlJson, String interval, String timeout, String metric) {
        // urlJson, interval and timeout are inserted without quotes, so each must already be valid
        // JSON, such as a number; only metric is quoted as a string.
        paramJsonStr = "{\"taskitemfile\":\"\",\"taskitemid\":\"04004\",\"taskitemname\":\"TraceRoute\",\"taskitempara\": {" +
                "\"addr\":" + urlJson + "," +
                "\"taskinterval\":" + interval + "," +
                "\"timeout\":" + timeout + "," +
                "\"isExtTraceRoute\":true," +
                "\"metric\":\"" + metric + "\"}}";
    }
}
