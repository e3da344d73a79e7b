/*
 * Shows a survey question that collects either pictures or voice recordings, each with a text
 * field, and turns the answer into SQL column values. The first showQuestion strips a mode marker
 * ("[Tag]" or "[Voice,1]" to "[Voice,3]") from Title and builds either an image grid or a
 * recording list. It also registers itself with the hosting QuestionActivity; setSelectedImageList
 * and setVoice2Adapter take in chosen images and recordings. getValue copies the text field into
 * Value, and getSelectedImageList or getRecordList rebuild the path list that the two SQL methods
 * write, so one of them must run first for stored paths to be current.
 */
package com.example.datiba.paper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evrerel.cmcc.recordlibrary.adapter.RecorderAdapter;
import cn.evrerel.cmcc.recordlibrary.bean.Recorder;
import cn.evrerel.cmcc.recordlibrary.utils.MediaManager;

import com.cmcc.datiba.activity.QuestionActivity;
import com.cmcc.datiba.activity.SingleImagePreviewActivity;
import com.cmcc.datiba.activity.TagImageActivity;
import com.cmcc.datiba.activity.VoiceRecordActivity;
import com.cmcc.datiba.adapter.GridImageAdapter;
import com.cmcc.datiba.adapter.GridTagImageAdapter;
import com.cmcc.datiba.database.TempSavePicturePathDAO;
import com.cmcc.datiba.utils.CommonUtils;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 上传图片题目
 */
public class PictureUploadQuestion extends BaseQuestion {
    private static final String TAG = PictureUploadQuestion.class.getSimpleName();

    /**
     * getContentLinearLayout and generatePathMixedList treat every code above QUESTION_TYPE_TAG as
     * a voice mode, so the voice codes must stay larger than 1002.
     */
    private static final int QUESTION_TYPE_NORMAL = 1001;
    public static final int QUESTION_TYPE_TAG = 1002;
    private static final int QUESTION_TYPE_VOICE_NO_EDIT_TEXT = 1003;
    private static final int QUESTION_TYPE_VOICE_WITH_EDIT_TEXT_NOT_MODIFY = 1004;
    private static final int QUESTION_TYPE_VOICE_WITH_EDIT_TEXT_CAN_MODIFY = 1005;

    //图片日期标识
    private String mDateline = String.valueOf(System.currentTimeMillis());
    //图片标识与原始路径组合后的列表
    private List<String> mImagePathMixedList = new ArrayList<String>();

    /**
     * Row view whose play animation is running; reset when another row is clicked or playback
     * finishes.
     */
    private View mAnimationView;


    /**
     * checkQuestionType tests these markers in this order and removes only the first one found.
     */
    private static final String TAG_QUESTION_TAG = "[Tag]";
    private static final String TAG_QUESTION_VOICE_NO_EDIT_TEXT = "[Voice,1]";
    private static final String TAG_QUESTION_VOICE_WITH_EDIT_TEXT_NOT_MODIFY = "[Voice,2]";
    private static final String TAG_QUESTION_VOICE_WITH_EDIT_TEXT_CAN_MODIFY = "[Voice,3]";

    /**
     * Plain-text title, filled by the first showQuestion that finds a non-empty Title; also passed
     * to the voice recorder screen.
     */
    private String mQuestionTitle = "";

    /**
     * 上传图片的最大数量
     */
    public int max = 0;
    /**
     * 上传图片的最小数量
     */
    private int min = 0;
    /**
     * 图片上传界面
     */
    private GridView mGridView;

    private ListView mVoiceListView;

    private EditText mEditText;

    private QuestionActivity mQuestionActivity;
    private OnImageClickListener mOnImageClickListener;
    /**
     * 显示已经选择的图片适配器
     */
    private GridImageAdapter mGridImageAdapter;
    private RecorderAdapter mVoiceAdapter;

    /**
     * Stays NORMAL unless a marker is found in the title.
     */
    private int mQuestionType = QUESTION_TYPE_NORMAL;

