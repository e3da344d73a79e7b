/*
 * Holds the descriptive data of one test case as plain mutable fields, each with a getter and a
 * setter: identifiers, names, file-system paths for scripts, logs, parameters, reports and data,
 * and plan, task and version tags. Nothing is validated, derived or synchronized. Every setter
 * stores its argument as given, including null, and every getter returns the stored value. Keeping
 * the paths and IDs consistent is therefore up to the code that fills the object. toString dumps
 * every field for logging.
 */
package com.evrerel.mossdk.mostest;

public class CaseObject{
    /**
     * String fields left unset stay null, and toString prints them as "null".
     */
    private String planID;
    /**用例创建时间*/
    private String createtime;
    /**本地编号-用于数据库存储*/
    private int caseIndexID;
    /**
     * This is stored text only; no method here interprets or checks the domain.
     */
    private String testDomain;

    //case_cid 属性作为每个case唯一标识符
    private String caseCid;

    //===============用例相关存储字段==================
    /**用例名称*/
    private String casename;
    /**用例编号*/
    private String casenumber;
    /**
     * The path fields below are independent strings. None is built from another or checked for
     * existence, so changing one directory leaves the others pointing where they were.
     */
    private String caseScriptPath;
    private String caseTempPath;
    private String caseLogPath;
    private String caseParamPath;//配置文件夹路径
    private String caseReportOutputPath;//报告类路径
    private String caseReportZipPath;
    private String caseDataPath;
    /**
     * The word Absolute is only in the name; nothing here checks that the stored path is absolute.
     */
    private String caseAbstractReportFilePathAbsolute;
    private String caseDetailReportFilePathAbsolute;
    /**
     * The capacity file name and class name are kept as strings only; this class never loads or
     * resolves them.
     */
    private String caseCapacityFileName;
    private String caseCapacityClassName;
    /**
     * This is kept as a String, so any numeric use needs parsing by the caller, and that parsing
     * can fail on non-numeric text.
     */
    private String baseStandardNum;
    //==================其他配置==================================
    private String childFileName;
    /**多维度标记存储字段*/
    private boolean configflag;
    /**执行操作*/
    private String taskitemname;
    private String executeID;
    private String version;


    /**
     * Uniqueness of this identifier is not enforced here. Because equals and hashCode are not
     * overridden, two objects with the same caseCid are still different keys in sets and maps.
     */
    public String getCaseCid() {
        return caseCid;
    }

    public void setCaseCid(String caseCid) {
        this.caseCid = caseCid;
    }

    public String getBaseStandardNum() {
        return this.baseStandardNum;
    }

    public String getCaseAbstractReportFilePathAbsolute() {
        return this.caseAbstractReportFilePathAbsolute;
    }

    public String getCaseCapacityClassName() {
        return this.caseCapacityClassName;
    }

    public String getCaseCapacityFileName() {
        return this.caseCapacityFileName;
    }

    public String getCaseDataPath() {
        return this.caseDataPath;
    }

    public String getCaseDetailReportFilePathAbsolute() {
        return this.caseDetailReportFilePathAbsolute;
    }

    /**
     * Returns 0 until setCaseIndexID is called, since int fields start at zero, so a real index of
     * 0 cannot be told apart from an unset one.
     */
    public int getCaseIndexID() {
        return this.caseIndexID;
    }

    public String getCaseLogPath() {
        return this.caseLogPath;
    }

    public String getCasename() {
        return this.casename;
    }

    public String getCasenumber() {
        return this.casenumber;
    }

    public String getCaseParamPath() {
        return this.caseParamPath;
    }

    public String getCaseReportOutputPath() {
        return this.caseReportOutputPath;
    }

    public String getCaseReportZipPath() {
        return this.caseReportZipPath;
    }

    public String getCaseScriptPath() {
        return this.caseScriptPath;
    }

    public String getCaseTempPath() {
        return this.caseTempPath;
    }

    public String getChildFileName() {
        return this.childFileName;
    }

    public String getCreatetime() {
        return this.createtime;
    }

    public String getExecuteID() {
        return this.executeID;
    }

    public String getPlanID() {
        return this.planID;
    }

    public String getTaskitemname() {
        return this.taskitemname;
    }

    public String getTestDomain() {
        return this.testDomain;
    }

