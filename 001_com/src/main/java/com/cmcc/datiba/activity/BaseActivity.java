/*
 * Each screen's TAG is its runtime subclass's simple name.
 */
package com.cmcc.datiba.activity;

import android.app.Activity;

/**
 * 所有界面的基类
 */
public class BaseActivity extends Activity {
	protected String TAG = getClass().getSimpleName();
}
