/*
 * Sets up the SDK when this screen is created, using a listener that only logs the stop callback.
 * It stops the SDK when the screen is destroyed, so the SDK runs only while this activity exists.
 */
package com.evrerel.mossdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evrerel.mossdk.mostest.MosHelper;
import com.evrerel.mossdk.mostest.MyLog;
import com.example.datiba.servey.R;

public class TempActivity extends Activity {

    private Button test;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mos_activity_temp);

        // The progress and timer callbacks are empty, so the only trace this screen leaves is the
        // stop event and its lastTest flag in the log.
        MosHelper.initMosData(this, true, new MosHelper.mosSdkStateListener() {

            @Override
            public void updatePro(int progress) {

            }

            @Override
            public void startTimeLoop() {

            }

            @Override
            public void OnMosSdkStop(boolean lastTest) {
                MyLog.log("OnMosSdkStop::"+lastTest);
            }
        });
        test=(Button) findViewById(R.id.mos_test);

        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SDK is stopped however the activity ends.
        testOts();
    }

    private void testOts(){MosHelper.stopSdk();}
}
