/*
 * Preview of one image file. Callers build the launch Intent with generateIntent, which stores the
 * path under a private key. findViews reads the path back and has Glide load the file scaled to
 * fit the ImageView, with a back button that closes the screen.
 */
package com.cmcc.datiba.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.datiba.servey.R;

import java.io.File;

public class SingleImagePreviewActivity extends BaseActivity {

    private static final String INTENT_KEY_PICTURE_PATH = "intent_key_picture_path";

    /**
     * The path may be null or empty; findViews then leaves the image view blank instead of
     * failing.
     */
    public static Intent generateIntent(Context context, String path) {
	Intent intent = new Intent();
	intent.setClass(context, SingleImagePreviewActivity.class);
	intent.putExtra(INTENT_KEY_PICTURE_PATH, path);
	return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_single_image_preview);
	findViews();
    }

    private void findViews() {
	setBackButton();
	((TextView) findViewById(R.id.text_view_title_bar))
		.setText(R.string.title_activity_single_image_preview);
	final String picturePath = getIntent().getStringExtra(
		INTENT_KEY_PICTURE_PATH);
	if (!TextUtils.isEmpty(picturePath)) {
	    ImageView imageView = (ImageView) findViewById(R.id.imageView_picture);
	    // Glide.with(this) ties the load to this activity's lifecycle and decodes the file off the
	    // main thread.
	    Glide.with(this).load(new File(picturePath)).fitCenter().into(imageView);
	}
    }

    private void setBackButton() {
	View viewBack = findViewById(R.id.btn_back);
	viewBack.setVisibility(View.VISIBLE);
	viewBack.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		finish();
	    }
	});
    }
}
