/*
 * Drives one survey-answering session: it reads the project, saved sample and paper XML from the
 * launching intent, loads the paper on a worker thread and returns to the main thread through a
 * handler, then shows one page at a time with previous, next and commit buttons. Each step forward
 * runs the page's jump script through the Paper object, which can redirect ahead, end the survey
 * or mark the sample as screened out. Submitting first uploads any attached pictures or voice
 * files through an upload queue and only then sends the text answers through the task engine,
 * whose callbacks save or clear temporary data, broadcast the outcome and start follow-up log,
 * monitor and test-data uploads. A one-shot location fix is kept in fields, fed into the submitted
 * record and announced to registered location listeners.
 */
package com.cmcc.datiba.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evrerel.cmcc.recordlibrary.bean.Recorder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cmcc.datiba.bean.ProjectInfo;
import com.cmcc.datiba.bean.SampleInfo;
import com.cmcc.datiba.bean.TagImageInfo;
import com.cmcc.datiba.database.TempSavePicturePathDAO;
import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.datiba.utils.AppSettingManager;
import com.cmcc.datiba.utils.CommonUtils;
import com.cmcc.datiba.utils.DialogManager;
import com.cmcc.datiba.utils.UploadFileQueue;
import com.cmcc.datiba.utils.analysis.BaiduDataStatisticsHelper;
import com.cmcc.datiba.utils.analysis.MATrackHelper;
import com.cmcc.datiba.utils.ots.bean.OneKeyTestDataBean;
import com.cmcc.datiba.utils.ots.bean.VoLteTestDataBean;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.paper.OpenQuestion;
import com.example.datiba.paper.Paper;
import com.example.datiba.paper.PictureUploadQuestion;
import com.example.datiba.paper.Result;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Listens to its own buttons through onClick and to the task engine's submit, phone-log and
 * monitor callbacks through DTBEngineListener.
 */
public class QuestionActivity extends BaseActivity implements View.OnClickListener, DTBEngineListener {

	/**
	 * Put in msg.arg1 by the loader thread after the paper loads; the handler also treats arg1 1
	 * as a text change on the wait layer and -1 as a load failure.
	 */
	private static final int MAIN_HANDLER_LOAD_PAGER_SUCCESS = 2;

	/**
	 * Request code for LoginActivity; a RESULT_OK reply runs saveResult again, so a guest who logs
	 * in has the answers submitted at once.
	 */
	private static final int REQUEST_CODE_LOGIN = 5462;

	/**
	 * Replies with this code are handled by handleOneKeyTestResult, which needs a registered
	 * OpenQuestion to write the result into.
	 */
	public static final int REQUEST_CODE_ONE_KEY_TEST = 5463;

	/**
	 * Same reply handling as the plain one-key test, through handleOneKeyTestLiveTestResult.
	 */
	public static final int REQUEST_CODE_ONE_KEY_TEST_WITH_LIVE_VIDEO = 5466;

    // 语音录入Request码和callback data key
	public static final int REQUEST_CODE_VOICE_RECORD = 5464;
	/**
	 * Key under which handleReceiveVoiceRecord reads the returned list of Recorder objects.
	 */
	public static final String INTENT_KEY_VOICE_LIST = "intent_key_voice_list";

	/**
	 * Switched on as a request code in onActivityResult; a RESULT_OK reply's "outputList" extra
	 * replaces the picture question's selected images.
	 */
	public static final int RESULT_CODE_REFRESH_GRID_VIEW = 100;

	/**
	 * Also switched on as a request code; the reply intent is the one built by
	 * generateTagImageCallBackIntent.
	 */
	public static final int RESULT_CODE_TAG_IMAGE = 101;

	/**
	 * Written only by generateTagImageCallBackIntent and read only by handleReceiveTagImageResult,
	 * so the two keys must stay in step.
	 */
	private static final String INTENT_KEY_TAG_IMAGE_BACK_PATH = "intent_key_tag_image_back_path";

	private static final String INTENT_KEY_TAG_IMAGE_BACK_LIST = "intent_key_tag_image_back_list";

	/**
	 * Set to true before a final submit and to false before a temporary save; this class only
	 * writes it.
	 */
	public static boolean isEnd = true;

	private ProjectInfo mProjectInfo;

	private TextView mProjectTitle;

	private TextView mWaitContent;

	private LinearLayout mWaitLayer;

	private View mViewNext;

	private View mViewCommit;

	private View mViewPrevious;

	/**
	 * 问卷总页数
	 */
	private int mPageCount = 0;

	/**
	 * 当前页码,从0开始
	 */
	private int mCurrentPageId = 0;

	private LinearLayout mLayoutQuestionList;

	private ProgressBar mProgressBarAnswer;

	/**
	 * Paper XML handed to Paper.load together with the project code.
	 */
	private String mStrXmlPager;

	/**
	 * Saved answers keyed by question, built from the sample's result fields and values; stays
	 * null for a new sample, in which case nothing is prefilled.
	 */
	private Map<String, String> mResults;

	/**
	 * 样本编号
	 */
	private int mSampleCode = 0;

	/**
	 * Created in loadPaper before the loader thread starts, because the runnable obtains its
	 * message from this handler.
	 */
	private static Handler mMainHandler;

	/**
	 * Assigned on the loader thread, so it is null until loading begins; the temp-save click
	 * checks for that.
	 */
	public Paper mPaper;

	/**
	 * 开放题的引用
	 */
	private OpenQuestion mOpenQuestion;

	/**
	 * 问卷开始时间
	 */
	private String mBeginTime = "";

	/**
	 * Per-page time log sent as perPageTime, made of "pageId^time;" entries. onCreate adds the
	 * starting page and each Next adds one entry before and one after the move, so starting on
	 * page 0 and pressing Next once gives "0^t0;0^t1;1^t2;".
	 */
	private StringBuilder mTimeStr = new StringBuilder();

	/**
	 * One past the furthest page passed with valid answers, sent as the interrupt page id for read
	 * and interrupt states; pressing Previous can lower it.
	 */
	private int mSubmitCurrentPager = 0;

	private SampleInfo mSampleInfo;
	/**
	 * Shared by the file upload and the result submit; dismissDialog closes whichever was shown
	 * last.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Scan interval in milliseconds given to the location option; the listener stops the client
	 * after the first non-null fix.
	 */
	private static final int UPDATE_TIME = 3000;

	private LocationClient mLocationClient = null;

	/**
	 * "latitude;longitude" text of the fix, null until the first fix arrives.
	 */
	private String mLocation;

	private String mAddress;

	private MyLocationListener mMyLocationListener;

	/**
	 * Callbacks told when a fix arrives; created in onCreate before the location client starts, so
	 * the first callback always finds a list.
	 */
	private List<OnReceiveLocationListener> mLocationReceiveListenerList;

	/**
	 * Latitude and longitude stay 0.0 until a fix arrives, so an early submit sends "0.0,0.0" as
	 * sLocation.
	 */
	private double mLatitude;

	private double mLongitude;