    /**
     * In tag mode, the original image (index 0) and edited copy (index 1) last shown, used by
     * setSelectedImageList to keep the pair together.
     */
    private String mCurrentSelectedImage = "";
    private String mEditedImage = "";
    /**
     * Shared with mVoiceAdapter; replaced as a whole by setVoice2Adapter.
     */
    private ArrayList<Recorder> mRecordList = new ArrayList<Recorder>();

    public PictureUploadQuestion() {

    }

    /**
     * "max" and "min" must both be present and numeric, or Integer.parseInt throws
     * NumberFormatException.
     */
    public PictureUploadQuestion(Map<String, String> elements) {
        super(elements);
        max = Integer.parseInt(elements.get("max"));
        min = Integer.parseInt(elements.get("min"));
    }

    public List<String> getImagePathMixedList() {
        return mImagePathMixedList;
    }

    public int getQuestionType() {
        return mQuestionType;
    }

    /**
     * Calling this refreshes the mixed path list as a side effect.
     */
    public ArrayList<Recorder> getRecordList() {
        generatePathMixedList();
        return mRecordList;
    }

    /**
     * Returns null until the image grid has been built, which never happens in voice modes.
     * Otherwise it refreshes the mixed path list before returning the adapter's list.
     */
    public List<String> getSelectedImageList() {
        if (mGridImageAdapter == null) {
            return null;
        } else {
            generatePathMixedList();
            return mGridImageAdapter.getImageList();
        }
    }

    /**
     * 将选择好的图片集合显示到上传界面上
     *
     * @param list
     */
    public void setSelectedImageList(List<String> list) {
        // Does nothing before the grid exists. In tag mode the list is read as [original, edited].
        // A single image equal to the current original gets the remembered edited image appended
        // to the caller's list, e.g. ["a.jpg"] becomes ["a.jpg","b.jpg"]. A different single image
        // clears the description, and two or more images record index 1 as the edited one.
        if (mGridImageAdapter != null) {
            if ((mQuestionType == QUESTION_TYPE_TAG) && (!list.isEmpty())) {
                if (list.size() == 1) {
                    if (mCurrentSelectedImage.equals(list.get(0))) {
                        list.add(mEditedImage);
                    } else {
                        // 清空编辑框版，提示用户重新编辑描述
                        setDescription2EditText("");
                    }
                } else {
                    mEditedImage = list.get(1);
                }

                mCurrentSelectedImage = list.get(0);
            }
            // The adapter's contents are replaced, not appended to.
            mGridImageAdapter.clearImageList();
            mGridImageAdapter.addImageList(list);
        }
    }

    private void setQuestionActivity(Activity activity) {
        // Only a QuestionActivity host is stored and registered; other hosts leave
        // mQuestionActivity unset.
        if ((activity != null) && (activity instanceof QuestionActivity)) {
            mQuestionActivity = (QuestionActivity) activity;
            mQuestionActivity.registerPictureUploadQuestion(this);
        }
    }

    private String checkQuestionType(String title) {
        String str;

        // An empty title returns "" and leaves the mode unchanged, so showQuestion tries again
        // next time.
        if (TextUtils.isEmpty(title)) {
            str = "";
        } else {
            if (title.contains(TAG_QUESTION_TAG)) {
                mQuestionType = QUESTION_TYPE_TAG;
                title = title.replace(TAG_QUESTION_TAG, "");
            } else if (title.contains(TAG_QUESTION_VOICE_NO_EDIT_TEXT)) {
                mQuestionType = QUESTION_TYPE_VOICE_NO_EDIT_TEXT;
                title = title.replace(TAG_QUESTION_VOICE_NO_EDIT_TEXT, "");
            } else if (title.contains(TAG_QUESTION_VOICE_WITH_EDIT_TEXT_NOT_MODIFY)) {
                mQuestionType = QUESTION_TYPE_VOICE_WITH_EDIT_TEXT_NOT_MODIFY;
                title = title.replace(TAG_QUESTION_VOICE_WITH_EDIT_TEXT_NOT_MODIFY, "");
            } else if (title.contains(TAG_QUESTION_VOICE_WITH_EDIT_TEXT_CAN_MODIFY)) {
                mQuestionType = QUESTION_TYPE_VOICE_WITH_EDIT_TEXT_CAN_MODIFY;
                title = title.replace(TAG_QUESTION_VOICE_WITH_EDIT_TEXT_CAN_MODIFY, "");
            }

            // Title keeps the marker-free HTML; the returned copy drops "<br />" and "<br/>" and
            // then all HTML markup.
            this.Title = title;
            str = Html.fromHtml(title.replace("<br />", "").replace("<br/>", "")).toString();
        }

        return str;
    }

