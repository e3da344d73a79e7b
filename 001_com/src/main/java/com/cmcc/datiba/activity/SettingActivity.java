/*
 * Settings screen that works as a menu. onCreate hides the window title, inflates the layout and
 * calls initView, which sends the back button and four setting rows to one onClick handler.
 * onClick either closes the screen or starts a separate activity for the tapped row: phone
 * binding, password reset, invitation code update, or the network-type collection toggle. It
 * passes no extras and waits for no result.
 */
package com.cmcc.datiba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.datiba.servey.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because the framework rejects window feature
        // requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        initView();
    }
    
    /**
     * Every clickable view uses this activity as its listener, so onClick needs a case for each id
     * registered here.
     */
    private void initView(){
        View btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnBack.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.text_view_title_bar)).setText(R.string.setting);
        
        findViewById(R.id.layout_bind_phone).setOnClickListener(this);
        findViewById(R.id.layout_change_password).setOnClickListener(this);
        findViewById(R.id.layout_update_invitation_code).setOnClickListener(this);
        findViewById(R.id.layout_network_type_monitor).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // Ids not registered in initView fall through to default and do nothing.
        switch(v.getId()){
        case R.id.btn_back:
            finish();
            break;
        case R.id.layout_bind_phone:
            Intent intent_bind_phone = new Intent(this, BindPhoneActivity.class);
            startActivity(intent_bind_phone);
            break;
        case R.id.layout_change_password:
            Intent intent = new Intent(SettingActivity.this, ResetPassActivity.class);
            startActivity(intent);
            break;
        case R.id.layout_update_invitation_code:
            Intent intent_update_invitation_code = new Intent(this, UpdateInvitationCodeActivity.class);
            startActivity(intent_update_invitation_code);
            break;
        case R.id.layout_network_type_monitor:
            Intent intent_network_type_monitor = new Intent(this, SettingMonitorToggleActivity.class);
            startActivity(intent_network_type_monitor);
            break;
        default:
            break;
        }
    }

}
