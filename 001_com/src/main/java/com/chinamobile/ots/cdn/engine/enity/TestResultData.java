/*
 * Serializable working record that AnysyJsonData builds for one URL and fills in stages.
 * getMaxDataBean sets url_1, include, except and the top-level event list. getBrowseFilter then
 * copies values from Browsing, Filtering and loopevent entries and stores the loop event list. The
 * getLoopEvent* methods finally copy values out of that loop list into the loopEvent* fields.
 * Fields that no stage reaches stay null, and a field written by several matching events keeps the
 * last one.
 */
package com.chinamobile.ots.cdn.engine.enity;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure and any field
 * change alters it.
 */
public class TestResultData implements Serializable {
	private String browseName;
	private String filterName;
	private String loopName;
	private String url_1;
	/**
	 * getBrowseFilter fills this from the platform of a Browsing event.
	 */
	private String browsePlatform;
	private String filterValue;
	/**
	 * Filled from the Filtering event's platform, not from a value named type.
	 */
	private String filterType;
	private String loopValue;
	/**
	 * Likewise taken from the loopevent entry's platform.
	 */
	private String loopType;
	private String loopEventBrowseType;
	private String loopEventFilterValue;
	private String loopEventFilterType;
	private String loopEventBrowseGetName;
	private String loopEventBrowseGetType;
	private String loopEventClickGetName;
	private String loopEventClickGetType;
	private String loopEventClickGetValue;
	/**
	 * Copied from the TestJsonBean whose domain gave the longest match, the same entry that
	 * supplies except and the event list.
	 */
	private String include;
	private String except;
	/**
	 * Set by getBrowseFilter from a loopevent entry; the getLoopEvent* methods in AnysyJsonData
	 * iterate it, so they need it set first.
	 */
	private List<LoopEvent> loopEvents;
	/**
	 * Holds the matched entry's event list by reference, as getMaxDataBean passes it;
	 * getBrowseFilter walks it in list order.
	 */
	private List<TestJsonBeanEvent> testJsonBeanEvents;

	public List<LoopEvent> getLoopEvents() {
		return loopEvents;
	}

	public void setLoopEvents(List<LoopEvent> loopEvents) {
		this.loopEvents = loopEvents;
	}

	public List<TestJsonBeanEvent> getTestJsonBeanEvents() {
		return testJsonBeanEvents;
	}

	public void setTestJsonBeanEvents(List<TestJsonBeanEvent> testJsonBeanEvents) {
		this.testJsonBeanEvents = testJsonBeanEvents;
	}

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

	public String getInclude() {
		return include;
	}

	public void setInclude(String include) {
		this.include = include;
	}

	public String getExcept() {
		return except;
	}

	public void setExcept(String except) {
		this.except = except;
	}

}
