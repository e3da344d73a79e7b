/*
 * Form for submitting a new invitation code. The commit button checks the text and starts one
 * DTBTaskEngine task for the current user, storing its id in mUpdateInvitationCodeTaskId. The
 * engine answers through mDTBEngineListener, which shows a toast, resets the id to -1 when the
 * task ends, and closes the screen on success. onDestroy cancels a task that is still outstanding.
 */
package com.cmcc.datiba.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;

public class UpdateInvitationCodeActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditTextInvitationCode;
    
   /**
    * -1 means no task is pending; any other value is the id returned by the engine, and it blocks
    * a second submission until a callback resets it.
    */
   private int mUpdateInvitationCodeTaskId = -1;
    
    /**
     * Callbacks for other task types, and other success codes, leave the task id unchanged.
     */
    private DTBEngineListener mDTBEngineListener = new DTBEngineListener() {

	@Override
	public void onDTBEngineSucceed(int taskType, int succeedCode,
		Object extraData) {
	    LogTracer.printLogLevelDebug(TAG, "onDTBEngineSucceed");
	    
	    // 53: update invitation code task, 0: succeeded
	    if(DTBTaskType.UPDATE_INVITATION_CODE_TASK == taskType && 0 == succeedCode){
		mUpdateInvitationCodeTaskId = -1;
		SystemInfo.Toast(UpdateInvitationCodeActivity.this, R.string.toast_invitation_code_update_success);
		finish();
	    }
	}

	@Override
	public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
	    LogTracer.printLogLevelDebug(TAG, "onDTBEngineError");
	 
	    // 53: update invitation code task, whatever the error (123: server error, 3: network)
	    if(DTBTaskType.UPDATE_INVITATION_CODE_TASK == taskType){
		// Any error for this task type clears the id, so the user can press commit again after the
		// toast.
		mUpdateInvitationCodeTaskId = -1;
		// An empty error message falls back to the default failure string.
		if(TextUtils.isEmpty(errorMsg))
		    SystemInfo.Toast(UpdateInvitationCodeActivity.this, R.string.toast_invitation_code_update_failed_default);
		else 
		    SystemInfo.Toast(UpdateInvitationCodeActivity.this, errorMsg);
	    }
	}

	@Override
	public void onDTBEngineInProgress(int taskType, Object extraData) {
	    LogTracer.printLogLevelDebug(TAG, "onDTBEngineInProgress");
	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_update_invitation_code);
	findViews();
    }

    private void findViews() {
	mEditTextInvitationCode = (EditText) findViewById(R.id.editText_invitation_code);
	findViewById(R.id.btn_commit).setOnClickListener(this);
	View btnBack = findViewById(R.id.btn_back);
	btnBack.setVisibility(View.VISIBLE);
	btnBack.setOnClickListener(this);
	((TextView) findViewById(R.id.text_view_title_bar))
		.setText(R.string.title_activity_update_invitation_code);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_back:
	    finish();
	    break;
	case R.id.btn_commit:
	    commitInvitationCode();
	    break;
	default:
	    break;
	}
    }

    private void commitInvitationCode() {
	String invitationCode = mEditTextInvitationCode.getText().toString();
	// Only empty input is rejected; whitespace is sent as typed.
	if(TextUtils.isEmpty(invitationCode)){
	    SystemInfo.Toast(this, R.string.toast_invitation_code_is_null);
	    return;
	}
	startUpdateInvitationCodeTask(invitationCode);
	
    }

    private void startUpdateInvitationCodeTask(String invitationCode) {
	if (-1 == mUpdateInvitationCodeTaskId) {
	    // The user id comes from the application's in-memory user info, not from
	    // AppSettingManager.
	    String user_id = DaTiBaApplication.getUserInfo().getUserId();
	    mUpdateInvitationCodeTaskId = DTBTaskEngine.getInstance()
		    .doUpdateInvitationCodeTask(user_id, invitationCode,
			    mDTBEngineListener);
	} else {
	    LogTracer
		    .printLogLevelDebug(TAG,
			    "startUpdateInvitationCodeTask, task has already started!");
	}
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a non-reset id is cancelled; once a callback has set it back to -1, there is
        // nothing to cancel.
        if(mUpdateInvitationCodeTaskId != -1){
            DTBTaskEngine.getInstance().cancelTask(mUpdateInvitationCodeTaskId);
        }
    }
}
