/*
 * Shows the signed-in user's account details (name, email, province, city and avatar) from the
 * application-wide UserInfo, opens the nickname and email editors, and replaces the avatar. An
 * avatar change runs as a chain of activity results: a camera or gallery choice writes an image to
 * a fixed file in the portrait directory, the system crop screen returns a square bitmap that is
 * saved over that file, and the file is uploaded. On upload success, the profile is updated with
 * the file name, the cached UserInfo changes, and the image is downloaded again.
 * mCurrentImageFileName carries the file name through these steps, so it must be set before the
 * camera or gallery is opened. A background task can also fetch a city list as JSON into Combox
 * entries and show a sized dialog for it.
 */
package com.cmcc.datiba.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.cmcc.datiba.bean.UserInfo;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.UploadFileListener;
import com.cmcc.datiba.engine.task.GetShengTask;
import com.cmcc.datiba.utils.CommonUtils;
import com.cmcc.datiba.utils.DTBConstants;
import com.cmcc.datiba.utils.DialogManager;
import com.cmcc.datiba.utils.ImageUtils;
import com.cmcc.datiba.utils.encrypt.SHA1;
import com.cmcc.datiba.view.ChooseGetPictureWayDialog;
import com.cmcc.datiba.view.CircleImageView;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.Combox;
import com.example.datiba.tools.FileUtils;
import com.example.datiba.tools.HttpUtils_Clint;
import com.example.datiba.tools.NetType;
import com.example.datiba.tools.SystemInfo;
import com.example.datiba.utils.AssortPinyinList;
import com.example.datiba.utils.LanguageComparator_CN;
import com.example.datiba.utils.SerUrlS;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户信息Activity
 */
