/*
 * Template method. createCaseJson asks the subclass for a descriptor and a parameter JSON string,
 * builds the case JSON object from the descriptor, and returns both in one CaseJsonBean. The
 * subclass supplies only the content, while the field set and format are fixed here.
 */
package com.chinamobile.ots.engine.auto.casefilecreator;

import com.chinamobile.ots.engine.auto.model.CaseJsonBean;
import com.chinamobile.ots.util.jcommon.DateFormater;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用例创建基类: makes a CaseJsonBean (the case.json of a case zip, and its parameter JSON) from a
 * subclass's descriptor and parameters, for AutoEngineManager.startTestEngine.
 */
public abstract class CaseBaseCreator {

    public abstract String getParamJson();

    public abstract CaseJsonDescriptor getCaseFileJsonBean();

    public CaseJsonBean createCaseJson() {
        CaseJsonDescriptor descriptor = getCaseFileJsonBean();
        CaseJsonBean bean = new CaseJsonBean();
        try {
            JSONObject caseJson = new JSONObject();
            // Joins the capacity and case IDs with a dot, e.g. capacity 04002 and case 9003 give
            // 04002.9003. caseNumber below puts OSQ.V1.0- in front of the same pair.
            caseJson.put("baseStandardNum", descriptor.getCapacityID() + "." + descriptor.getCaseID());
            caseJson.put("childFileName", descriptor.getCaseName());
            // configflag false, an empty testDomain and version V1.0 are the same for every
            // created case.
            caseJson.put("configflag", false);
            caseJson.put("createtime", DateFormater.format7(System.currentTimeMillis()));
            caseJson.put("taskitemname", descriptor.getCapacityName());
            caseJson.put("testDomain", "");
            caseJson.put("version", "V1.0");
            caseJson.put("caseNumber", "OSQ.V1.0-" + descriptor.getCapacityID() + "." + descriptor.getCaseID());
            caseJson.put("cid", descriptor.getCaseID());
            bean.setCaseJson(caseJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bean.setParamJson(getParamJson());
        return bean;
    }
}
