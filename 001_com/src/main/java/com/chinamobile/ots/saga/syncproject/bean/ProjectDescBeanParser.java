/*
 * Turns a project description JSON string into a ProjectDescBean. Empty input gives null, and text
 * that is not a JSON object throws JSONException from the constructor; after that, no key is
 * required. Each field is read in its own try block, so a missing key leaves only that field null
 * and the rest still fill. Names, level, owner and status also try an alternate key when the first
 * one is absent.
 */
package com.chinamobile.ots.saga.syncproject.bean;

import com.chinamobile.ots.util.jcommon.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDescBeanParser {

	public static ProjectDescBean parse(String data) throws JSONException {
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		ProjectDescBean temp = new ProjectDescBean();
		// Only this line can throw out of the method; every later read catches its own exception.
		JSONObject dataObject = new JSONObject(data);

		try {
			temp.PRJ_ID = dataObject.getString("PRJ_ID");
		} catch (Exception e) {

		}

		try {
			// PRJ_NAME_CN is read first and CHN_NANE is tried only if that fails, so when both
			// keys are present PRJ_NAME_CN wins.
			temp.PRJ_NAME_CN = dataObject.getString("PRJ_NAME_CN");
		} catch (Exception e) {
			try {
				temp.PRJ_NAME_CN = dataObject.getString("CHN_NANE");
			} catch (Exception e1) {

			}
		}

		try {
			temp.PRJ_NAME_EN = dataObject.getString("PRJ_NAME_EN");
		} catch (Exception e) {
			try {
				temp.PRJ_NAME_EN = dataObject.getString("EN_NAME");
			} catch (Exception e1) {

			}
		}

		try {
			temp.PRJ_LEVEL = dataObject.getString("PRJ_LEVEL");
		} catch (Exception e) {
			try {
				temp.PRJ_LEVEL = dataObject.getString("PRJ_TYPE");
			} catch (Exception e1) {

			}
		}

		try {
			temp.PRJ_OWNER = dataObject.getString("PRJ_OWNER");
		} catch (Exception e) {
			try {
				temp.PRJ_OWNER = dataObject.getString("PUBLISHER");
			} catch (Exception e1) {

			}
		}

		try {
			temp.PRJ_STATUS = dataObject.getString("PRJ_STATUS");
		} catch (Exception e) {
			try {
				temp.PRJ_STATUS = dataObject.getString("STATUS");
			} catch (Exception e1) {

			}
		}

		// Dates, timeouts, cache sizes and retry values are copied as strings, with no parsing or
		// range checks.
		try {
			temp.REL_DATE = dataObject.getString("REL_DATE");
		} catch (Exception e) {

		}

		try {
			temp.UPD_DATE = dataObject.getString("UPD_DATE");
		} catch (Exception e) {

		}

		try {
			temp.EXP_DATE = dataObject.getString("EXP_DATE");
		} catch (Exception e) {

		}

		try {
			temp.PRJ_EXEC_TMIEOUT = dataObject.getString("PRJ_EXEC_TMIEOUT");
		} catch (Exception e) {

		}

		try {
			temp.PRJ_CACHE = dataObject.getString("PRJ_CACHE");
		} catch (Exception e) {

		}

		try {
			temp.PRJ_SYNC_RETRY = dataObject.getString("PRJ_SYNC_RETRY");
		} catch (Exception e) {

		}

		try {
			temp.TC_TIMEOUT = dataObject.getString("TC_TIMEOUT");
		} catch (Exception e) {

		}

		try {
			temp.TC_CACHE = dataObject.getString("TC_CACHE");
		} catch (Exception e) {

		}

		try {
			temp.TC_ACCESS = dataObject.getString("TC_ACCESS");
		} catch (Exception e) {

		}

		try {
			temp.TC_SYNC_RETRY = dataObject.getString("TC_SYNC_RETRY");
		} catch (Exception e) {

		}

		try {
			temp.EXEC_POLICY = dataObject.getString("EXEC_POLICY");
		} catch (Exception e) {
		}

		try {
			temp.CRE_DATE = dataObject.getString("CRE_DATE");
		} catch (Exception e) {

		}

		try {
			temp.PRJ_DESC = dataObject.getString("PRJ_DESC");
		} catch (Exception e) {

		}

		// NETWORK is always created, even when the reply has no NETWORK object, so
		// ProjectDescBean.toString can call NETWORK.toString. Each sub-field is read separately;
		// if NETWORK is missing, all four stay null and four stack traces are printed.
		temp.NETWORK = temp.new NetWork();

		try {

			temp.NETWORK.G2 = dataObject.getJSONObject("NETWORK").getString("2G");

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			temp.NETWORK.G3 = dataObject.getJSONObject("NETWORK").getString("3G");

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			temp.NETWORK.G4 = dataObject.getJSONObject("NETWORK").getString("4G");

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			temp.NETWORK.WIFI = dataObject.getJSONObject("NETWORK").getString("WIFI");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return temp;

	}
}