    @Override
    public LinearLayout showQuestion(Activity activity) {
        setQuestionActivity(activity);
        //去掉值中的单引号和逗号
        Value = Value.replace("'", "").replace(",", "");

        // The mode is decided once; later calls reuse the stored plain title and mode.
        if (mQuestionTitle.trim().length() <= 0) {
            mQuestionTitle = checkQuestionType(Title);
        }
        //创建外层容器
        LinearLayout questionLayout = new LinearLayout(activity);
        // The title view first sets the outer layout's params, id and vertical orientation, then
        // the image title and content are added below it.
        getTitleView(activity, questionLayout);
        showImageTitle(activity, questionLayout);

        LinearLayout contentView = getContentLinearLayout(activity);
        questionLayout.addView(contentView);

        return questionLayout;
    }

    private LinearLayout getContentLinearLayout(Activity activity) {
        LinearLayout layout;
        // Codes 1003 to 1005 build the voice layout; 1001 and 1002 build the picture grid.
        if (mQuestionType > QUESTION_TYPE_TAG) {
            layout = getVoiceContentLayout(activity);
        } else {
            layout = getUploadPictureContentLayout(activity);
        }

        return layout;
    }

    private LinearLayout getTitleView(Activity activity, LinearLayout questionLayout) {
        questionLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        questionLayout.setId(Id);
        questionLayout.setOrientation(LinearLayout.VERTICAL);

        //显示题干信息
        View titleLayout = getShowTitle(activity);
        questionLayout.addView(titleLayout);
        return questionLayout;
    }

