/*
 * Holds up to six label/value pairs and two progress strings, which each capacity-specific
 * subclass fills from a "$"-separated KPI string. parseKPI forwards to the subclass's
 * parseKPIResult, and that method calls setIndicatorsAndValues and the progress setters. Callers
 * then read the getters. The fields persist across calls, so one instance carries the latest state
 * of a running case.
 */
package com.chinamobile.ots.engine.auto.executor.kpiparser;

/**
 * 测试结果解析基类: turns the "$"-separated KPI strings of a capacity into up to six
 * indicator/value pairs and a progress for the screens. kpiType 0 is the progress KPI, 1 the
 * section KPI, 2 the final KPI.
 */
public abstract class ExecutingResultParser {

    /**
     * Never touched by parsing; it is only set and read through its own accessors.
     */
    private String testType = "";

    /**
     * Slot labels, which stay empty until a parse reaches them.
     */
    private String indicators1 = "";
    private String indicators2 = "";
    private String indicators3 = "";
    private String indicators4 = "";
    private String indicators5 = "";
    private String indicators6 = "";

    /**
     * Slot values, paired by position with indicators1 to indicators6.
     */
    private String propertyValue1 = "";
    private String propertyValue2 = "";
    private String propertyValue3 = "";
    private String propertyValue4 = "";
    private String propertyValue5 = "";
    private String propertyValue6 = "";

    /**
     * Percent text without the "(%)" suffix. The single progress starts empty; the total starts at
     * "0", so it reads 0 before any parse sets it.
     */
    private String singleProgress = "";
    private String totalProgress = "0";

    /**
     * 解析KPI结果
     *
     * @param kpiResult "$"分隔的KPI字符串
     * @param kpiType   0进度, 1过程, 2最终
     */
    public abstract void parseKPIResult(String kpiResult, int kpiType);

    /**
     * Plain delegate with no reset, so values from an earlier call stay until a later one
     * overwrites them.
     */
    public void parseKPI(String kpiResult, int kpiType) {
        parseKPIResult(kpiResult, kpiType);
    }

    /**
     * Sets indicator i and value i from the two arrays, for as many values as both hold.
     */
    protected void setIndicatorsAndValues(String[] indicators, String[] values) {
        // The loop runs for the smallest of the two lengths and 6. For example, three labels with
        // five values fill slots 1 to 3 only, and slots it does not reach keep whatever an earlier
        // call put there.
        for (int i = 0; i < indicators.length && i < values.length && i < 6; i++) {
            switch (i) {
                case 0:
                    setIndicators1(indicators[i]);
                    setPropertyValue1(values[i]);
                    break;
                case 1:
                    setIndicators2(indicators[i]);
                    setPropertyValue2(values[i]);
                    break;
                case 2:
                    setIndicators3(indicators[i]);
                    setPropertyValue3(values[i]);
                    break;
                case 3:
                    setIndicators4(indicators[i]);
                    setPropertyValue4(values[i]);
                    break;
                case 4:
                    setIndicators5(indicators[i]);
                    setPropertyValue5(values[i]);
                    break;
                // Because i stays below 6, this default branch only handles i == 5, the sixth
                // slot.
                default:
                    setIndicators6(indicators[i]);
                    setPropertyValue6(values[i]);
                    break;
            }
        }
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public String getIndicators1() {
        return indicators1;
    }

    public void setIndicators1(String indicators1) {
        this.indicators1 = indicators1;
    }

    public String getIndicators2() {
        return indicators2;
    }

    public void setIndicators2(String indicators2) {
        this.indicators2 = indicators2;
    }

    public String getIndicators3() {
        return indicators3;
    }

    public void setIndicators3(String indicators3) {
        this.indicators3 = indicators3;
    }

    public String getIndicators4() {
        return indicators4;
    }

    public void setIndicators4(String indicators4) {
        this.indicators4 = indicators4;
    }

    public String getIndicators5() {
        return indicators5;
    }

    public void setIndicators5(String indicators5) {
        this.indicators5 = indicators5;
    }

    public String getIndicators6() {
        return indicators6;
    }

    public void setIndicators6(String indicators6) {
        this.indicators6 = indicators6;
    }

    public String getPropertyValue1() {
        return propertyValue1;
    }

    public void setPropertyValue1(String propertyValue1) {
        this.propertyValue1 = propertyValue1;
    }

    public String getPropertyValue2() {
        return propertyValue2;
    }

    public void setPropertyValue2(String propertyValue2) {
        this.propertyValue2 = propertyValue2;
    }

    public String getPropertyValue3() {
        return propertyValue3;
    }

    public void setPropertyValue3(String propertyValue3) {
        this.propertyValue3 = propertyValue3;
    }

    public String getPropertyValue4() {
        return propertyValue4;
    }

    public void setPropertyValue4(String propertyValue4) {
        this.propertyValue4 = propertyValue4;
    }

    public String getPropertyValue5() {
        return propertyValue5;
    }

    public void setPropertyValue5(String propertyValue5) {
        this.propertyValue5 = propertyValue5;
    }

    public String getPropertyValue6() {
        return propertyValue6;
    }

    public void setPropertyValue6(String propertyValue6) {
        this.propertyValue6 = propertyValue6;
    }

    public String getSingleProgress() {
        return singleProgress;
    }

    /**
     * Stored as given. Subclasses pass numeric text with the suffix stripped, such as "40", or the
     * literal "100".
     */
    public void setSingleProgress(String singleProgress) {
        this.singleProgress = singleProgress;
    }

    public String getTotalProgress() {
        return totalProgress;
    }

    public void setTotalProgress(String totalProgress) {
        this.totalProgress = totalProgress;
    }
}
