/*
 * Serializable bean of seventeen string fields with the same names as the string fields of
 * TestResultData, but without its include and except values or its two event lists. It has only
 * the implicit no-argument constructor, so every field starts null and is filled solely through
 * its setters. Each getter returns whatever its setter last stored. No member derives, converts or
 * validates anything.
 */
package com.chinamobile.ots.cdn.engine.enity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; any change to its
 * fields or members alters that value and stops instances written earlier from deserializing.
 */
public class TestResult implements Serializable{
    private String browseName ;
    private String filterName ;
    private String loopName ;
    /**
     * The underscore is part of the name, and the accessors keep it as getUrl_1 and setUrl_1.
     */
    private String url_1 ;
    private String browsePlatform ;
    /**
     * In TestResultData the field of this name is filled from a Filtering event's value, and
     * filterType from that event's platform; here both are only stored.
     */
    private String filterValue ;
    private String filterType ;
    private String loopValue ;
    private String loopType ;
    /**
     * This and the loopEvent* fields after it have counterparts in TestResultData that
     * AnysyJsonData fills from the nested loop event list; in this class they are plain storage.
     */
    private String loopEventBrowseType ;
    private String loopEventFilterValue ;
    private String loopEventFilterType ;
    /**
     * The Get pairs below hold name and type as separate strings; nothing here requires both to be
     * set together.
     */
    private String loopEventBrowseGetName;
    private String loopEventBrowseGetType;
    private String loopEventClickGetName;
    private String loopEventClickGetType;
    private String loopEventClickGetValue;

    public String getBrowseName() {
        return browseName;
    }

    public void setBrowseName(String browseName) {
        this.browseName = browseName;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public String getLoopName() {
        return loopName;
    }

    public void setLoopName(String loopName) {
        this.loopName = loopName;
    }

    public String getUrl_1() {
        return url_1;
    }

    public void setUrl_1(String url_1) {
        this.url_1 = url_1;
    }

    public String getBrowsePlatform() {
        return browsePlatform;
    }

    public void setBrowsePlatform(String browsePlatform) {
        this.browsePlatform = browsePlatform;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public String getLoopValue() {
        return loopValue;
    }

    public void setLoopValue(String loopValue) {
        this.loopValue = loopValue;
    }

    public String getLoopType() {
        return loopType;
    }

    public void setLoopType(String loopType) {
        this.loopType = loopType;
    }

    public String getLoopEventBrowseType() {
        return loopEventBrowseType;
    }

    public void setLoopEventBrowseType(String loopEventBrowseType) {
        this.loopEventBrowseType = loopEventBrowseType;
    }

    public String getLoopEventFilterValue() {
        return loopEventFilterValue;
    }

    public void setLoopEventFilterValue(String loopEventFilterValue) {
        this.loopEventFilterValue = loopEventFilterValue;
    }

    public String getLoopEventFilterType() {
        return loopEventFilterType;
    }

    public void setLoopEventFilterType(String loopEventFilterType) {
        this.loopEventFilterType = loopEventFilterType;
    }

    public String getLoopEventBrowseGetName() {
        return loopEventBrowseGetName;
    }

    public void setLoopEventBrowseGetName(String loopEventBrowseGetName) {
        this.loopEventBrowseGetName = loopEventBrowseGetName;
    }

    public String getLoopEventBrowseGetType() {
        return loopEventBrowseGetType;
    }

    public void setLoopEventBrowseGetType(String loopEventBrowseGetType) {
        this.loopEventBrowseGetType = loopEventBrowseGetType;
    }

    public String getLoopEventClickGetName() {
        return loopEventClickGetName;
    }

    public void setLoopEventClickGetName(String loopEventClickGetName) {
        this.loopEventClickGetName = loopEventClickGetName;
    }

    public String getLoopEventClickGetType() {
        return loopEventClickGetType;
    }

    public void setLoopEventClickGetType(String loopEventClickGetType) {
        this.loopEventClickGetType = loopEventClickGetType;
    }

    public String getLoopEventClickGetValue() {
        return loopEventClickGetValue;
    }

    public void setLoopEventClickGetValue(String loopEventClickGetValue) {
        this.loopEventClickGetValue = loopEventClickGetValue;
    }
}
