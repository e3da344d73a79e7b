/*
 * Lets the user pin tags onto a photo and returns a watermarked, flattened copy to the caller.
 * generateIntent passes the source path. A touch on PictureTagLayout records the point and opens a
 * TagDialogFragment, whose callback places the tag there and adds it to the tag list. The OK
 * button runs GenerateImageTask, which renders the compound layout to a PNG under
 * DTBConstants.BASE_IMAGE_PATH and returns that path and the tags via
 * QuestionActivity.generateTagImageCallBackIntent. Cancel, or a failed save, returns
 * RESULT_CANCELED.
 */
package com.cmcc.datiba.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cmcc.datiba.bean.TagImageInfo;
import com.cmcc.datiba.fragment.TagDialogFragment;
import com.cmcc.datiba.utils.CommonUtils;
import com.cmcc.datiba.utils.DTBConstants;
import com.cmcc.datiba.utils.DialogManager;
import com.cmcc.datiba.view.PictureTagLayout;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class TagImageActivity extends FragmentActivity implements View.OnClickListener {
    
    private static final String TAG = TagImageActivity.class.getSimpleName();
    
    private static final String TAG_DIALOG_FRAGMENT_TAG = "TAG_IMAGE";
    
    /**
     * Touch point from the latest onViewTouched, kept until the dialog answers; setTagInView uses
     * it as the new tag's position.
     */
    private int mStartX, mStartY;
    private PictureTagLayout mPictureTagLayout;
    
    /**
     * Created lazily by getTagImageInfoList and only accessed through that getter, so callers
     * never see null.
     */
    private ArrayList<TagImageInfo> mTagImageInfoList;
    private static final String INTENT_KEY_IMAGE_PATH = "intent_key_image_path";
    private String mImagePath;
    /**
     * Set by viewSaveToImage on success and nulled on any caught failure; onPostExecute treats
     * null as a failed save.
     */
    private String mImageFileName;
    
    private ProgressDialog mProgressDialog;

    public static Intent generateIntent(Context context, String path) {
	// Rejected here because findViews passes the path straight to new File, which throws on a null
	// path.
	if (TextUtils.isEmpty(path))
	    throw new IllegalArgumentException("imagePath is null!");
	Intent intent = new Intent();
	intent.setClass(context, TagImageActivity.class);
	intent.putExtra(INTENT_KEY_IMAGE_PATH, path);
	return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_tag_image);
	mImagePath = getIntent().getStringExtra(INTENT_KEY_IMAGE_PATH);
	findViews();
	initButton();
    }

    private void findViews() {
	ImageView imageView = (ImageView) findViewById(R.id.imageView_edit_pic);
	Glide.with(this).load(new File(mImagePath)).fitCenter()
		.into(imageView);
	mPictureTagLayout = (PictureTagLayout) findViewById(R.id.pictureTagLayout);
	mPictureTagLayout
		.setOnViewTouchedListener(new OnImageTouchedListener());
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.imageView_cancel:
	    setResult(RESULT_CANCELED);
	    finish();
	    break;
	case R.id.imageView_ok:
	    if(getTagImageInfoList().isEmpty()){
		SystemInfo.Toast(this, "您没有添加标签哦");
		break;
	    }
	    new GenerateImageTask().execute();
	    break;
	default:
	    break;
	}
    }

    private void initButton() {
	findViewById(R.id.imageView_cancel).setOnClickListener(this);
	findViewById(R.id.imageView_ok).setOnClickListener(this);
    }
    
    public void setTagInView(TagImageInfo tagImageInfo) {
	if (mPictureTagLayout == null) {
	    LogTracer.printLogLevelDebug(TAG,
		    "setTagInView, mPictureTagLayout is null!");
	    return;
	}
	if (tagImageInfo == null) {
	    LogTracer.printLogLevelDebug(TAG,
		    "setTagInView, tagImageInfo is null!");
	    return;
	}
	// The tag is drawn at the coordinates saved by the touch that opened the dialog.
	mPictureTagLayout.addTagItem(mStartX, mStartY, tagImageInfo);
	getTagImageInfoList().add(tagImageInfo);
    }
    private class OnImageTouchedListener implements
    	PictureTagLayout.OnViewTouchedListener {
	@Override
	public void onViewTouched(int x, int y) {
	    FragmentTransaction fragmentTransaction = getSupportFragmentManager()
		    .beginTransaction();
	    // A dialog still registered under the same tag is removed in the same transaction that
	    // shows the new one, so at most one tag dialog stays open.
	    Fragment fragment = getSupportFragmentManager().findFragmentByTag(
		    TAG_DIALOG_FRAGMENT_TAG);
	    if (fragment != null) {
		fragmentTransaction.remove(fragment);
	    }
	    TagDialogFragment dialogFragment = TagDialogFragment
		    .newInstance(null);
	    dialogFragment.setOnGetTagImageInfoListener(new OnTagImageListener());
	    dialogFragment.show(fragmentTransaction, TAG_DIALOG_FRAGMENT_TAG);
	    mStartX = x;
	    mStartY = y;
	}
    }
    
    private class OnTagImageListener implements TagDialogFragment.OnGetTagImageInfoListener{

	@Override
	public void OnGetTagImageInfo(TagImageInfo tagImageInfo) {
	    setTagInView(tagImageInfo);
	}
	
    }
    
    public void viewSaveToImage(View view) {
	// The drawing-cache settings are released by destroyDrawingCache at the end, while the pixels
	// actually come from loadBitmapFromView drawing onto its own canvas.
	view.setDrawingCacheEnabled(true);
	view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
	view.setDrawingCacheBackgroundColor(Color.WHITE);
	Bitmap cachedBitmap = loadBitmapFromView(view);
	Bitmap bitmap = Bitmap.createBitmap(createWatermarkBitmap(cachedBitmap, "DaTiBa"));
	try {
	    boolean sdCardExist = Environment.getExternalStorageState().equals(
		    android.os.Environment.MEDIA_MOUNTED);
	    // When external storage is not mounted, the thrown exception takes the same catch path as
	    // an I/O failure, leaving mImageFileName null.
	    if (sdCardExist) {
		mImageFileName = CommonUtils.getTimeStampPictureFileName();
		File dir = new File(DTBConstants.BASE_IMAGE_PATH);
		if (!dir.exists())
		    dir.mkdirs();
		File picFile = new File(dir, mImageFileName);
		FileOutputStream fos = new FileOutputStream(picFile);
		try {
		    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
		    fos.flush();
		} finally {
		    fos.close();
		}
	    } else {
		throw new Exception("创建文件失败!");
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    mImageFileName = null;
	}
	view.destroyDrawingCache();
    }

    /**
     * Renders the view into a new ARGB_8888 bitmap of its current size on a white background. A
     * view with zero width or height makes createBitmap throw IllegalArgumentException, and
     * viewSaveToImage calls this before its try block.
     */
    private Bitmap loadBitmapFromView(View v) {
	int w = v.getWidth();
	int h = v.getHeight();

	Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	Canvas c = new Canvas(bmp);

	c.drawColor(Color.WHITE);
	v.layout(0, 0, w, h);
	v.draw(c);

	return bmp;
    }


    /**
     * Copies the bitmap onto a same-size canvas and draws the text in red at size 16, with its
     * baseline starting at the centre. For a 720x960 image the text starts at x=360, y=480.
     */
    private Bitmap createWatermarkBitmap(Bitmap cachedBitmap,
	    String watermarkText) {
	int w = cachedBitmap.getWidth();
	int h = cachedBitmap.getHeight();

	Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	Canvas cvs = new Canvas(newb);

	Paint p = new Paint();

	p.setColor(Color.RED);
	p.setTextSize(16);
	p.setAntiAlias(true);

	cvs.drawBitmap(cachedBitmap, 0, 0, p);
	cvs.drawText(watermarkText, w / 2, h / 2, p);
	cvs.save(Canvas.ALL_SAVE_FLAG);
	cvs.restore();
	return newb;
    }
    
    /**
     * onPreExecute shows the progress dialog and does the rendering and file write on the UI
     * thread. doInBackground does nothing, so onPostExecute runs with the outcome already in
     * mImageFileName.
     */
    private class GenerateImageTask extends AsyncTask {

	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    mProgressDialog = DialogManager.showProgressDialog(TagImageActivity.this, R.string.dialog_progress_generating_bitmap);
	    viewSaveToImage(findViewById(R.id.layout_compound_image));
	}

	@Override
	protected void onPostExecute(Object result) {
	    super.onPostExecute(result);
	    dismissProgressDialog();
	    if (mImageFileName == null) {
		setResult(RESULT_CANCELED);
		finish();
		return;
	    }
	    // The result intent carries the saved image path and the tags collected through
	    // setTagInView.
	    Intent intent = QuestionActivity.generateTagImageCallBackIntent(
		    DTBConstants.BASE_IMAGE_PATH + mImageFileName,
		    getTagImageInfoList());
	    setResult(RESULT_OK, intent);
	    finish();
	}

	@Override
	protected Object doInBackground(Object... params) {
	    return null;
	}
    }

    private ArrayList<TagImageInfo> getTagImageInfoList(){
	if (mTagImageInfoList == null)
	    mTagImageInfoList = new ArrayList<TagImageInfo>();
	return mTagImageInfoList;
    }
    
    private void dismissProgressDialog() {
	if (mProgressDialog != null)
	    mProgressDialog.dismiss();
    }
    
    /**
     * Only the list changes here, not the tag drawn in PictureTagLayout. The first entry equal to
     * the argument is removed, and an absent tag leaves the list as it was.
     */
    public void removeTagImageInfo(TagImageInfo tagImageInfo) {
      ArrayList<TagImageInfo> list = getTagImageInfoList();
      if (list.contains(tagImageInfo))
    	  list.remove(tagImageInfo);
    }
}