    public String getVersion() {
        return this.version;
    }

    /**
     * Returns false until set, which is the default for a boolean field.
     */
    public boolean isConfigflag() {
        return this.configflag;
    }

    public void setBaseStandardNum(String baseStandardNum) {
        this.baseStandardNum = baseStandardNum;
    }

    public void setCaseAbstractReportFilePathAbsolute(
            String caseAbstractReportFilePathAbsolute) {
        this.caseAbstractReportFilePathAbsolute = caseAbstractReportFilePathAbsolute;
    }

    public void setCaseCapacityClassName(String caseCapacityClassName) {
        this.caseCapacityClassName = caseCapacityClassName;
    }

    public void setCaseCapacityFileName(String caseCapacityFileName) {
        this.caseCapacityFileName = caseCapacityFileName;
    }

    public void setCaseDataPath(String caseDataPath) {
        this.caseDataPath = caseDataPath;
    }

    public void setCaseDetailReportFilePathAbsolute(
            String caseDetailReportFilePathAbsolute) {
        this.caseDetailReportFilePathAbsolute = caseDetailReportFilePathAbsolute;
    }

    /**
     * Any int is accepted, including zero and negative values.
     */
    public void setCaseIndexID(int caseIndexID) {
        this.caseIndexID = caseIndexID;
    }

    public void setCaseLogPath(String caseLogPath) {
        this.caseLogPath = caseLogPath;
    }

    /**
     * casename and casenumber are set separately, and nothing keeps them in step.
     */
    public void setCasename(String casename) {
        this.casename = casename;
    }

    public void setCasenumber(String casenumber) {
        this.casenumber = casenumber;
    }

    public void setCaseParamPath(String caseParamPath) {
        this.caseParamPath = caseParamPath;
    }

    public void setCaseReportOutputPath(String caseReportOutputPath) {
        this.caseReportOutputPath = caseReportOutputPath;
    }

    public void setCaseReportZipPath(String caseReportZipPath) {
        this.caseReportZipPath = caseReportZipPath;
    }

    public void setCaseScriptPath(String caseScriptPath) {
        this.caseScriptPath = caseScriptPath;
    }

    public void setCaseTempPath(String caseTempPath) {
        this.caseTempPath = caseTempPath;
    }

    public void setChildFileName(String childFileName) {
        this.childFileName = childFileName;
    }

    public void setConfigflag(boolean configflag) {
        this.configflag = configflag;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setExecuteID(String executeID) {
        this.executeID = executeID;
    }

    public void setPlanID(String planID) {
        this.planID = planID;
    }

    public void setTaskitemname(String taskitemname) {
        this.taskitemname = taskitemname;
    }

    public void setTestDomain(String testDomain) {
        this.testDomain = testDomain;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void updateCaseReportOutputPath(long timeStamp) {
    }

    /**
     * Joins every field under its own name in a fixed order that puts caseCid last rather than in
     * declaration order. Null values print as null, and full paths can make the result long, so it
     * suits debug logs rather than parsing.
     */
    @Override
    public String toString() {
        return "CaseObject [baseStandardNum=" + baseStandardNum
                + ", caseAbstractReportFilePathAbsolute="
                + caseAbstractReportFilePathAbsolute + ", caseCapacityClassName="
                + caseCapacityClassName + ", caseCapacityFileName="
                + caseCapacityFileName + ", caseDataPath=" + caseDataPath
                + ", caseDetailReportFilePathAbsolute="
                + caseDetailReportFilePathAbsolute + ", caseIndexID="
                + caseIndexID + ", caseLogPath=" + caseLogPath + ", casename="
                + casename + ", casenumber=" + casenumber + ", caseParamPath="
                + caseParamPath + ", caseReportOutputPath="
                + caseReportOutputPath + ", caseReportZipPath="
                + caseReportZipPath + ", caseScriptPath=" + caseScriptPath
                + ", caseTempPath=" + caseTempPath + ", childFileName="
                + childFileName + ", configflag=" + configflag
                + ", createtime=" + createtime + ", executeID=" + executeID
                + ", planID=" + planID + ", taskitemname=" + taskitemname
                + ", testDomain=" + testDomain + ", version=" + version
                + ", caseCid=" + caseCid + "]";
    }
}