    /**
     * 获取语音，文本输入布局
     *
     * @param activity
     * @return
     */
    private LinearLayout getVoiceContentLayout(final Activity activity) {
        //创建选项容器，垂直方式
        LinearLayout voiceLayout = (LinearLayout) activity.getLayoutInflater().inflate(
                R.layout.question_item_voice_input, null);
        mVoiceListView = (ListView) voiceLayout.findViewById(R.id.listView_voice);
        View recordButton = voiceLayout.findViewById(R.id.button_record);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recorder screen receives the current recordings and the plain title.
                Intent intent = VoiceRecordActivity.generateIntent(activity, mRecordList, mQuestionTitle);

                activity.startActivityForResult(intent, 5464);
            }
        });
        // The adapter wraps mRecordList itself, so setVoice2Adapter updates both.
        mVoiceAdapter = new RecorderAdapter(activity, mRecordList);
        mVoiceAdapter.setIsShowCross(false);
        mVoiceListView.setAdapter(mVoiceAdapter);
        // add click listener
        initEvent();

        mEditText = (EditText) voiceLayout.findViewById(R.id.editText_content);
        setEditTextStateViaQuestionType(mEditText);
        return voiceLayout;
    }

    /**
     * Requires the voice layout to have been built, since mVoiceAdapter is only created there.
     * Afterwards generatePathMixedList reads the new recordings through the adapter.
     */
    public void setVoice2Adapter(ArrayList<Recorder> recordList) {
        mRecordList = recordList;
        mVoiceAdapter.setRecordList(recordList);
    }

    /**
     * 根据相应的题目类型设置编辑框状态
     *
     * @param editText
     */
    private void setEditTextStateViaQuestionType(EditText editText) {
        switch (mQuestionType) {
            // The hidden field is filled with "empty", so getValue stores "empty" as the answer
            // text in this mode.
            case QUESTION_TYPE_VOICE_NO_EDIT_TEXT:
                editText.setVisibility(View.GONE);
                editText.setText("empty");
                CommonUtils.setEditTextEditable(editText, true);
                break;
            // Shown but made non-editable through CommonUtils.
            case QUESTION_TYPE_VOICE_WITH_EDIT_TEXT_NOT_MODIFY:
                editText.setVisibility(View.VISIBLE);
                CommonUtils.setEditTextEditable(editText, false);
                break;
            case QUESTION_TYPE_VOICE_WITH_EDIT_TEXT_CAN_MODIFY:
                editText.setVisibility(View.VISIBLE);
                CommonUtils.setEditTextEditable(editText, true);
                break;
            default:
                break;
        }
    }

    private void initEvent() {
        mVoiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Restores the idle drawable on the row that was playing before, so only one row
                // animates.
                if (mAnimationView != null) {
                    mAnimationView.setBackgroundResource(R.drawable.recorder_anim);
                    mAnimationView = null;
                }

                mAnimationView = view.findViewById(R.id.recorder_anim);
                mAnimationView.setBackgroundResource(R.drawable.play_anim);
                AnimationDrawable animationDrawable = (AnimationDrawable) mAnimationView
                        .getBackground();
                animationDrawable.start();
                String path = mVoiceAdapter.getRecordList().get(position).getFilePath();
                // The completion callback resets whichever view is current when playback ends.
                MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mAnimationView.setBackgroundResource(R.drawable.recorder_anim);
                    }
                });

            }
        });
    }

    /**
     * 获取图片上传布局
     *
     * @param activity
     * @return
     */
    private LinearLayout getUploadPictureContentLayout(Activity activity) {
        //创建选项容器，垂直方式
        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(
                R.layout.question_item_picture_question, null);

        /**
         * 显示开放题目
         */
        mEditText = (EditText) layout.findViewById(R.id.editText_content);
        // The field id is Id with a 0 digit appended, e.g. Id 12 gives 120.
        mEditText.setId(Integer.parseInt(Id + "0"));
        mEditText.setText(Value);

        if (mQuestionType == QUESTION_TYPE_TAG) {
            View textView = layout.findViewById(R.id.textView_edit);
            textView.setVisibility(View.VISIBLE);
            textView.setOnClickListener(new OnEditClickListener());

            // In tag mode the text can't be typed; it is set through setDescription2EditText.
            mEditText.setFocusable(false);

            TextView description = (TextView) layout.findViewById(R.id.textView_question_description);
            description.setText(R.string.label_tag_image_question_introduction);
        }

        initGridView(activity, layout);

        return layout;
    }

    /**
     * 加载当前样本临时保存的、仍然存在的图片
     */
    private void loadTempSavePictureIfExist(Context context) {
        // Saved paths are keyed by the activity's sample code, which only a QuestionActivity
        // supplies.
        if (context instanceof QuestionActivity) {
            QuestionActivity action = (QuestionActivity) context;
            int code = action.getSampleCode();

            String json = TempSavePicturePathDAO.getPicturePaths(context, String.valueOf(code));
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONArray array = new JSONArray(json);

                    List<String> paths = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        String path = array.getString(i);
                        // Paths whose file no longer exists are dropped.
                        if (new File(path).exists()) {
                            paths.add(path);
                        }
                    }

                    // Non-empty saved data replaces whatever the adapter held; malformed JSON is
                    // printed and the list is left as it was.
                    mGridImageAdapter.clearImageList();
                    mGridImageAdapter.addImageList(paths);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    private void initGridView(Activity activity, LinearLayout layout) {
        mGridView = (GridView) layout.findViewById(R.id.gridView_picture);
        mGridView.setOnItemClickListener(getOnImageClickListener());
        // getGridImageAdapter reuses an existing adapter, so chosen images survive a rebuilt view
        // until the saved list is loaded over them.
        mGridImageAdapter = getGridImageAdapter(activity);
        mGridView.setAdapter(mGridImageAdapter);

        //加载临时存储的图片
        loadTempSavePictureIfExist(activity);
    }

    private GridImageAdapter getGridImageAdapter(Activity activity) {
        if (mGridImageAdapter == null) {
            // The adapter class is picked by mode only when it is first created.
            if(mQuestionType == QUESTION_TYPE_TAG) {
                mGridImageAdapter = new GridTagImageAdapter(activity);
            } else {
                mGridImageAdapter = new GridImageAdapter(activity);
            }
        }
        return mGridImageAdapter;
    }

    @Override
    public void setInitInfo() {

    }

    @Override
    protected BaseQuestion clone() throws CloneNotSupportedException {
        // Only the listed base fields are copied, and Options refers to the same list. max, min,
        // Value and chosen media are not carried over.
        PictureUploadQuestion oq = new PictureUploadQuestion();
        oq.Type = this.Type;
        oq.Title = this.Title;
        oq.IsMust = this.IsMust;
        oq.IsRandom = this.IsRandom;
        oq.IsShow = this.IsShow;
        oq.OScript = this.OScript;
        oq.QScript = this.QScript;
        oq.JScript = this.JScript;
        oq.Options = this.Options;
        return oq;
    }

    @Override
    public void getValue(Activity activity) {

        // Before the text field exists, the exception is caught and Value becomes "".
        try {
            Value = mEditText.getText().toString();
        } catch (Exception e) {
            Value = "";
            e.printStackTrace();

        }

    }

    /**
     * 为该题设置答案
     *
     * @param results：用于选案的结果
     */
    @Override
    public void setValue(Map<String, String> results) {
        this.Value = "";

        // Reads the answer text from "<QTag>_Open" and the picture list from "<QTag>_QPic"; a
        // missing _QPic entry throws at the replace call.
        String qValue = results.get(this.QTag + "_Open");
        String result_pic = results.get(this.QTag + "_QPic");
        result_pic = result_pic.replace("=", ",");


        String[] rps = result_pic.substring(1, result_pic.length() - 1).split(",");
        int index;

        List<String> list = new ArrayList<String>();
        for (int i = 0; i < rps.length; i++) {
            index = rps[i].indexOf("!");
            rps[i] = rps[i].substring(index + 1);

            rps[i] = rps[i].replaceAll("@", "/");
            list.add(rps[i].trim());
        }

        //显示选择的图片
        if (mGridImageAdapter != null) {
            // Images are appended to whatever the adapter already holds.
            mGridImageAdapter.addImageList(list);
        }

        LogTracer.printLogLevelDebug(TAG, "调试图片题的设置答案0==" + results.toString());

        // null, empty or "-1" leaves Value empty and isHavaValue unchanged.
        if (qValue != null && !"".equals(qValue) && !qValue.equals("-1")) {
            Value = qValue;
            isHavaValue = true;
        }

        super.setValue(results);
    }

    @Override
    public void getInsertResultSql() {
        // Two columns per question: the text, then the picture list.
        Field = "[" + QTag + "_Open],";
        Field += "[" + QTag + "_QPic],";

        // Quotes and commas are removed because Value is written between single quotes and each
        // value ends with a comma.
        Value = Value.replace("'", "").replace(",", "");
        Value = "'" + Value + "',";

        // Uses the list as last rebuilt by generatePathMixedList, with commas of its toString form
        // turned into "=", e.g. "[50!@a.jpg, 51!camera_default]" becomes "[50!@a.jpg=
        // 51!camera_default]".
        String picPath = mImagePathMixedList.toString();
        String newPath = picPath.replaceAll(",".trim(), "=");

        Value += "'" + newPath + "',";
    }

    /**
     * 生成用图片标识与原始路径组合的列表
     */
    private void generatePathMixedList() {
        // Rebuilt from scratch on each call.
        mImagePathMixedList.clear();

        if (mQuestionType > QUESTION_TYPE_TAG) {
            if (mVoiceAdapter != null) {
                List<Recorder> recordList = mVoiceAdapter.getRecordList();
                for (int i = 0; i < recordList.size(); i++) {
                    String addimgs = recordList.get(i).getFilePath();
                    Pattern p = Pattern.compile("/");
                    addimgs = p.matcher(addimgs).replaceAll("@");
                    String pic = mDateline + i + "!" + addimgs;
                    mImagePathMixedList.add(pic);
                }
            }
        } else {
            if (mGridImageAdapter != null) {
                List<String> imagelist = mGridImageAdapter.getImageList();

                // With fewer than 8 images, a "camera_default" entry is added to the list from
                // getImageList for this loop and removed afterwards. With 3 images it becomes
                // entry 3.
                if (imagelist.size() < 8) {
                    imagelist.add("camera_default");
                }
                for (int i = 0; i < imagelist.size(); i++) {

                    String addimgs = imagelist.get(i);
                    Pattern p = Pattern.compile("/");
                    addimgs = p.matcher(addimgs).replaceAll("@");
                    String pic = mDateline + i + "!" + addimgs;
                    mImagePathMixedList.add(pic);
                }
                if (imagelist.contains("camera_default")) {
                    imagelist.remove("camera_default");
                }
            }
        }
    }

    @Override
    public void getMonitorInsertResultSql() {
        this.Field = "[" + this.QTag + "_Open],";
        this.Field += "[" + this.QTag + "_QPic],";

        // Same format as getInsertResultSql but written to MonitorValue, leaving Value as it is.
        this.MonitorValue = this.Value.replace("'", "").replace(",",
                "");
        this.MonitorValue = "'" + this.MonitorValue + "',";

        String newpath = mImagePathMixedList.toString()
                .replace(",", "=");

        LogTracer.printLogLevelDebug(TAG,"存到答案里的图片的路径啊==" + newpath);
        this.MonitorValue += "'" + newpath + "',";
    }

    /**
     * 获取上传图片的最小张数
     */
    @Override
    public int getMin() {
        return min;
    }

    /**
     * 获取上传图片的最大张数
     */
    @Override
    public int getMax() {
        return max;
    }


    private OnImageClickListener getOnImageClickListener() {
        if (mOnImageClickListener == null) {
            mOnImageClickListener = new OnImageClickListener();
        }
        return mOnImageClickListener;
    }


    public void setDescription2EditText(String description) {
        mEditText.setText(description);
    }

    private class OnImageClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignored unless the activity allows edits and the grid exists.
            if (mQuestionActivity.isCanModify()) {
                ArrayList<String> selectedList = (ArrayList<String>) getSelectedImageList();

                if (selectedList != null) {

                    if (mQuestionType == QUESTION_TYPE_TAG) {
                        // In tag mode any cell after the first previews the edited image at index
                        // 1; the first cell opens single selection.
                        if (position > 0) {
                            Intent intent = SingleImagePreviewActivity.generateIntent(mQuestionActivity, selectedList.get(1));
                            mQuestionActivity.startActivity(intent);
                        } else {
                            Intent intent = ImageSelectorActivity.generateSingleSelectIntent(mQuestionActivity, null);
                            mQuestionActivity.startActivityForResult(intent, 100);
                        }
                    } else {
                        // Multi-select opens with the current images preselected.
                        Intent intent = ImageSelectorActivity.generateMultiSelectIntent(mQuestionActivity, selectedList);
                        mQuestionActivity.startActivityForResult(intent, 100);
                    }
                }
            }
        }
    }

    private class OnEditClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            LogTracer.printLogLevelDebug(TAG, "OnEditClickListener, clicked!");

            if (mQuestionActivity.isCanModify()) {
                ArrayList<String> selectedList = (ArrayList<String>) getSelectedImageList();
                // Tagging starts from the original image at index 0; with none chosen, a toast is
                // shown.
                if (!selectedList.isEmpty()) {
                    String imagePath = selectedList.get(0);

                    Intent intent = TagImageActivity.generateIntent(mQuestionActivity, imagePath);
                    mQuestionActivity.startActivityForResult(intent, 101);
                } else {
                    SystemInfo.Toast(mQuestionActivity, "您还没有选择图片");
                }
            }
        }
    }
}