	/**
	 * Sample states sent as sampleState; getSampleState maps the paper's jump result onto them and
	 * uses READ when no other result matches.
	 */
	private static final int SAMPLE_STATUS_READ = 2;
	private static final int SAMPLE_STATUS_INTERRUPT = 3;
	private static final int SAMPLE_STATUS_DISCRIMINATE = 5;
	private static final int SAMPLE_STATUS_QUOTA_FULL = 6;

	/**
	 * True from a temp-save click until the next commit; it turns off file uploads in
	 * uploadFileIfHas and picks the temp-save branch in handleSubmitResultSuccess.
	 */
	private boolean mIsTempSave = false;

	/**
	 * Read from the launching intent with a default of true; this class only exposes it through
	 * isCanModify.
	 */
	private boolean mIsCanModify = true;

	/**
	 * Set by registerPictureUploadQuestion; while it is null no files are uploaded and picture and
	 * voice replies are not applied.
	 */
	private PictureUploadQuestion mPictureUploadQuestion;

	/**
	 * Returns the intent's modify flag, true when the extra was absent.
	 */
	public boolean isCanModify() {
		return mIsCanModify;
	}

	
	/**
	 * Static so getCurrentProjectCode works without an instance; it keeps the code of the last
	 * session opened with a non-null project and is never cleared.
	 */
	private static String mCurrentProjectCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		// Must run first, because initView shows the project name and the loader reads the
		// project, XML, page id and saved answers that it sets.
		processIntent();

		mLocationReceiveListenerList = new ArrayList<OnReceiveLocationListener>();
		startLocationClient();
		initView();
		// Returns at once; the first page appears later when the handler receives the success
		// message.
		loadPaper();

		mBeginTime = SystemInfo.todayNow();

