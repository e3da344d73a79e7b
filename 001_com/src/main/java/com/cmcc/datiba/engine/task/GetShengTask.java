/*
 * Loads the province list on an AsyncTask and appends each entry to the caller's list as a Combox
 * of province name and id. onPreExecute shows a progress dialog if the network is connected, or a
 * toast if it is not. doInBackground fetches the raw text and re-decodes it. onPostExecute, on the
 * UI thread, parses the JSON array and adds the entries to the list. The caller's list is changed
 * in place and never cleared, so entries accumulate if the task runs more than once on the same
 * list.
 */
package com.cmcc.datiba.engine.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.example.datiba.servey.R;
import com.example.datiba.tools.Combox;
import com.example.datiba.tools.HttpUtils_Clint;
import com.example.datiba.utils.SerUrlS;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetShengTask extends AsyncTask<Void, Void, Void> {

    /**
     * Raw reply stored by doInBackground and read by onPostExecute; it stays null if the fetch
     * throws.
     */
    private String jsonProject;
    private ProgressDialog mProgressDialog = null;
    private Context context;
    /**
     * Caller-owned list that onPostExecute appends to without clearing it first.
     */
    private List<Combox> listprovinces;

    public GetShengTask(Context context, List<Combox> listprovinces) {
        this.context = context;
        this.listprovinces = listprovinces;
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context
                .getString(R.string.dialog_progress_loading_wait_please));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (SerUrlS.isNetworkConnected(context)) {
            mProgressDialog.show();
        } else {
            Toast.makeText(context, R.string.network_connect_failed,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            jsonProject = HttpUtils_Clint.getJsonSheng();
            // Reinterprets the string's ISO-8859-1 bytes as UTF-8, which recovers UTF-8 text that
            // was read as Latin-1; a null reply from getJsonSheng throws here and goes to the
            // catch.
            jsonProject = new String(jsonProject.getBytes("ISO-8859-1"), "utf-8");
            mProgressDialog.dismiss();
        } catch (Exception e) {
            mProgressDialog.dismiss();
            // Toast在主线程弹出
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.network_connect_timeout,
                            Toast.LENGTH_LONG).show();
                }
            });
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // No answer, blank, "-1" and "[]" are treated as no data and leave the list unchanged.
        if (jsonProject != null && !jsonProject.trim().equals("") && !jsonProject.trim().equals("-1")
                && !jsonProject.trim().equals("[]")) {

            try {

                // Each element needs both province and id; getString throws on a missing key, and
                // the catch then ends the loop, keeping the entries already added.
                JSONArray arrays = new JSONArray(jsonProject);
                for (int i = 0; i < arrays.length(); i++) {
                    JSONObject json = arrays.getJSONObject(i);
                    Combox cb=new Combox(json.getString("province"), json.getString("id"));
                    listprovinces.add(cb);

                }

            } catch (JSONException e1) {
                e1.printStackTrace();

            }
        }
    }
}
