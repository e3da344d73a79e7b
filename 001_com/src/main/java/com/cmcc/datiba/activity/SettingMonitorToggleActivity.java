/*
 * Screen with one toggle that mirrors a stored preference. findViews sets the toggle from
 * AppSettingManager.readIsCollectNetworkType, then attaches a listener that writes each change
 * back through saveIsCollectNetworkType, so the switch and the stored value stay in step.
 */
package com.cmcc.datiba.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cmcc.datiba.utils.AppSettingManager;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;

public class SettingMonitorToggleActivity extends Activity{
    
    private static final String TAG = SettingMonitorToggleActivity.class
	    .getSimpleName();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_setting_monitor_toggle);
	findViews();
    }
    
    private void findViews(){
	((TextView) findViewById(R.id.text_view_title_bar))
	.setText(R.string.title_activity_setting_monitor_toggle);
	((ToggleButton)findViewById(R.id.toggleButton_is_collect_data))
		.setChecked(AppSettingManager.readIsCollectNetworkType(this));
	
	((ToggleButton)findViewById(R.id.toggleButton_is_collect_data))
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    
	    // setChecked runs before this listener is attached, so restoring the saved value at
	    // startup does not trigger a save.
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		LogTracer.printLogLevelDebug(TAG, "onCheckedChanged, isChecked = " + isChecked);
		AppSettingManager.saveIsCollectNetworkType(SettingMonitorToggleActivity.this,
			isChecked);
	    }
	});
    }

}