		// Seeds the time log with the page the session opens on, which is not 0 when a saved
		// sample is resumed.
		mTimeStr.append(mCurrentPageId);
		mTimeStr.append("^");
		mTimeStr.append(SystemInfo.todayNow());
		mTimeStr.append(";");
	}

	/**
	 * Options are applied only when the client is not already running; the listener registered
	 * here unregisters itself and stops the client on the first non-null fix.
	 */
	public void startLocationClient() {
		mLocationClient = new LocationClient(this);
		if (!mLocationClient.isStarted()) {
			setLocationOption();
			mLocationClient.start();
		}
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
	}

	/**
	 * A null project leaves the previous static code in place.
	 */
	private void setCurrentProjectCode(ProjectInfo projectInfo){
		if(projectInfo != null){
			mCurrentProjectCode = projectInfo.getPr_Code();
		}
	}
	
	public static String getCurrentProjectCode(){
		return mCurrentProjectCode;
	}
	
	/**
	 * Builds the launch intent; its four extra keys must match the ones processIntent reads.
	 */
	public static Intent generateIntent(Context ctx, ProjectInfo projectInfo, SampleInfo sampleInfo,
			String strXmlPager, boolean isCanModify) {
		Intent intent = new Intent(ctx, QuestionActivity.class);
		intent.putExtra("intent_extra_name_project_info", projectInfo);
		intent.putExtra("intent_extra_name_sample_info", sampleInfo);
		intent.putExtra("intent_extra_name_xml_pager", strXmlPager);
		intent.putExtra("intent_extra_is_can_modify", isCanModify);
		return intent;
	}

	/**
	 * Implemented by callers added through addOnLocationReceiveListener; called once per fix, from
	 * the location callback.
	 */
	public interface OnReceiveLocationListener {
		void onLocationReceived();
	}

	/**
	 * 定位回调监听
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				mLatitude = location.getLatitude();
				mLongitude = location.getLongitude();
				String address = location.getAddrStr();
				// Joined with ';', for example "39.9;116.4"; sLocation in submitResult uses ','
				// instead.
				mLocation = mLatitude + ";" + mLongitude;
				mAddress = address;
				notifyLocationReceived();
				LogTracer.printLogLevelDebug("MyLocationListener", ":" + mLatitude + "-" + mLongitude + "-" + location.getTime() + "-"
						+ address);
				if (mLocationClient != null) {
					mLocationClient.unRegisterLocationListener(mMyLocationListener);
					mLocationClient.stop();
					mLocationClient = null;
				}
			}
		}
	}

	private void processIntent() {
		Intent intent = getIntent();
		mProjectInfo = intent.getParcelableExtra("intent_extra_name_project_info");
		mStrXmlPager = intent.getStringExtra("intent_extra_name_xml_pager");
		mSampleInfo = intent.getParcelableExtra("intent_extra_name_sample_info");
		// Missing extra means the answers can be modified.
		mIsCanModify = intent.getBooleanExtra("intent_extra_is_can_modify", true);
		// Runs before parseSampleInfo, so the static project code is already set while the sample
		// is read.
		setCurrentProjectCode(mProjectInfo);
		parseSampleInfo(mSampleInfo);
	}

	/**
	 * 解析SampleInfo esultFields;//问题编号","号间隔 resultValues;//问题选项
	 */
	private void parseSampleInfo(SampleInfo sampleInfo) {
		if (sampleInfo != null) {
			String sampleCode = sampleInfo.getSampleCode();
			// Empty or non-numeric codes and page ids become 0 through getSampleInfoCode instead
			// of failing.
			mSampleCode = getSampleInfoCode(sampleCode);
			String currentPageId = sampleInfo.getCurrentPageId();
			mCurrentPageId = getSampleInfoCode(currentPageId);
			Result result = new Result();
			result.ResultFields = sampleInfo.getResultFields();
			result.ResultValues = sampleInfo.getResultValues();
			// The loader passes this map to setQuestionValue to prefill the saved answers.
			mResults = result.getResultDictionary();
		} else {
			// Without a sample the session opens on page 0 and sends "0" as its sample code until
			// the server returns one.
			mCurrentPageId = 0;
			mSampleCode = 0;
		}
	}

	/**
	 * Parses a decimal string and falls back to 0: "3" gives 3, while null, "" or "3a" give 0, and
	 * the parse error is logged.
	 */
	private int getSampleInfoCode(String code) {
		int result = 0;
		if (!TextUtils.isEmpty(code)) {
			try {
				result = Integer.parseInt(code);
			} catch (Exception e) {
				LogTracer.printException(e);
			}
		}
		return result;
	}

	/**
	 * Shows the wait layer, which stays up until the load handler reports success or failure.
	 */
	private void initView() {
		initTempSaveButton();
		initBackButton();
		initControlButton();
		mLayoutQuestionList = (LinearLayout) findViewById(R.id.linearLayout_question_list);
		TextView title = (TextView) findViewById(R.id.text_view_title_bar);
		title.setText(R.string.title_activity_question);
		mProjectTitle = (TextView) findViewById(R.id.textView_project_title);
		if (mProjectInfo != null) {
			mProjectTitle.setText(mProjectInfo.getPr_Name());
		}
		mWaitLayer = (LinearLayout) findViewById(R.id.layout_waiting);
		mWaitContent = (TextView) findViewById(R.id.textView_wait_content);
		mWaitContent.setText(R.string.dialog_progress_download_paper_wait_please);
		mWaitLayer.setVisibility(View.VISIBLE);

		mProgressBarAnswer = (ProgressBar) findViewById(R.id.progressBar_answer_progress);
	}

	private void initControlButton() {
		mViewPrevious = findViewById(R.id.layout_previous);
		mViewPrevious.setOnClickListener(this);
		mViewNext = findViewById(R.id.layout_next);
		mViewNext.setOnClickListener(this);
		mViewCommit = findViewById(R.id.layout_commit);
		mViewCommit.setOnClickListener(this);
	}

	private void initBackButton() {
		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
	}

	private void initTempSaveButton() {
		TextView saveTextView = (TextView) findViewById(R.id.textView_complete);

		// The temp-save button is shown only to logged-in users.
		if (DaTiBaApplication.getUserInfo().isLogin()) {
			saveTextView.setVisibility(View.VISIBLE);
		} else {
			saveTextView.setVisibility(View.GONE);
		}
		saveTextView.setText(R.string.temp_save);
		saveTextView.setOnClickListener(this);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates it, here the main
	 * thread, so UI work in handleMessage is safe to do there.
	 */
	private void loadPaper() {
		mMainHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					// arg1 1 only changes the wait text; 2 draws the current page and hides the
					// layer; -1 toasts the message in obj and closes the activity.
					if (msg.arg1 == 1) {
						mWaitContent.setText(R.string.dialog_progress_loading_wait_please);
					} else if (msg.arg1 == MAIN_HANDLER_LOAD_PAGER_SUCCESS) {
						showCurrentPage();
						// 显示第一页后,隐藏进度条
						mWaitLayer.setVisibility(View.INVISIBLE);
					} else if (msg.arg1 == -1) {
						SystemInfo.Toast(QuestionActivity.this, msg.obj.toString());
						mWaitLayer.setVisibility(View.INVISIBLE);
						finish();
					}
				} catch (Exception e) {
					LogTracer.printException(e);
				}
			}
		};
		Thread t = new Thread(mRunnable);
		t.start();
	}

	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			Message toMain = mMainHandler.obtainMessage();
			try {
				mPaper = new Paper();
				mPaper.load(mProjectInfo.getPr_Code(), mStrXmlPager, QuestionActivity.this);

				// A resumed page id equal to the page count is stepped back to the last page; with
				// 5 pages a saved page 5 becomes 4.
				if (mCurrentPageId == mPaper.questionPages.size()) {
					mCurrentPageId--;
				}
				if (mResults != null) {
					mPaper.setQuestionValue(mResults, mCurrentPageId);
				}
				// Set before the message is sent, so the handler sees the page count when it
				// draws.
				mPageCount = mPaper.questionPages.size();
				toMain.arg1 = MAIN_HANDLER_LOAD_PAGER_SUCCESS;
				mMainHandler.sendMessage(toMain);
			} catch (Exception ex) {
				toMain.arg1 = -1;
				toMain.obj = getString(R.string.load_paper_failed);
				mMainHandler.sendMessage(toMain);
				LogTracer.printException(ex);
			}

		}
	};

	/**
	 * 调整按钮显示和进度
	 */
	private void setProgress() {
		showAllButtons();

		// A one-page paper shows only Commit. With 3 pages: page 0 shows Next, page 1 shows
		// Previous and Next, page 2 shows Previous and Commit.
		if (mPageCount == 1) {
			mViewPrevious.setVisibility(View.GONE);
			mViewNext.setVisibility(View.GONE);
		} else {
			if (mCurrentPageId == 0) {
				mViewPrevious.setVisibility(View.GONE);
				mViewCommit.setVisibility(View.GONE);
			} else if (mCurrentPageId == mPageCount - 1) {
				mViewNext.setVisibility(View.GONE);
			} else {
				mViewCommit.setVisibility(View.GONE);
			}
		}
		// The project title appears only on the first page.
		if (mCurrentPageId == 0) {
			mProjectTitle.setVisibility(View.VISIBLE);
		} else {
			mProjectTitle.setVisibility(View.GONE);
		}
	}

	private void showAllButtons() {
		mViewPrevious.setVisibility(View.VISIBLE);
		mViewNext.setVisibility(View.VISIBLE);
		mViewCommit.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示当前页
	 */
	private void showCurrentPage() {
		try {
			// Paper builds the question views for the current page; null entries are skipped
			// below.
			LinearLayout[] questions = mPaper.showPage(this, mCurrentPageId);
			// Only a page id of -1 skips the progress update; progress is the share of pages
			// before the current one, so page 2 of 5 gives (2 / 5) * 100 = 40.
			if ((mCurrentPageId + 1) != 0) {
				int progress = (int) (((float) mCurrentPageId / (float) mPageCount) * 100);
				mProgressBarAnswer.setProgress(progress);
			}
			// Old questions are removed first so pages never stack.
			mLayoutQuestionList.removeAllViews();
			for (LinearLayout linearLayout : questions) {
				if (linearLayout != null) {
					mLayoutQuestionList.addView(linearLayout);
				}
			}
			// Button visibility depends on the page id just drawn.
			setProgress();
		} catch (Exception ex) {
			LogTracer.printException(ex);
		}
	}

	/**
	 * Maps the jump result: "JumpEndD" gives 5, "QuotaFull" 6 and "Interrupt" 3; anything else,
	 * including "JumpEnd" or an empty result, gives 2.
	 */
	private int getSampleState() {
		int intSampleState = SAMPLE_STATUS_READ;
		String jumpResult = mPaper.getJumpResult();
		if ("JumpEndD".equals(jumpResult)) {
			intSampleState = SAMPLE_STATUS_DISCRIMINATE;
		} else if ("QuotaFull".equals(jumpResult)) {
			intSampleState = SAMPLE_STATUS_QUOTA_FULL;
		} else if ("Interrupt".equals(jumpResult)) {
			intSampleState = SAMPLE_STATUS_INTERRUPT;
		}
		return intSampleState;
	}

	/**
	 * 提交结果
	 */
	private void saveResult() {
		// When files are attached, only the upload starts here. The text result is sent later from
		// UploadListener once the upload reports success.
		if (!uploadFileIfHas()) {
			submitResult();
		}
	}

	private void submitResult() {
		// Runs the jump script for the current page when none has run since the last reset, so the
		// sample state reflects the final page.
		if (TextUtils.isEmpty(mPaper.getJumpResult())) {
			mPaper.execJumpScript(this, mCurrentPageId);
		}
		String endTime = SystemInfo.todayNow();
		int intSampleState = getSampleState();
		// getInsertResultSql supplies two strings, field names at index 0 and values at index 1.
		String[] resultFieldValue = mPaper.getInsertResultSql();
		String prCode = mProjectInfo.getPr_Code();
		String isTag = "True";
		String sCode = String.valueOf(mSampleCode);
		String ipAddress = "";
		String beginTime = mBeginTime;
		String resultField = resultFieldValue[0];
		String resultValue = "";
		try {
			// Values get a leading comma and are URL-encoded as UTF-8, so "1,2" becomes ",1,2" and
			// then "%2C1%2C2"; if encoding throws, an empty value is sent.
			resultValue = URLEncoder.encode(("," + resultFieldValue[1]), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String sampleId = "0";
		String sLocation = String.valueOf(mLatitude) + "," + String.valueOf(mLongitude);
		String eLocation = mAddress;
		String perPageTime = mTimeStr.toString();
		String interruptPageId;
		// Only read and interrupt states carry the furthest page reached; screened-out and
		// quota-full samples send "-1".
		if (intSampleState == SAMPLE_STATUS_INTERRUPT || intSampleState == SAMPLE_STATUS_READ) {
			interruptPageId = String.valueOf(mSubmitCurrentPager);
		} else {
			interruptPageId = "-1";
		}

		String userId = DaTiBaApplication.getUserInfo().getUserId();
		// Without a user id the device IMEI from CommonUtils is sent instead.
		if (TextUtils.isEmpty(userId)) {
			userId = CommonUtils.getImei(this);
		}
		// Does nothing while an earlier submit is still running.
		startSubmitResultTask(prCode, isTag, sCode, String.valueOf(intSampleState), ipAddress, beginTime, endTime,
				resultField, resultValue, sampleId, sLocation, eLocation, perPageTime, userId, interruptPageId);
	}

	/**
	 * 有图片上传时,先上传图片,图片上传成功后,上传文本信息
	 *
	 * @return 是否需要上传文件(有要上传的文件)
	 */
	private boolean uploadFileIfHas() {
		boolean result = false;
		// A temporary save never uploads files, and nothing is uploaded without a registered
		// picture question.
		if (mPictureUploadQuestion != null && !mIsTempSave) {
			// Question types above 1002 upload the file paths of their recordings; the rest upload
			// their selected image paths. In both cases an empty list starts no upload and returns
			// false.
			if (mPictureUploadQuestion.getQuestionType() > 1002) {
				ArrayList<Recorder> recordList = mPictureUploadQuestion.getRecordList();
				if (recordList != null && recordList.size() > 0) {
					List<String> list = new ArrayList<String>();
					for (Recorder recorder : recordList) {
						list.add(recorder.getFilePath());
					}
					uploadPicture(list);
					result = true;
				}
			} else {
				List<String> imageList = mPictureUploadQuestion.getSelectedImageList();
				LogTracer.printLogLevelDebug(TAG, "图片题暂存的问题的数据==" + imageList.toString());
				if (imageList.size() > 0) {
					uploadPicture(imageList);
					result = true;
				}
			}
		}
		return result;
	}

	public void moveToNext() {
		try {
			int mCurrentPageId = this.mCurrentPageId; // 备份当前页
			// Reads and checks the page's answers; false leaves the page unchanged.
			boolean isNext = mPaper.getPageValue(this, this.mCurrentPageId, true);
			if (isNext) {
				// 记录目前为止，最大完成的page
				if (this.mCurrentPageId >= mSubmitCurrentPager) {
					mSubmitCurrentPager = this.mCurrentPageId + 1;
				}
				// On the last page Next only shows a toast; Commit is the way out.
				if (this.mCurrentPageId != mPageCount - 1) {

					// The jump result is cleared and currentpid set to this page before the script
					// runs, so any redirect or end result comes from this page only.
					mPaper.setJumpResult("");
					mPaper.currentpid = this.mCurrentPageId;
					// 执行跳转脚本
					mPaper.execJumpScript(this, this.mCurrentPageId);
					// A "Message" result shows the script's text and stays on the page.
					if ("Message".equals(mPaper.getJumpResult())) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(this);
						dialog.setTitle(R.string.dialog_tips);
						dialog.setMessage(mPaper.MessageInfo);
						dialog.setNegativeButton(R.string.dialog_button_ok, null);
						dialog.create().show();
					} else {
						// A redirect is followed only when it points forward and inside the paper.
						// On page 1 of 6, a target of 4 moves to 4; a target of 0 or 6 is ignored
						// and the page goes to 2.
						if (mPaper.currentpid != this.mCurrentPageId && mPaper.currentpid >= 0
								&& mPaper.currentpid < mPageCount && mPaper.currentpid >= this.mCurrentPageId) {
							this.mCurrentPageId = mPaper.currentpid;
						} else {
							this.mCurrentPageId++;
						}
						// Screen-out and quota-full ask whether to end the survey, "JumpEnd" asks
						// to commit, and any other result draws the new page. The page id has
						// already moved by this point.
						if ("JumpEndD".equals(mPaper.getJumpResult()) || "QuotaFull".equals(mPaper.getJumpResult())) {
							handleJumpEndD();
						} else {
							if ("JumpEnd".equals(mPaper.getJumpResult())) {
								handleJumpEnd();
							} else {
								continueTo();
							}
						}
					}
				} else {
					SystemInfo.Toast(this, R.string.dialog_confirm_last_page);
				}
			}
		} catch (Exception ex) {
			LogTracer.printException(ex);
		}
	}

	/**
	 * Confirms committing after a "JumpEnd" result. Cancel only steps mCurrentPageId back by one,
	 * undoing the move made in moveToNext, and draws nothing.
	 */
	private void handleJumpEnd() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setCancelable(false);
		dialog.setTitle(R.string.dialog_tips);
		dialog.setMessage(getString(R.string.dialog_confirm_commit));
		dialog.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				isEnd = true;
				saveResult();
			}
		});
		dialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCurrentPageId--;

			}
		});
		dialog.create().show();
	}

	/**
	 * 跳转结束逻辑
	 */
	private void handleJumpEndD() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setCancelable(false);
		dialog.setTitle(R.string.dialog_tips);
		dialog.setMessage(getString(R.string.dialog_confirm_jump));
		dialog.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				isEnd = true;
				saveResult();
			}
		});
		dialog.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCurrentPageId--;
				continueTo();
			}
		});
		dialog.create().show();
	}

	/**
	 * Marks the current page visible before drawing it; the page id must be within questionPages.
	 */
	public void continueTo() {
		mPaper.questionPages.get(mCurrentPageId).setVisible(true);
		showCurrentPage();
	}

	public void moveToPre() {
		try {
			// Does nothing on the first page. Otherwise it steps back one and lets Paper's
			// getPrevPageIndex pick the index actually shown.
			if (mCurrentPageId != 0) {
				mCurrentPageId -= 1;
				mCurrentPageId = mPaper.getPrevPageIndex(mCurrentPageId);
				showCurrentPage();
			}
		} catch (Exception e) {
			LogTracer.printException(e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 退出问卷
			exitSurvey();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Leaving through this dialog closes the activity without saving any answers.
	 */
	private void exitSurvey() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialog_confirm_quit_survey));
		builder.setTitle(R.string.dialog_tips);
		builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton(R.string.dialog_button_cancel, null);
		builder.create().show();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_LOGIN:
			// 如果登录成功，进行提交
			if (resultCode == RESULT_OK) {
				saveResult();
			}
			break;
		case REQUEST_CODE_ONE_KEY_TEST:
			handleOneKeyTestResult(resultCode, data);
			break;
		case REQUEST_CODE_VOICE_RECORD:
			handleReceiveVoiceRecord(resultCode, data);
			break;
		case REQUEST_CODE_VOLTE_TEST:
			handleReceiveVolteTest(resultCode, data);
			break;
		case REQUEST_CODE_ONE_KEY_TEST_WITH_LIVE_VIDEO:
			handleOneKeyTestLiveTestResult(resultCode, data);
			break;
		case RESULT_CODE_REFRESH_GRID_VIEW:
			handleRefreshGridView(resultCode, data);
			break;
		case RESULT_CODE_TAG_IMAGE:
			handleReceiveTagImageResult(data);
			break;
		default:
			break;
		}
	}

	/**
	 * After the check passes, the test bean gets the user's phone and app version and is queued
	 * until a final submit succeeds. The test text plus the registered phone is written into the
	 * open question, then commit runs, skipping the confirm dialog when IS_DEBUG is false.
	 */
	private void handleOneKeyTestResult(int resultCode, Intent data) {
		if (checkOneKeyTestResult(resultCode, data)) {
			String testResult = data.getStringExtra("test_result");
			StringBuilder result = new StringBuilder(testResult);
			OneKeyTestDataBean bean = data.getParcelableExtra("test_result_json");
			if (bean != null) {
				bean.setPhoneNumber(DaTiBaApplication.getUserInfo().getMobilePhone());
				bean.setDatibaVersion(CommonUtils.getAppVersionName(this));
				mOneKeyTestDataBeanList.add(bean);
			}
			result.append(getString(R.string.label_registered_phone_number));
			result.append(DaTiBaApplication.getUserInfo().getMobilePhone());
			mOpenQuestion.setTestResult(result.toString());
			handleCommitClicked(!DaTiBaApplication.IS_DEBUG);
			LogTracer.printLogLevelDebug(TAG, "onActivityResult, REQUEST_CODE_ONE_KEY_TEST, testResult = " + testResult);
			LogTracer.printLogLevelDebug(TAG, "onActivityResult, REQUEST_CODE_ONE_KEY_TEST, bean = "
					+ (bean != null ? bean.outputJson() : null));
		}
	}

	/**
	 * Same flow as handleOneKeyTestResult, for replies sent with the live-video request code.
	 */
	private void handleOneKeyTestLiveTestResult(int resultCode, Intent data) {
		if (checkOneKeyTestResult(resultCode, data)) {
			String testResult = data.getStringExtra("test_result");
			StringBuilder result = new StringBuilder(testResult);
			OneKeyTestDataBean bean = data.getParcelableExtra("test_result_json");
			if (bean != null) {
				bean.setPhoneNumber(DaTiBaApplication.getUserInfo().getMobilePhone());
				bean.setDatibaVersion(CommonUtils.getAppVersionName(this));
				mOneKeyTestDataBeanList.add(bean);
			}
			result.append(getString(R.string.label_registered_phone_number));
			result.append(DaTiBaApplication.getUserInfo().getMobilePhone());
			mOpenQuestion.setTestResult(result.toString());
			handleCommitClicked(!DaTiBaApplication.IS_DEBUG);
			LogTracer.printLogLevelDebug(TAG, "onActivityResult, REQUEST_CODE_ONE_KEY_TEST_LIVE, testResult = " + testResult);
			LogTracer.printLogLevelDebug(TAG, "onActivityResult, REQUEST_CODE_ONE_KEY_TEST_LIVE, bean = "
					+ (bean != null ? bean.outputJson() : null));
		}
	}

	/**
	 * Checks that the result code is RESULT_OK and that data and the OpenQuestion instance are not null.
	 */
	private boolean checkOneKeyTestResult(int resultCode, Intent data) {
		// Conditions are checked in order and only the first failing one is logged.
		boolean isValid = false;
		if (resultCode != RESULT_OK) {
			LogTracer.printLogLevelDebug(TAG, "checkOneKeyTestResult, resultCode is not RESULT_OK");
		} else if (data == null) {
			LogTracer.printLogLevelDebug(TAG, "checkOneKeyTestResult, data is null!");
		} else if (mOpenQuestion == null) {
			LogTracer.printLogLevelDebug(TAG, "checkOneKeyTestResult, mOpenQuestion is null!");
		} else {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * Only a RESULT_OK reply replaces the picture question's image list, and only when the list
	 * and the question are both present.
	 */
	private void handleRefreshGridView(int resultCode, Intent data){
		if(resultCode == RESULT_OK){
			@SuppressWarnings("unchecked")
			ArrayList<String> tDataList = (ArrayList<String>) data.getSerializableExtra("outputList");
			if(tDataList != null && mPictureUploadQuestion != null){
				mPictureUploadQuestion.setSelectedImageList(tDataList);
			}
		}
	}

	/**
	 * A RESULT_OK reply with data gives the recordings to the picture question's adapter and puts
	 * their joined text into its description.
	 */
	private void handleReceiveVoiceRecord(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (data == null) {
				LogTracer.printLogLevelDebug(TAG, "handleReceiveVoiceRecord: data is null!");
				return;
			}
			ArrayList<Recorder> recordList = data.getParcelableArrayListExtra(INTENT_KEY_VOICE_LIST);
			LogTracer.printLogLevelDebug(TAG, "recordList is " + recordList);
            if(mPictureUploadQuestion != null){
                mPictureUploadQuestion.setVoice2Adapter(recordList);
                mPictureUploadQuestion.setDescription2EditText(combineVoiceText(recordList));
            }

		} else {
			LogTracer.printLogLevelDebug(TAG, "handleReceiveVoiceRecord, result code is wrong!");
		}
	}
	
	/**
	 * Joins each recording's voice text with no separator, so "hi" and "there" give "hithere";
	 * null entries are skipped and a null or empty list gives "".
	 */
	private String combineVoiceText(ArrayList<Recorder> recordList){
		String text = "";
		if(recordList == null || recordList.isEmpty()){
			LogTracer.printLogLevelDebug(TAG, "combineVoiceText, recordList is null!");
			return text;
		}
		StringBuilder result = new StringBuilder();
		for(Recorder voice : recordList){
			if(voice != null){
				result.append(voice.getVoiceText());
			}
		}
		text = result.toString();
		
		return text;
	}
	
	/**
	 * Keeps the first selected image and puts the tagged image after it: [a] becomes [a, new] in
	 * place, and [a, b] becomes a new list [a, new]. The tag text, when present, replaces the
	 * description.
	 */
	private void handleReceiveTagImageResult(Intent data){
		if(data != null){
			String filePath = data.getStringExtra(INTENT_KEY_TAG_IMAGE_BACK_PATH);
			List<String> list = mPictureUploadQuestion.getSelectedImageList();
			if (list.size() == 1) {
				list.add(filePath);
			}else{
				List<String> newList = new ArrayList<String>();
				newList.add(list.get(0));
				newList.add(filePath);
				list = newList;
			}
			LogTracer.printLogLevelDebug(TAG, "onActivityResult, RESULT_CODE_TAG_IMAGE, filePath = " + filePath);
			mPictureUploadQuestion.setSelectedImageList(list);
			List<TagImageInfo> tagList = data.getParcelableArrayListExtra(
					INTENT_KEY_TAG_IMAGE_BACK_LIST);
			StringBuffer tagStr = combineTagResult(tagList);
			if(tagStr == null){
				LogTracer.printLogLevelDebug(TAG, "handleReceiveTagImageResult, TagResult is null!");
			}else{
			    mPictureUploadQuestion.setDescription2EditText(tagStr.toString());
			}
			
		}
	}
	
	

	/**
	 * Each tag becomes "index;type;priority;description。" with the index starting at 1, so two
	 * tags give "1;T;P;D。2;T2;P2;D2。"; a null list returns null.
	 */
	private StringBuffer combineTagResult(List<TagImageInfo> tagList){
		StringBuffer tagStr = null;
		if(tagList != null){
			tagStr = new StringBuffer();
			for (int i = 0; i < tagList.size(); i++) {
			    TagImageInfo tag = tagList.get(i);
			    tagStr.append(i + 1).append(";")
			        .append(tag.getSelectedTypeName()).append(";")
			        .append(tag.getSelectedPriorityName()).append(";")
			        .append(tag.getTagDescription()).append("。");
            }
		}
		return tagStr;
	}
	
	/**
	 * Shows the progress dialog and starts the queue with the paths to send plus the picture
	 * question's mixed path list; results come back through UploadListener.
	 */
	private void uploadPicture(List<String> list) {
        if(mPictureUploadQuestion != null){
            mProgressDialog = DialogManager.showProgressDialog(this,
                    R.string.dialog_progress_uploading_wait_please);
            UploadFileQueue queue = new UploadFileQueue(list, mPictureUploadQuestion.getImagePathMixedList());
            queue.setUploadFileListener(new UploadListener());
            queue.startUpload();
        }
	}

	private class UploadListener implements UploadFileQueue.UploadFileQueueListener {

		@Override
		public void onUploadInProgress(String message) {
			LogTracer.printLogLevelDebug(TAG, "onUploadInProgress = " + message);
			// Progress text from the queue is shown in the upload dialog.
			mProgressDialog.setMessage(message);
		}

		@Override
		public void onUploadFinish(int resultCode, String resultMsg) {
			LogTracer.printLogLevelDebug(TAG, "onUploadFinish, resultCode = " + resultCode);
			LogTracer.printLogLevelDebug(TAG, "onUploadFinish, resultMsg = " + resultMsg);
			// Only success goes on to submit the answers and only failure offers a retry. Any other code
			// leaves the progress dialog showing.
			switch (resultCode) {
			// Success dismisses the upload dialog and sends the text answers, which opens the
			// submit dialog.
			case UploadFileQueue.UPLOAD_FILE_SUCCESS:
				dismissDialog();
				submitResult();
				break;
			case UploadFileQueue.UPLOAD_FILE_FAILED:
				dismissDialog();
				showNeedReuploadFileDialog();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shown by UploadListener when the queue reports a failed upload; cancel dismisses it.
	 */
	private void showNeedReuploadFileDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("部分文件提交失败，要重试吗？");
		builder.setTitle(R.string.dialog_tips);
		builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Enables GPS and refreshes every UPDATE_TIME milliseconds until the first fix stops the
	 * client.
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		option.setPriority(2);
		option.setProdName("LocationDemo");
		option.setScanSpan(UPDATE_TIME);
		mLocationClient.setLocOption(option);
	}

	public String getLocationAddress() {
		return mAddress;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/**
	 * Joins the address and the "lat;lng" text, for example "addr;39.9;116.4"; before a fix both
	 * parts are null, giving "null;null".
	 */
	public String getLocationAddressWithLocation() {
		return mAddress + ";"+ mLocation;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		if (OpenQuestion.mOTSHelper != null) {
			OpenQuestion.mOTSHelper.close();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			exitSurvey();
			break;
		case R.id.layout_commit:
			handleCommitClicked(false);
			break;
		case R.id.layout_next:
			// Time entries are added before and after moving, so the log gets both the page left
			// and the page reached.
			addTimeInformation();
			moveToNext();
			addTimeInformation();
			break;
		case R.id.layout_previous:
			// Going back lowers the furthest-page mark when it is at or below the current page: on
			// page 3 with a mark of 3 it becomes 2.
			if (mCurrentPageId >= mSubmitCurrentPager) {
				mSubmitCurrentPager = mCurrentPageId - 1;
			}
			addTimeInformation();
			moveToPre();
			addTimeInformation();
			break;
		case R.id.textView_complete:
			// The temp-save flag is set even when the page check below fails, and stays set until
			// the next commit click.
			mIsTempSave = true;
			// The third argument of getPageValue is false here, unlike Next and Commit, which pass
			// true.
			if (mPaper == null || !mPaper.getPageValue(this, mCurrentPageId, false)) {
				break;
			}
			addTimeInformation();
			showTempSaveDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Acts only on the last page. It clears the temp-save flag and jump result, checks the
	 * answers, logs the time, then asks guests to log in, commits at once for test replies, or
	 * asks for confirmation.
	 */
	private void handleCommitClicked(boolean isFromOneKeyTest) {
		mIsTempSave = false;
		mPaper.setJumpResult("");
		if (mCurrentPageId == mPageCount - 1) {
			boolean isNext = mPaper.getPageValue(this, mCurrentPageId, true);
			if (isNext) {
				if (mPaper != null) {
					addTimeInformation();
					if (DaTiBaApplication.getUserInfo().isLogin()) {
						if (isFromOneKeyTest) {
							commitQuestionnaire();
						} else {
							showCommitResultDialog();
						}
					} else {
						showNeedRegisterDialog();
					}
				}
			}
		}
	}

	private void showTempSaveDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialog_confirm_save_temp));
		builder.setTitle(R.string.dialog_tips);
		builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// "Interrupt" makes getSampleState send 3, and because mIsTempSave is true,
				// saveResult skips the file upload.
				mPaper.setJumpResult("Interrupt");
				try {
					isEnd = false;
					saveResult();
					// The temp-save flag and event are recorded as soon as the submit starts, not
					// when it succeeds.
					AppSettingManager.saveIsHaveTempSave(QuestionActivity.this, true);
					MATrackHelper.onEvent(QuestionActivity.this, "temp_save_click_time");
				} catch (Exception e) {
					LogTracer.printException(e);
				}
			}
		});
		builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showCommitResultDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_tips);
		builder.setMessage(R.string.dialog_confirm_commit);
		builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				commitQuestionnaire();
			}
		});
		builder.setNegativeButton(R.string.dialog_button_cancel, null);
		builder.create().show();
	}

	/**
	 * Starts the submit and records the commit flag and event right away; success is handled in
	 * handleSubmitResultSuccess.
	 */
	private void commitQuestionnaire() {
		saveResult();
		AppSettingManager.saveIsHaveCommitQuestion(this, true);
		MATrackHelper.onEvent(this, "submit_answer_success");
	}

	/**
	 * Log in reopens the submit through REQUEST_CODE_LOGIN; cancel submits as a guest, and
	 * submitResult then sends the IMEI as the user id.
	 */
	private void showNeedRegisterDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_tips);
		builder.setMessage(R.string.dialog_tips_guest);
		builder.setPositiveButton(R.string.dialog_button_go_login, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(QuestionActivity.this, LoginActivity.class);
				startActivityForResult(intent, REQUEST_CODE_LOGIN);
			}
		});
		builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveResult();
				MATrackHelper.onEvent(QuestionActivity.this, "submit_answer_success");
			}
		});
		builder.create().show();

	}

	/**
	 * Stores the selected image paths as a JSON array such as ["a.jpg","b.jpg"] under the sample
	 * code; a missing question or empty list stores nothing.
	 */
	private void savePicturePath(int sampleCode) {
		if (mPictureUploadQuestion != null) {
			List<String> pathList = mPictureUploadQuestion.getSelectedImageList();
			if (pathList != null && !pathList.isEmpty()) {
				JSONArray array = new JSONArray(pathList);
				TempSavePicturePathDAO.savePicturePaths(this, String.valueOf(sampleCode), array.toString());
			}
		}
	}

	@Override
	public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
		switch (taskType) {
		case DTBTaskType.SUBMIT_RESULT_TASK: {
			LogTracer.printLogLevelDebug(TAG, "submit result task : onDTBEngineSucceed!");
			// Clearing the task id lets a later submit start.
			mSubmitResultTaskId = -1;
			handleSubmitResultSuccess(extraData);
			MATrackHelper.onSubmitResultEnd(this);
			BaiduDataStatisticsHelper.getInstance(this).onSubmitResultEnd(this);
			dismissDialog();
			break;
		}
		case DTBTaskType.SUBMIT_MONITER_RESULT_TASK:
			LogTracer.printLogLevelDebug(TAG, "submit moniter result task : onDTBEngineSucceed!");
			break;
		case DTBTaskType.SUBMIT_PHONE_LOG_TASK:
			LogTracer.printLogLevelDebug(TAG, "submit phone log task : onDTBEngineSucceed!");
			break;
		default:
			LogTracer.printLogLevelDebug(TAG, "onDTBEngineSucceed");
			break;
		}
	}

	/**
	 * An Integer extra is the sample code and replaces mSampleCode, so the log, monitor,
	 * picture-path and test-data steps all use it; any other extra counts as a failure.
	 */
	private void handleSubmitResultSuccess(Object extraData) {
		if (extraData instanceof Integer) {
			mSampleCode = (Integer) extraData;

			startSubmitPhoneLogTask();
			startSubmitMonitorResultTask();

			// A temporary save keeps the activity open and stores image paths for later; a final
			// submit broadcasts, uploads queued test data, returns RESULT_OK, finishes and deletes
			// stored image paths.
			if (mIsTempSave) {
				SystemInfo.Toast(this, R.string.toast_temp_save_result_success);
				savePicturePath(mSampleCode);
				// 发送临时保存成功的广播
				Intent intent = new Intent();
				intent.setAction("intent_action_temp_save_success");
				sendBroadcast(intent);
			} else {
				SystemInfo.Toast(this, R.string.toast_submit_result_success);
				Intent intent = new Intent();
				intent.setAction("intent_action_submit_result_success");
				sendBroadcast(intent);
				if(!mOneKeyTestDataBeanList.isEmpty()){
					uploadOneKeyTestJson();
				}
				if(!mVoLteTestDataBeanList.isEmpty()){
					uploadVolteTestJson();
				}
				setResult(RESULT_OK);
				finish();

				MATrackHelper.onEventSubmitResultSuccess(this, mProjectInfo.getPr_Name());
				BaiduDataStatisticsHelper.getInstance(this).onEventSubmitResultSuccess(this, mProjectInfo.getPr_Name());

				TempSavePicturePathDAO.deletePicturePaths(this, String.valueOf(mSampleCode));
			}
		} else {
			if (mIsTempSave) {
				SystemInfo.Toast(this, R.string.toast_temp_save_result_failed);
			} else {
				SystemInfo.Toast(this, R.string.toast_commit_failed);
				MATrackHelper.onEventSubmitResultFailed(this, mProjectInfo.getPr_Name());
				BaiduDataStatisticsHelper.getInstance(this).onEventSubmitResultFailed(this, mProjectInfo.getPr_Name());
			}
		}
	}

	@Override
	public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
		switch (taskType) {
		case DTBTaskType.SUBMIT_MONITER_RESULT_TASK:
			LogTracer.printLogLevelDebug(TAG, "submit monitor result task : onDTBEngineError!");
			break;
		case DTBTaskType.SUBMIT_PHONE_LOG_TASK:
			LogTracer.printLogLevelDebug(TAG, "submit phone log task : onDTBEngineError!");
			break;
		case DTBTaskType.SUBMIT_RESULT_TASK: {
			LogTracer.printLogLevelDebug(TAG, "submit result task : onDTBEngineError!");
			mSubmitResultTaskId = -1;
			if (TextUtils.isEmpty(errorMsg)) {
				if (3 == errorCode) {
					SystemInfo.Toast(this, R.string.network_connect_failed);
				} else {
					SystemInfo.Toast(this, R.string.toast_commit_failed);
				}
			} else {
				SystemInfo.Toast(QuestionActivity.this, errorMsg);
			}
			MATrackHelper.onEventSubmitResultFailed(this, mProjectInfo.getPr_Name());
			BaiduDataStatisticsHelper.getInstance(this).onEventSubmitResultFailed(this, mProjectInfo.getPr_Name());
			dismissDialog();
			break;
		}
		default:
			LogTracer.printLogLevelDebug(TAG, "onDTBEngineError");
			break;
		}
	}

	@Override
	public void onDTBEngineInProgress(int taskType, Object extraData) {

	}
	/**
	 * -1 means no submit is running; startSubmitResultTask starts a new one only in that state.
	 */
	private int mSubmitResultTaskId = -1;

	/**
	 * The task id returned by the engine blocks repeated submits until success or error sets it
	 * back to -1.
	 */
	private void startSubmitResultTask(String prCode, String isTag, String sCode, String sampleState, String ipAddress,
			String beginTime, String endTime, String resultField, String resultValue, String sampleId, String sLocation,
			String eLocation, String perPageTime, String userId, String interruptPageId) {
		if(mSubmitResultTaskId == -1){
			mSubmitResultTaskId = DTBTaskEngine.getInstance().doSubmitResultTask(prCode, isTag, sCode, sampleState, ipAddress, beginTime,
				endTime, resultField, resultValue, sampleId, sLocation, eLocation, perPageTime, userId, interruptPageId,
				this);
			LogTracer.printLogLevelDebug(TAG, "SubmitResultTask start!!");
			mProgressDialog = DialogManager.showProgressDialog(this, R.string.dialog_progress_uploading_wait_please);

			MATrackHelper.onEventSubmitResultReuqestTime(this);
			BaiduDataStatisticsHelper.getInstance(this).onEventSubmitResultRequestTime(this);

			MATrackHelper.onSubmitResultStart(this);
			BaiduDataStatisticsHelper.getInstance(this).onSubmitResultStart(this);
		}
	}

	private void startSubmitPhoneLogTask() {
		// Any failure here, such as getPackageInfo throwing, is only logged and does not affect
		// the submitted result.
		try {
			String model = Build.MODEL;
			String release = Build.VERSION.RELEASE;
			String imei = CommonUtils.getImei(this);
			PackageManager manager = getPackageManager();
			PackageInfo packageInfo = manager.getPackageInfo(DaTiBaApplication.getInstance().getPackageName(), 0);

			String userType = DaTiBaApplication.getUserInfo().getUserType();
			DTBTaskEngine.getInstance().doSubmitPhoneLogTask(String.valueOf(packageInfo.versionCode), release, imei, model,
					String.valueOf(mSampleCode), mLocation, "", "", userType, this);
			LogTracer.printLogLevelDebug(TAG, "SubmitPhoneLogTask start!!");
		} catch (Exception ex) {
			LogTracer.printException(ex);
		}
	}

	/**
	 * Sends the sample code with the location text and address, which are null when no fix has
	 * arrived.
	 */
	private void startSubmitMonitorResultTask() {
		String userType = DaTiBaApplication.getUserInfo().getUserType();
		DTBTaskEngine.getInstance().doSubmitMoniterResultTask(String.valueOf(mSampleCode), mLocation, mAddress, userType,
				this);
	}

	/**
	 * Closes the most recently shown progress dialog, if any.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Called from the location callback; every registered listener is told once per fix.
	 */
	private void notifyLocationReceived() {
		if (mLocationReceiveListenerList != null) {
			for (OnReceiveLocationListener listener : mLocationReceiveListenerList) {
				listener.onLocationReceived();
			}
		} else {
			LogTracer.printLogLevelDebug(TAG, "mLocationReceiveListenerList is null!");
		}
	}

	/**
	 * Creates the list if needed and ignores a listener that is already registered.
	 */
	public void addOnLocationReceiveListener(OnReceiveLocationListener listener) {
		if (mLocationReceiveListenerList == null) {
			mLocationReceiveListenerList = new ArrayList<QuestionActivity.OnReceiveLocationListener>();
		}
		if (mLocationReceiveListenerList.contains(listener)) {
			LogTracer.printLogLevelDebug(TAG, "the listener has already in list!");
		} else {
			mLocationReceiveListenerList.add(listener);
		}
	}

	/**
	 * Removes the listener when present; an unknown listener is ignored.
	 */
	public void removeOnLocationReceiveListener(OnReceiveLocationListener listener) {
		if (mLocationReceiveListenerList == null) {
			mLocationReceiveListenerList = new ArrayList<QuestionActivity.OnReceiveLocationListener>();
		}
		if (mLocationReceiveListenerList.contains(listener)) {
			mLocationReceiveListenerList.remove(listener);
		}
	}

	/**
	 * Called by the picture question so submit, upload and the picture, voice and tag replies can
	 * reach it; a later call replaces the earlier one.
	 */
	public void registerPictureUploadQuestion(PictureUploadQuestion pictureUploadQuestion) {
		mPictureUploadQuestion = pictureUploadQuestion;
	}
	
	public void registerOpenQuestion(OpenQuestion openQuestion){
		mOpenQuestion = openQuestion;
	}
	/**
	 * Returns 0 for a new sample until a successful submit stores the server's code.
	 */
	public int getSampleCode(){
		return mSampleCode;
	}
	
	/**
	 * Builds the tag-image reply with the two private keys that handleReceiveTagImageResult reads.
	 */
	public static Intent generateTagImageCallBackIntent(String filePath, ArrayList<TagImageInfo> list){
		Intent intent = new Intent();
		intent.putExtra(INTENT_KEY_TAG_IMAGE_BACK_PATH, filePath);
		intent.putParcelableArrayListExtra(INTENT_KEY_TAG_IMAGE_BACK_LIST, list);
		return intent;
	}

	/**
	 * Appends one "pageId^time;" entry for the current page.
	 */
	private void addTimeInformation() {
		mTimeStr.append(mCurrentPageId);
		mTimeStr.append("^");
		mTimeStr.append(SystemInfo.todayNow());
		mTimeStr.append(";");
	}


	/**
	 * Beans collected from one-key test replies, uploaded only after a final submit succeeds.
	 */
	private List<OneKeyTestDataBean> mOneKeyTestDataBeanList = new ArrayList<OneKeyTestDataBean>();
	/**
	 * 上传一键测试的数据
	 */
	private void uploadOneKeyTestJson() {
		try {
			DTBTaskEngine.getInstance().doUploadOneKeyTestDataTask(mOneKeyTestDataBeanList, String.valueOf(mSampleCode),
					getCurrentProjectCode(), new DTBEngineListener() {
						@Override
						public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
							LogTracer.printLogLevelDebug(TAG, "doUploadOneKeyTestDataTask, onDTBEngineSucceed!");
							LogTracer.printLogLevelDebug(TAG, "extraData = " + extraData);
						}

						@Override
						public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
							LogTracer.printLogLevelDebug(TAG, "doUploadOneKeyTestDataTask, onDTBEngineError!");
							LogTracer.printLogLevelDebug(TAG, "errorMsg = " + errorMsg);
						}

						@Override
						public void onDTBEngineInProgress(int taskType, Object extraData) {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Beans from VoLTE test replies, uploaded with the one-key data after a final submit succeeds.
	 */
	private List<VoLteTestDataBean> mVoLteTestDataBeanList = new ArrayList<VoLteTestDataBean>();
	public static final int REQUEST_CODE_VOLTE_TEST = 5465;
	public static final String INTENT_KEY_VOLTE_TEST ="intent_key_volte_test";
	public static final String INTENT_KEY_VOLTE_TEST_PARSED_JSON ="intent_key_volte_test_parsed_json";
	/**
	 * 上传VoLTE上传的json数据
	 */
	private void uploadVolteTestJson() {
		try {
			DTBTaskEngine.getInstance().doUploadVolteTestDataTask(mVoLteTestDataBeanList, String.valueOf(mSampleCode),
					getCurrentProjectCode(), new DTBEngineListener() {
						@Override
						public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
							LogTracer.printLogLevelDebug(TAG, "doUploadVolteTestDataTask, onDTBEngineSucceed!");
							LogTracer.printLogLevelDebug(TAG, "extraData = " + extraData);
						}

						@Override
						public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
							LogTracer.printLogLevelDebug(TAG, "doUploadVolteTestDataTask, onDTBEngineError!");
							LogTracer.printLogLevelDebug(TAG, "errorMsg = " + errorMsg);
						}

						@Override
						public void onDTBEngineInProgress(int taskType, Object extraData) {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same checks as the one-key test, but writes the test text into the open question
	 * without appending the phone number before committing.
	 */
	private void handleReceiveVolteTest(int resultCode, Intent data) {
		if (checkOneKeyTestResult(resultCode, data)) {
			String testResult = data.getStringExtra(QuestionActivity.INTENT_KEY_VOLTE_TEST);
			VoLteTestDataBean bean = data.getParcelableExtra(QuestionActivity.INTENT_KEY_VOLTE_TEST_PARSED_JSON);
			if (bean != null) {
				bean.setPhoneNumber(DaTiBaApplication.getUserInfo().getMobilePhone());
				bean.setDatibaVersion(CommonUtils.getAppVersionName(this));
				mVoLteTestDataBeanList.add(bean);
			}
			mOpenQuestion.setTestResult(testResult);
			handleCommitClicked(!DaTiBaApplication.IS_DEBUG);
			LogTracer.printLogLevelDebug(TAG, "onActivityResult, REQUEST_CODE_VoLTE_TEST, testResult = " + testResult);
			LogTracer.printLogLevelDebug(TAG, "onActivityResult, REQUEST_CODE_VoLTE_TEST, bean = "
					+ (bean != null ? bean.outputJson() : null));
		}
	}
}
