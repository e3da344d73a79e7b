/*
 * Turns URLs from a WebView that start with "ots" into event-log calls. execute parses the JSON
 * after the prefix, reads functionName and arguments, and either calls onEvent directly or finds a
 * private method of that name taking a JSONObject by reflection. Both handlers convert the
 * arguments to a string map, mark it TYPE_HTML and pass it to EventlogManager.addEventLogger. A
 * single instance is shared through a holder class.
 */
package com.chinamobile.ots.eventlogger;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OTSHybrid {

	private static Context mContext = null;
	private OTSHybrid() {
	}
	/**
	 * A null context keeps the previously stored application context; the same instance is
	 * returned either way.
	 */
	public static OTSHybrid getInstance(Context context){
		if(context!=null){
			mContext = context.getApplicationContext();
		}
		return Holder.INSTANCE;
	}
	private static class Holder{
		private static final OTSHybrid INSTANCE = new OTSHybrid();
	}
	
	public void execute(String url,WebView webView) throws Exception{
		
		Log.e("", "111---Hybrid--url->"+url);
		if (url.startsWith("ots")) {
            // Four characters are skipped: the three-letter prefix plus one separator character,
            // leaving the JSON object text.
            String json = url.substring(4);
            JSONObject jsonObj = new JSONObject(json);

            String functionName = jsonObj.getString("functionName");
            JSONObject args = jsonObj.getJSONObject("arguments");
            
            if(functionName.equals("onEvent")){
            	onEvent(args);
            	return;
            }
            // other functions are looked up by name on this class
            Method method = OTSHybrid.class.getDeclaredMethod(functionName,JSONObject.class);
            method.setAccessible(true);
            method.invoke(OTSHybrid.getInstance(mContext), args);

		}
	}
	
	private void onEvent(JSONObject args) throws JSONException{
		Gson gson = new Gson();
		
		// Every argument value is read as a string; EVENT_LOG_TYPE is set after conversion, so it
		// replaces any value sent by the page.
		HashMap<String,String> maps = gson.fromJson(args.toString(), new TypeToken<HashMap<String, String>>(){}.getType());
		maps.put("EVENT_LOG_TYPE", "TYPE_HTML");
		EventlogManager.addEventLogger(maps);
	}
	
	private void onKVEvent(JSONObject args) throws JSONException{
		Gson gson = new Gson();
		
		// Reached only through the reflective lookup in execute; it builds the same TYPE_HTML map
		// as onEvent.
		HashMap<String,String> maps = gson.fromJson(args.toString(), new TypeToken<HashMap<String, String>>(){}.getType());
		maps.put("EVENT_LOG_TYPE", "TYPE_HTML");
		EventlogManager.addEventLogger(maps);
	}
}