public class AccountInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag passed to every LogTracer debug call in this activity.
     */
    private static final String TAG = AccountInfoActivity.class.getSimpleName();

    /**
     * Request code for the crop screen; its result carries the cropped bitmap in the "data" extra.
     */
    private static final int REQUEST_CODE_ZOOM_PICTURE = 3025;
    /**
     * Implicit action that startPhotoZoom sends together with the image URI and the crop extras.
     */
    private static final String ACTION_CROP_PICTURE = "com.android.camera.action.CROP";
    private static final String TYPE_IMAGE_FILE = "image/*";

    /**
     * Used as the request code for both the nickname and the email editor, so a single branch in
     * onActivityResult refreshes the view after either one.
     */
    private static final int RESULT_CODE_USER_INFO_MODIFIED = 93;

    /**
     * Request code for the camera; the photo lands in the file given as EXTRA_OUTPUT and is not
     * returned in the result intent.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 5328;
    /**
     * Request code for ACTION_PICK from the media store; its result is handled exactly like
     * REQUEST_CODE_IMAGE_KATKIT_ABOVE.
     */
    private static final int REQUEST_CODE_IMAGE = 5321;
    /**
     * Request code for ACTION_OPEN_DOCUMENT, which is used on KitKat and later when some app can
     * resolve it.
     */
    private static final int REQUEST_CODE_IMAGE_KATKIT_ABOVE = 5322;

    private TextView mTextViewUserName;
    private TextView mTextViewProvince;
    private TextView mTextViewCity;
    private TextView mTextViewEmail;
    /**
     * Filled from the network by downloadPortrait, or from the local portrait file by setPortrait.
     */
    private CircleImageView mImageViewHeadPortrait;

    /**
     * Upload progress dialog, assigned by startUploadPictureTask; it is null until the first
     * upload, hence the null check in dismissDialog.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Both lists are replaced with a new empty list before each load, so results from an earlier
     * load are never mixed in.
     */
    private List<Combox> mListProvinces;
    private List<Combox> mListCities;
    /**
     * A single dialog, built in onCreate and reused each time popCustomDialogForSelectCountry
     * runs.
     */
    private AlertDialog mAlertDialog;    
    /**
     * Used by MySpinnerAdapter to inflate its group and child rows.
     */
    private LayoutInflater mInflater;
    /**
     * Avatar file name shared across the camera, gallery, crop and upload steps. It comes from the
     * user id, so it is the same for every pick by one user and each new avatar overwrites the
     * previous file.
     */
    private String mCurrentImageFileName;
    /**
     * Created on first use by getChooseGetPictureWayDialog and then kept, so repeated taps show
     * the same dialog.
     */
    private ChooseGetPictureWayDialog mChooseGetPictureWayDialog;
    private ChooseGetPictureWayDialog.OnOptionSelectedListener mOnOptionSelectedListener;

    public AccountInfoActivity() {
        super();
        mAlertDialog = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        mInflater = LayoutInflater.from(this);
        // Needs the Activity as its Context, which is why it is built here and not in the
        // constructor.
        mAlertDialog = new AlertDialog.Builder(this).create();
        // initView must run before handleGetUserInfoData, because that method writes into the
        // TextViews that initView looks up.
        initView();

        handleGetUserInfoData();
    }

    /**
     * 下载用户头像，设置到页面上<br>
     * 用户的头像存储在DaTiBaApplication.getUserInfo()#getImageName()中
     */
    private void downloadPortrait(ImageView imgView) {
        // Requests the avatar through Volley, using the image name stored in the cached UserInfo.
        String userImageName = DaTiBaApplication.getUserInfo().getImageName();
        // An empty name or the literal text "null" skips the request, and the view keeps whatever
        // image it already shows.
        if (!TextUtils.isEmpty(userImageName) && !"null".equals(userImageName)) {
            // The URL is the download base with the stored file name appended, e.g. base +
            // "<hash>.jpg".
            String url = SerUrlS.PIC_DOWNLOAD + userImageName;
            RequestQueue requestQueue = getVolleyRequestQueue();
            ImageLoader.ImageCache imageCache = DaTiBaApplication.getInstance().getAppBitmapCache();
            // A new ImageLoader is built on each call, but it shares the application's bitmap
            // cache and the engine's request queue.
            ImageLoader imageLoader = new ImageLoader(requestQueue, imageCache);
            // The default avatar drawable is shown while loading and again if the request fails.
            ImageLoader.ImageListener imgListener = ImageLoader.getImageListener(imgView,
            								R.drawable.default_user_avatar, 
            								R.drawable.default_user_avatar
            								);
            imageLoader.get(url, imgListener);
        }
    }

    private RequestQueue getVolleyRequestQueue() {
        return DTBTaskEngine.getInstance().getVolleyRequestQueue();
    }

    /**
     * 获得用户头像并设置到ImageView中
     */
    private void setPortrait() {

        // Reads the local copy only, with no network call; nothing changes if the name is empty,
        // "null" or has no file on disk.
        String imgName = DaTiBaApplication.getUserInfo().getImageName();
        if (!TextUtils.isEmpty(imgName) && !"null".equals(imgName)) {
            File file = new File(DTBConstants.FILE_PATH_PORTRAIT, imgName);
            if (file.exists()) {
                // Builds the path by plain concatenation, which relies on FILE_PATH_PORTRAIT
                // ending with a separator; handleLocalPhotoSelected and startUploadPictureTask
                // rely on the same thing.
                Bitmap b = BitmapFactory.decodeFile(DTBConstants.FILE_PATH_PORTRAIT + imgName);
                mImageViewHeadPortrait.setImageBitmap(b);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void initAccount() {
        // Runs initView again, which looks up the views and registers the click listeners once
        // more.
        initView();
    }

    private void initView() {
        /* 初始化各个控件 */

        mTextViewUserName = (TextView) findViewById(R.id.account_name);
        mTextViewProvince = (TextView) findViewById(R.id.account_sheng);
        mTextViewCity = (TextView) findViewById(R.id.account_shi);
        mTextViewEmail = (TextView) findViewById(R.id.account_em);

        // These rows route their clicks to onClick through this activity's View.OnClickListener.
        findViewById(R.id.account_username).setOnClickListener(this);
        findViewById(R.id.account_shengshi).setOnClickListener(this);
        findViewById(R.id.account_emails).setOnClickListener(this);
        findViewById(R.id.layout_my_account).setOnClickListener(this);
        
        ImageView account_back = (ImageView) findViewById(R.id.btn_back);
        // The back arrow lives in a shared title bar, so it is made visible here before it is
        // wired to finish().
        account_back.setVisibility(View.VISIBLE);
        account_back.setOnClickListener(this);

        TextView tv = (TextView) findViewById(R.id.text_view_title_bar);
        tv.setText(R.string.account_info);

        mImageViewHeadPortrait = (CircleImageView) findViewById(R.id.circleImageView_head_portrait);
    }

    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void loadSpinnerData() {
        // Both SystemInfo calls run before the task starts; their return values are not kept.
        SystemInfo.getNetType(this);
        SystemInfo.getServerUrl(this);
        mListProvinces = new ArrayList<Combox>();
        // GetShengTask fills mListProvinces in the background, so the list is still empty when
        // this method returns.
        new GetShengTask(this, mListProvinces).execute();
    }

    /**
     * 加载市的数据
     */
    private void loadCity() {
        NetType netType = SystemInfo.getNetType(this);
        SystemInfo.getServerUrl(this);
        mListCities = new ArrayList<Combox>();
        // The province id from the cached UserInfo is sent as a string, together with the fixed
        // type argument "1".
        int provinceId = DaTiBaApplication.getUserInfo().getProvinceId();

        new ShiTask(this, netType, mListCities, String.valueOf(provinceId), "1").execute();
    }

    public void popCustomDialogForSelectCountry() {

        // The dialog must be shown before getWindow().setContentView replaces its content with a
        // freshly inflated layout.
        mAlertDialog.setView(LayoutInflater.from(this).inflate(R.layout.spinner_dialog_layout, null));
        mAlertDialog.show();

        Window window = mAlertDialog.getWindow();
        window.setContentView(LayoutInflater.from(this).inflate(R.layout.spinner_dialog_layout, null));
        WindowManager.LayoutParams lp = window.getAttributes();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Width and height are the screen size minus fixed margins. For example, if 40dp converts
        // to 120px, a screen 1080px wide gives a dialog 960px wide.
        lp.width = dm.widthPixels - ImageUtils.dp2px(getApplicationContext(), 40);
        lp.height = dm.heightPixels - ImageUtils.dp2px(getApplicationContext(), 180);
        window.setAttributes(lp);

        // Looked up in the window content set above, which is the copy of the layout that is
        // actually displayed.
        ExpandableListView view = (ExpandableListView) window.findViewById(R.id.countryList);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_emails:
                // The email and nickname editors share one request code, so whichever edit
                // succeeds, the same refresh runs.
                Intent intent_email = new Intent(this, ResetEmailActivity.class);
                this.startActivityForResult(intent_email, RESULT_CODE_USER_INFO_MODIFIED);
                break;
            case R.id.account_username:
                Intent intent = new Intent(this, ResetNickNameActivity.class);
                this.startActivityForResult(intent, RESULT_CODE_USER_INFO_MODIFIED);
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.layout_my_account:
                // Lets the user pick a photo source; the choice arrives through
                // PhotoChooseListener.
                getChooseGetPictureWayDialog().show();
                break;
        }
    }

    private ChooseGetPictureWayDialog getChooseGetPictureWayDialog() {
        if (mChooseGetPictureWayDialog == null) {
            mChooseGetPictureWayDialog = new ChooseGetPictureWayDialog(this, getOnOptionSelectedListener());
        }
        return mChooseGetPictureWayDialog;
    }

    private ChooseGetPictureWayDialog.OnOptionSelectedListener getOnOptionSelectedListener() {
        if (mOnOptionSelectedListener == null) {
            mOnOptionSelectedListener = new PhotoChooseListener();
        }
        return mOnOptionSelectedListener;
    }

    /**
     * Starts the camera or a picker. Each path must first make sure the avatar file name is known,
     * or will be set, before the matching result handler runs.
     */
    private class PhotoChooseListener implements ChooseGetPictureWayDialog.OnOptionSelectedListener {

        @Override
        public void onTakePhotoSelect() {
            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Set before the camera starts because handleTookPhoto looks for the photo under this
            // name.
            mCurrentImageFileName = getUserAvatarFileName();
            File outputImage = new File(DTBConstants.FILE_PATH_PORTRAIT);
            // Creates the portrait directory so the camera app has a place to write the output
            // file.
            if (!outputImage.exists()) {
                outputImage.mkdirs();
            }

            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(DTBConstants.FILE_PATH_PORTRAIT, mCurrentImageFileName)));
            startActivityForResult(intentFromCapture, REQUEST_CODE_TAKE_PHOTO);
        }

        @Override
        public void onLocalPhotoSelect() {
            // On KitKat and later the document picker is preferred if some app resolves it;
            // otherwise, and on older versions, ACTION_PICK on external images is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");

                if (CommonUtils.isIntentSafe(AccountInfoActivity.this, intent)) {
                    startActivityForResult(intent, REQUEST_CODE_IMAGE_KATKIT_ABOVE);
                } else {
                    Intent choosePictureIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(choosePictureIntent, REQUEST_CODE_IMAGE);
                }
            } else {
                Intent choosePictureIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(choosePictureIntent, REQUEST_CODE_IMAGE);
            }
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {

            case RESULT_CODE_USER_INFO_MODIFIED:
                // Only RESULT_OK triggers a refresh; a cancelled edit leaves the displayed values
                // unchanged.
                if (RESULT_OK == resultCode) {

                    handleGetUserInfoData();
                }
                break;
            case REQUEST_CODE_ZOOM_PICTURE:
                // The check relies on the intent and its extras being present, not on resultCode;
                // without them nothing is saved or uploaded.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = (Bitmap) extras.getParcelable("data");

                        // save the cropped image to local disk
                        ImageUtils.saveBitmap(photo, DTBConstants.FILE_PATH_PORTRAIT, this.mCurrentImageFileName);
                        startUploadPictureTask(mCurrentImageFileName);


                    }
                }
                break;

            case REQUEST_CODE_TAKE_PHOTO:
                // You can handle the photo you took here
                handleTookPhoto();
                break;

            case REQUEST_CODE_IMAGE_KATKIT_ABOVE:
            case REQUEST_CODE_IMAGE:
                // A result without an intent, such as a closed picker, is ignored.
                if (data != null) {
                    handleLocalPhotoSelected(data.getData());
                }
                break;
        }
    }

    /**
     * Copies the picked content into the avatar file, so the crop screen receives a file URI in
     * the portrait directory.
     */
    private void handleLocalPhotoSelected(Uri selectPictureUri) {
        InputStream input = null;
        try {

            input = getContentResolver().openInputStream(selectPictureUri);

            mCurrentImageFileName = getUserAvatarFileName();
            String picPath = DTBConstants.FILE_PATH_PORTRAIT
                    + mCurrentImageFileName;
            File file = new File(picPath);
            // 创建父目录
            file.getParentFile().mkdirs();
            // Deletes any earlier avatar file so the copy starts from an empty file.
            if (file.exists() || file.length() > 0) {
                file.delete();
            }

            file.createNewFile();

            // 从InputSteam创建文件
            FileUtils.copyFile(input, file);

            // 检测图片是否能够解析
            if (ImageUtils.isThisBitmapCanRead(picPath)) {
                startPhotoZoom(Uri.fromFile(file));
            }

        } catch (FileNotFoundException e) {
            // Stream and file errors are only logged, so the user sees no message.
            LogTracer.printException(e);
        } catch (IOException e) {
            LogTracer.printException(e);
        }
    }

    protected void handleTookPhoto() {
        // Relies on mCurrentImageFileName having been set in onTakePhotoSelect before the camera
        // started.
        File picture = new File(DTBConstants.FILE_PATH_PORTRAIT, mCurrentImageFileName);
        if (picture.exists()) {
            LogTracer.printLogLevelDebug(TAG, "got image!");
            startPhotoZoom(Uri.fromFile(picture));
        } else {
            LogTracer.printLogLevelDebug(TAG, "onActivityResult, take photo result, picture is not exist!");
        }
    }

    /**
     * 获得用户头像的文件名。文件名为用户ID的SHA_1散列值加上.jpg后缀。
     *
     * @return 返回上传的头像的文件名，不包括路径
     */
    private String getUserAvatarFileName() {
        // The name is the SHA-1 digest of the user id with ".jpg" appended, so a given user always
        // gets the same name.
        return SHA1.digest(DaTiBaApplication.getUserInfo().getUserId()) + ".jpg";
    }

    /**
     * 裁剪图片方法实现
     */
    private void startPhotoZoom(Uri uri) {

        Intent intent = new Intent(ACTION_CROP_PICTURE);
        intent.setDataAndType(uri, TYPE_IMAGE_FILE);
        // Asks for a 1:1 crop scaled to 300 by 300 pixels. return-data true makes the bitmap come
        // back in the result extras, which the REQUEST_CODE_ZOOM_PICTURE branch reads.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputY", 300);
        intent.putExtra("outputX", 300);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, REQUEST_CODE_ZOOM_PICTURE);
    }

    private void startUploadPictureTask(String avatarFileName) {
        // Kept in the field so that both upload callbacks can close it through dismissDialog.
        mProgressDialog = DialogManager.showProgressDialog(this,
                R.string.dialog_progress_uploading_wait_please);

        String filePath = DTBConstants.FILE_PATH_PORTRAIT
						 + avatarFileName;

        // MyUploadImageListener receives the outcome and finishes the avatar update.
        DTBTaskEngine.getInstance().doUploadAvatarTask(new MyUploadImageListener(),
                filePath);
    }

    private void handleGetUserInfoData() {
        // Reads the cached UserInfo only; after an edit, the refreshed values are whatever the
        // editor stored there.
        UserInfo userInfo = DaTiBaApplication.getUserInfo();
        String temp;
        
        temp = userInfo.getEmail();
        mTextViewEmail.setText(formatData(temp));
        
        temp = userInfo.getUserName();
        mTextViewUserName.setText(formatData(temp));
        
        temp = userInfo.getProvince();
        mTextViewProvince.setText(formatData(temp));
        
        temp = userInfo.getCity();
        mTextViewCity.setText(formatData(temp));
        
        downloadPortrait(mImageViewHeadPortrait);
    }

    private String formatData(String value) {
        // Both null and the literal "null" become empty text, e.g. "null" gives "" and "Tom" gives
        // "Tom".
        return TextUtils.isEmpty(value) || "null".equals(value) ? "" : value;
    }

    private void startSetImageNameTask(String userImageName) {
        UserInfo userInfo = DaTiBaApplication.getUserInfo();
        // Resends the whole profile from the cached UserInfo with only the image name new. No
        // result is handled here, only a log line.
        DTBTaskEngine.getInstance().doSetUserInfoTask(userInfo.getUserId(),
                userInfo.getUserName(),
                String.valueOf(userInfo.getProvinceId()),
                userInfo.getProvince(),
                String.valueOf(userInfo.getCityId()),
                userInfo.getCity(),
                userInfo.getEmail(),
                userInfo.getUserType(),
                userImageName,
                null
        );
        LogTracer.printLogLevelDebug(TAG, "setUserInfoTask started!");
    }

    /**
     * Fetches cities for the given province and type in the background, parses them into
     * listCitys, then shows the selection dialog.
     */
    class ShiTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog = null;
        private Context context;
        private NetType netType;
        private List<Combox> listCitys;
        private String url;
        private String jsonProject_shi;
        private String sheng_id;
        private String type;

        public ShiTask(Context context, NetType netType, List<Combox> listcitys, String sheng_id, String type) {
            this.context = context;
            this.netType = netType;
            this.listCitys = listcitys;
            this.sheng_id = sheng_id;
            this.type = type;
            mProgressDialog = new ProgressDialog(AccountInfoActivity.this);
            mProgressDialog.setMessage(getString(R.string.dialog_progress_loading_wait_please));
            mProgressDialog.setIndeterminate(true);
            // The user can close the dialog with back but not by touching outside it.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The task still runs doInBackground when offline; only the dialog is replaced by a
            // toast.
            if (SerUrlS.isNetworkConnected(this.context)) {
                mProgressDialog.show();
            } else {
                Toast.makeText(this.context, R.string.network_connect_failed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Any failure, including a null reply, is caught below and leaves jsonProject_shi
                // null, so onPostExecute parses nothing.
                jsonProject_shi = HttpUtils_Clint.getJsonShi(sheng_id, type);

                // Turns the text back into bytes one per character and decodes them as UTF-8,
                // rebuilding characters that arrived as UTF-8 bytes read as ISO-8859-1.
                jsonProject_shi = new String(jsonProject_shi.getBytes("ISO-8859-1"), "utf-8");

            } catch (Exception e) {

                // Toast在主线程弹出
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.network_connect_timeout, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {

                // No answer, an empty body, "-1" or "[]" means there are no cities, so the list
                // stays empty and no dialog is shown.
                if (jsonProject_shi != null && !jsonProject_shi.trim().equals("") && !jsonProject_shi.trim().equals("-1") && !jsonProject_shi.trim().equals("[]")) {

                    // Each element needs "cityName" and "cityID"; e.g.
                    // {"cityName":"A","cityID":"7"} becomes Combox("A", "7").
                    JSONArray arrays = new JSONArray(jsonProject_shi);
                    for (int i = 0; i < arrays.length(); i++) {
                        JSONObject json = arrays.getJSONObject(i);

                        Combox cb = new Combox(json.getString("cityName"), json.getString("cityID"));
                        listCitys.add(cb);
                    }

                    popCustomDialogForSelectCountry();
                }

            } catch (JSONException e) {
                LogTracer.printException(e);
            }

            // Runs on both the parsed and the failed path.
            dismissDialog();
        }

    }

    /**
     * Groups Combox entries by the pinyin first letter of their text through AssortPinyinList,
     * with groups and entries ordered by LanguageComparator_CN.
     */
    private class MySpinnerAdapter extends BaseExpandableListAdapter {
        private Context mContext;
        private List<Combox> countryBeanList;
        private LanguageComparator_CN cnSort = new LanguageComparator_CN();

        private AssortPinyinList assort = new AssortPinyinList();

        public MySpinnerAdapter(Context mContext, List<Combox> countryBeanList) {
            this.mContext = mContext;
            this.countryBeanList = countryBeanList;
            sort();
        }

        private void sort() {
            for (Combox bean : countryBeanList) {
                // An entry with empty text ends the method through return, so later entries are
                // not added and no sorting is done.
                if (bean.getText().equals("") || bean.getText() == null) {
                    return;
                }
                assort.getHashList().add(bean.getText(), bean.getValue());
            }
            // Keys are sorted first, then each group's value list, so both the group order and the
            // order inside a group follow the same comparator.
            assort.getHashList().sortKeyComparator(cnSort);
            int size = assort.getHashList().size();
            for (int i = 0; i < size; i++) {
                Collections.sort(assort.getHashList().getValueListIndex(i), cnSort);
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return assort.getHashList().getValueIndex(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // A row is inflated only when no recycled view is offered.
                view = mInflater.inflate(R.layout.spinner_layout, null);
            }
            TextView englishName = (TextView) view.findViewById(R.id.englishNameTv);
            LinearLayout ln_pop_dismiss = (LinearLayout) view.findViewById(R.id.pop_dismiss);
            // A click listener, even an empty one, makes this container consume taps on the row.
            ln_pop_dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            });

            englishName.setText((CharSequence) assort.getHashList().getValueIndex(groupPosition, childPosition));
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return assort.getHashList().getValueListIndex(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return assort.getHashList().getValueListIndex(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return assort.getHashList().size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(R.layout.list_group_item, null);
                view.setClickable(true);
            }
            TextView name = (TextView) view.findViewById(R.id.name);
            // The header is the first letter of the group's first value, which requires every
            // group to have at least one entry.
            name.setText(assort.getFirstChar(assort.getHashList().getValueIndex(groupPosition, 0)));
            return view;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, as returned by getGroupId and getChildId.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public AssortPinyinList getAssort() {
            return assort;
        }
    }

    /**
     * Finishes the avatar flow after the file transfer, or closes the dialog and reports failure.
     */
    private class MyUploadImageListener implements UploadFileListener {

        @Override
        public void onUploadSuccess(int statusCode, String response) {
            LogTracer.printLogLevelDebug(TAG, "MyUploadImageListener, onUploadSuccess");
            LogTracer.printLogLevelDebug(TAG, "MyUploadImageListener, statusCode = " + statusCode);

            String userImageName = AccountInfoActivity.this.mCurrentImageFileName;
            // Stores the uploaded file name in the server-side profile.
            startSetImageNameTask(userImageName);

            // Updated before the download so that downloadPortrait builds its URL from the new
            // name.
            DaTiBaApplication.getUserInfo().setImageName(userImageName);
            // 清除缓存
            DaTiBaApplication.getInstance().getLruCache().evictAll();
            // 重新下载图片
            downloadPortrait(mImageViewHeadPortrait);

            // Tells the calling screen that the profile changed once this activity finishes.
            AccountInfoActivity.this.setResult(RESULT_OK);
            AccountInfoActivity.this.dismissDialog();
        }

        @Override
        public void onUploadInProgress(int uploadPercentage) {
            // Progress is only logged; the dialog stays indeterminate.
            LogTracer.printLogLevelDebug(TAG, "MyUploadImageListener, onUploadInProgress, uploadPercentage = " + uploadPercentage);
        }

        @Override
        public void onUploadFailed(int statusCode, String errorMsg, Throwable error) {
            LogTracer.printLogLevelDebug(TAG, "MyUploadImageListener, errorMsg = " + errorMsg);
            // UserInfo keeps the old image name, although the cropped file on disk has already
            // been replaced.
            AccountInfoActivity.this.dismissDialog();
            SystemInfo.Toast(AccountInfoActivity.this, R.string.toast_upload_image_failed);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
