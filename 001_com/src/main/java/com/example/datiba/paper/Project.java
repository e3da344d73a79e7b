/*
 * Holds one survey project's settings as public fields and can build a list of them from a JSON
 * array text. The no-argument constructor and the field initializers give the same defaults.
 * parseXmlProject starts from those defaults and overwrites them key by key. Elements that fail to
 * parse are logged and left out of the list, while keys read inside their own try block fall back
 * to fixed values instead.
 */
package com.example.datiba.paper;

import com.cmcc.framework.log.LogTracer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Project {
	/**
	 * Sets only these twelve fields; every other field keeps its initializer value, e.g.
	 * finishType 1 and samplestate 1.
	 */
	public Project(String prcode, String prname, String beginWords,
			String endWords, String endTime, Boolean hasQtag,
			Boolean isMustOpenity, String lang, Boolean isMonitor,
			String sampleCount, int recordType, int randomRecordCount) {
		this.prcode = prcode;
		this.prname = prname;
		this.beginWords = beginWords;
		this.endWords = endWords;
		this.endTime = endTime;
		this.hasQtag = hasQtag;
		this.isMustOpenity = isMustOpenity;
		this.lang = lang;
		this.isMonitor = isMonitor;
		this.sampleCount = sampleCount;
		this.recordType = recordType;
		this.randomRecordCount = randomRecordCount;
	}

	/**
	 * Assigns the same values the field initializers already give, so both constructors start from
	 * identical defaults apart from the twelve values the other one takes.
	 */
	public Project() {
		prcode = "";
		prname = "";
		beginWords = "";
		endWords = "";
		endTime = "";
		hasQtag = false;
		isMustOpenity = false;
		lang = "zh-cn";
		isMonitor = false;
		sampleCount = "";
		scodes = null;
		ssids = null;
		scode = 0;
		finishType = 1;
		samplestate = 1;
		ResultFields = "";
		ResultValues = "";
		CurrentPageId = 0;
		SampleId = 0;
		SamShowStr = "";
		IsNumControl = false;
		RequireNum = 0;
		isRecord = false;
		isSingleRecord = false;
		isDeleteSample = false;
		uploadinfo = false;
		lookthroughcheck = false;
		recordType = 0;
		CanEditResult = false;
		isUploadRP = false;
		isOnlineQuota = false;
		randomRecordCount = 0;
	}

	/**
	 * Returns an empty list when the text is not a JSON array; otherwise one Project per element
	 * that has every required key, in array order.
	 */
	private static List<Project> parseXmlProject(String jsonProject) {
		List<Project> projects = new ArrayList<Project>();
		JSONArray arrays;
		try {
			arrays = new JSONArray(jsonProject);
			for (int i = 0; i < arrays.length(); i++) {
				try {
					JSONObject json = arrays.getJSONObject(i);
					Project pro = new Project();
					// getString and getInt throw when a key is missing (getInt also when the value
					// is not a number), which sends the element to the outer catch, so these keys
					// are all required.
					pro.prcode = json.getString("PrCode");
					pro.prname = json.getString("Name");
					pro.beginWords = json.getString("BeginWords");
					pro.endWords = json.getString("EndWords");
					pro.endTime = json.getString("EndTime");
					pro.lang = json.getString("Lang");
					// True only when the trimmed value is "0": "0" gives true, "1" gives false.
					pro.isMonitor = json.getString("IsMonitor").trim()
							.equals("0");
					// Same "0" test as above but without trim, so " 0" gives false.
					pro.isMustOpenity = json.getString("IsMustOpenity").equals(
							"0");
					pro.sampleCount = json.getString("SampleCount");
					pro.finishType = json.getInt("FinishType");

					// Splitting an empty string yields one empty element, which is mapped to null;
					// "a,b" gives {"a","b"}.
					String[] strs = json.getString("Scodes").split(",");
					pro.scodes = strs.length == 1 && "".equals(strs[0]) ? null
							: strs;
					strs = json.getString("SsIds").split(",");
					pro.ssids = strs.length == 1 && "".equals(strs[0]) ? null
							: strs;
					pro.IsNumControl = json.getString("IsNumControl").trim()
							.equals("true");
					pro.isDeleteSample = json.getString("isDeleteSample")
							.trim().equals("true");
					pro.isRecord = json.getString("isRecord").trim()
							.equals("true");
					pro.isSingleRecord = json.getString("isSingleRecord")
							.trim().equals("true");
					pro.RequireNum = json.getInt("RequireNum");
					pro.lookthroughcheck = json.getString("lookthroughcheck")
							.trim().equals("true");
					pro.uploadinfo = json.getString("uploadinfo").trim()
							.equals("true");
					// Both flags share one try, so a missing IsOnilneQuota also resets an
					// already-read CanEditResult to true.
					try {
						pro.CanEditResult = json.getString("CanEditResult")
								.trim().equals("true");
						pro.isOnlineQuota = json.getString("IsOnilneQuota")
								.trim().equals("true");
					} catch (Exception e) {
						pro.CanEditResult = true;
						pro.isOnlineQuota = false;
					}
					try {
						// Reads the same isRecord key as a number: "2" gives recordType 2 and
						// isRecord false, while "true" fails to parse and gives isRecord true and
						// recordType 0.
						pro.recordType = Integer.parseInt(json
								.getString("isRecord").trim());
					} catch (Exception e) {
						pro.recordType = 0;
					}
					try {
						pro.randomRecordCount = Integer.parseInt(json
								.getString("randomRecordCount").trim());
					} catch (Exception e) {
						pro.randomRecordCount = 0;
					}

					projects.add(pro);
				} catch (Exception e) {
					LogTracer.printException(e);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return projects;
	}

	public String prcode = "";
	public String prname = "";
	public String beginWords = "";
	public String endWords = "";
	public String endTime = "";
	public Boolean hasQtag = false;
	public Boolean isMustOpenity = false;// 是否强制的开放选项
	public String lang = "zh-cn";
	public Boolean isMonitor = false;
	public String sampleCount = "";
	/**
	 * null rather than an empty array when the source string is empty.
	 */
	public String[] scodes = null;
	public String[] ssids = null;
	public int scode = 0;
	public int finishType = 1;// 完成方式
	public int samplestate = 1;// 样本状态
	public String ResultFields = "";
	public String ResultValues = "";
	public int CurrentPageId = 0;
	public int SampleId = 0;
	public String SamShowStr = "";
	public Boolean IsNumControl = false;// 是否设置限制样本数量
	public int RequireNum = 0;
	public Boolean isRecord = false;// 是否录音
	public Boolean isSingleRecord = false;// 是否单独录音
	public Boolean isDeleteSample = false;// 是否删除样本
	public Boolean uploadinfo = false;// 是否上传样本动态信息
	public Boolean lookthroughcheck = false;// 是否现场督导
	public int recordType = 0;// 录音设置
	public Boolean CanEditResult = false;// 是否可编辑问卷
	public boolean isUploadRP = false;

	public boolean isOnlineQuota = false; // 是否在线配额
	public int randomRecordCount = 0; // 随机录音条数

	/**
	 * Arrays.toString prints "null" for a null scodes or ssids instead of throwing.
	 */
	@Override
	public String toString() {
		return "Project [,prcode=" + prcode + ", prname=" + prname
				+ ", beginWords=" + beginWords + ", endWords=" + endWords
				+ ", endTime=" + endTime + ", hasQtag=" + hasQtag
				+ ", isMustOpenity=" + isMustOpenity + ", lang=" + lang
				+ ", isMonitor=" + isMonitor + ", sampleCount=" + sampleCount
				+ ", scodes=" + Arrays.toString(scodes) + ", ssids="
				+ Arrays.toString(ssids) + ", scode=" + scode + ", finishType="
				+ finishType + ", samplestate=" + samplestate
				+ ", ResultFields=" + ResultFields + ", ResultValues="
				+ ResultValues + ", CurrentPageId=" + CurrentPageId
				+ ", SampleId=" + SampleId + ", SamShowStr=" + SamShowStr
				+ ", IsNumControl=" + IsNumControl + ", RequireNum="
				+ RequireNum + ", isRecord=" + isRecord + ", isSingleRecord="
				+ isSingleRecord + ", isDeleteSample=" + isDeleteSample
				+ ", uploadinfo=" + uploadinfo + ", lookthroughcheck="
				+ lookthroughcheck + ", recordType=" + recordType
				+ ", CanEditResult=" + CanEditResult + ", isUploadRP="
				+ isUploadRP + ", isOnlineQuota=" + isOnlineQuota
				+ ", randomRecordCount=" + randomRecordCount + "]";
	}

}
