/*
 * Builds a JSON string from a three-element array: element 0 becomes sn, element 1 becomes app_id,
 * and element 2, a List, becomes the tag array in list order. For example, {"1", "7", [a, b]}
 * yields an object with sn "1", app_id "7" and tag [a, b]. A null array, any other length or a
 * JSONException returns "".
 */
package com.chinamobile.ots.upload.wav.moscheck;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: UpdateApplyReqJSONWav
 * @Description: wav拼装json
 *
 */
public class UpdateApplyReqJSONWav {
	/**
	 * @Description: json生成
	 * @param strParameter
	 * @return
	 */
	public static String BuildJSON(Object[] strParameter) {
		if (strParameter != null && strParameter.length == 3) {
			JSONObject jsonObject = new JSONObject();

			try {
				jsonObject.put("sn", strParameter[0]);
				jsonObject.put("app_id", strParameter[1]);

				JSONArray jsonArray = new JSONArray();

				for (int i = 0; i < ((List) strParameter[2]).size(); i++) {
					jsonArray.put(((List) strParameter[2]).get(i));
				}

				jsonObject.put("tag", jsonArray);

				return jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return "";
	}

}
