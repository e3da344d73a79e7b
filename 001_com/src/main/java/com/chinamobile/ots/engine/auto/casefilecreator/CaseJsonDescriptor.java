/*
 * Mutable bean of four strings naming a capacity and a case. CaseBaseCreator joins capacityID and
 * caseID into the standard number and the case number, and uses caseName and capacityName as the
 * child file name and the task item name.
 */
package com.chinamobile.ots.engine.auto.casefilecreator;

/**
 * 用例描述: the capacity and the case a created case JSON stands for.
 */
public class CaseJsonDescriptor {

    private String capacityID;
    /**
     * capacityName becomes taskitemname, which CaseFileParser lower-cases to choose the capacity,
     * e.g. "Ping" selects the ping capacity.
     */
    private String capacityName;
    private String caseID;
    private String caseName;

    public String getCapacityID() {
        return capacityID;
    }

    public void setCapacityID(String capacityID) {
        this.capacityID = capacityID;
    }

    public String getCapacityName() {
        return capacityName;
    }

    public void setCapacityName(String capacityName) {
        this.capacityName = capacityName;
    }

    public String getCaseID() {
        return caseID;
    }

    public void setCaseID(String caseID) {
        this.caseID = caseID;
    }

    public String getCaseName() {
        return caseName;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }
}
