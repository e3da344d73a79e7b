/*
 * Receives the test engine's execution callbacks and turns the relevant ones into Messages on the
 * handler from CapacityExecutingManager, using that class's what codes. On each case pre-start it
 * takes the test type from the case id and creates a matching result parser. The KPI callbacks
 * then fill that parser and send it as the message object. For type "03001" a one-second timer
 * posts elapsed seconds. Completion of the whole run posts CASE_FINISH and, when a Context was
 * given, broadcasts ACTION_BROADCAST_WINDOWS_TEST_FINISHED.
 */
package com.cmcc.datiba.utils.ots;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.executor.kpiparser.ExecutingResultParser;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;
import com.cmcc.datiba.activity.OTSTestDisplayActivity;
import com.cmcc.datiba.activity.QuestionActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 全路径测试测试中观察类 Capacity executing observer.
 */
public class CapacityExecutingObserver implements
		AutoEngineExecutionObserver {

	/**
	 * Action of the broadcast sent in onCaseFinish; receivers must register this exact string.
	 */
	public static final String ACTION_BROADCAST_WINDOWS_TEST_FINISHED = "action_broadcast_windows_test_finished";
	/**
	 * May be null; every post checks it first.
	 */
	private Handler mOTSHandler;
	private Context mContext;
	/**
	 * Elapsed seconds for a "03001" case. It is incremented on the timer thread and reset to 0 by
	 * closeTime.
	 */
	private int mTimeHttp = 0;
	private Timer mTimerHttp;
	private TimerTask mTimerTaskHttp;
	
	/** 当前正在测试的案例指标 */
	private ExecutingResultParser mExecutingResultParser = null;

	/**
	 * Hide flags per KPI kind: 0 shows, 1 hides. They travel as arg2 and are compared with
	 * NOT_SHOW_KPI by the manager.
	 */
	private int SHOWFINALKPI = 0;
	private int SHOWPROGRESSKPI = 0;
	private int SHOWSECTIONKPI = 0;
	private AutoEngineManager mEngineManager;

	/**
	 * 无Context构造函数 Instantiates a new capacity executing
	 * observer.
	 *
	 * @param engineManager the engine manager
	 * @param handler       the handler
	 */
	public CapacityExecutingObserver(AutoEngineManager engineManager,
                                     Handler handler) {
		super();
		// With this constructor mContext stays null, so onCaseFinish sends no broadcast and no
		// display activity is launched.
		mOTSHandler = handler;
		mEngineManager = engineManager;
	}

	/**
	 * 有Context构造函数 Instantiates a new capacity executing
	 * observer.
	 *
	 * @param ctx           the Context
	 * @param engineManager the engine manager
	 * @param handler       the handler
	 */
	public CapacityExecutingObserver(Context ctx,
                                     AutoEngineManager engineManager, Handler handler) {
		// Delegates the handler and engine setup, then keeps the context for broadcasts and
		// activity launches.
		this(engineManager, handler);
		mContext = ctx;
	}

	/**
	 * KPI 类型：2 最终，0 进度，1 分段；命中的类型标记为不显示(1)
	 */
	public void setNotShowKPI(int... showkpi) {
		// For example, setNotShowKPI(1) hides only section KPIs. Values other than 0, 1 and 2 are
		// ignored, and a flag once set is never cleared on this instance.
		for (int i = 0; i < showkpi.length; i++) {
			if (showkpi[i] == 2) {
				SHOWFINALKPI = 1;
			} else if (showkpi[i] == 0) {
				SHOWPROGRESSKPI = 1;
			} else if (showkpi[i] == 1) {
				SHOWSECTIONKPI = 1;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.chinamobile.ots.engine.auto.observer.
	 * AutoEngineExecutionObserver#onSingleCaseFinalKPI(com.chinamobile
	 * .ots.engine.auto.model.CaseObject, java.lang.String)
	 */
	@Override
	public void onSingleCaseFinalKPI(CaseObject caseObject, String kpi) {
		// Kind 2 is final. The same parser object goes into every message, so the handler reads
		// its state when the message runs, not a copy. The parser comes from onSingleCasePreStart.
		mExecutingResultParser.parseKPI(kpi, 2);
		if (mOTSHandler != null) {
			Message message = mOTSHandler
					.obtainMessage(
							CapacityExecutingManager.REFRESH_VALUE,
							mExecutingResultParser);
			// arg2 tells the handler whether this KPI kind is hidden.
			message.arg2 = SHOWFINALKPI;
			mOTSHandler.sendMessage(message);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver#onSingleCaseProgressKPI(com.chinamobile.ots.engine.auto.model.CaseObject, java.lang.String)
	 */
	@Override
	public void onSingleCaseProgressKPI(CaseObject caseObject, String kpi) {
		// Kind 0 is progress; it is sent the same way as final KPIs.
		mExecutingResultParser.parseKPI(kpi, 0);
		if (mOTSHandler != null) {
			Message message = mOTSHandler
					.obtainMessage(
							CapacityExecutingManager.REFRESH_VALUE,
							mExecutingResultParser);
			message.arg2 = SHOWPROGRESSKPI;
			mOTSHandler.sendMessage(message);
		}

	}
	
	/*
	 * (non-Javadoc)
	 * @see com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver#onSingleCaseSectionKPI(com.chinamobile.ots.engine.auto.model.CaseObject, java.lang.String)
	 */
	@Override
	public void onSingleCaseSectionKPI(CaseObject caseObject, String kpi) {
		// Kind 1 is section; this is the kind CapacityExecutingManager hides.
		mExecutingResultParser.parseKPI(kpi, 1);
		if (mOTSHandler != null) {
			Message message = mOTSHandler
					.obtainMessage(
							CapacityExecutingManager.REFRESH_VALUE,
							mExecutingResultParser);
			message.arg2 = SHOWSECTIONKPI;
			mOTSHandler.sendMessage(message);
		}

	}

	/*
	 * (non-Javadoc)
	 * @see com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver#onTaskStart(int)
	 */
	@Override
	public void onTaskStart(int totalTask) {

	}

	/*
	 * (non-Javadoc)
	 * @see com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver#onSingleTaskStart(com.chinamobile.ots.engine.auto.model.TaskObject, int, int)
	 */
	@Override
	public void onSingleTaskStart(TaskObject taskObject, int curTaskIndex,
                                  int lastTaskRemainingCaseNum) {

	}

	/*
	 * (non-Javadoc)
	 * @see com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver#onSingleCasePreStart(com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject)
	 */
	@Override
	public void onSingleCasePreStart(CaseExecuteStatusObject object) {
		// The test type is the text before the first dot of the case id, so "03001.x" gives
		// "03001". The dot is escaped because split takes a regular expression.
		String testType = object.getExecute_case_id().split("\\.")[0];
		// A fresh parser per case replaces the one from the previous case.
		mExecutingResultParser = mEngineManager.createResultParser(testType);
        // Display screens are launched only when the observer was built with a QuestionActivity.
        if(mContext instanceof QuestionActivity) {
            launchCustomViewWhenNeed(mContext, testType);
        }
		// Starts the seconds counter for "03001" cases and stops any counter left running for
		// other types.
		if (testType.equals("03001")) {
			startTime();
		} else {
			closeTime();
		}
		if (mOTSHandler != null) {
			// Sends the test type as obj; the manager compares it with the placeholder text and
			// then resets the labels.
			Message message = mOTSHandler.obtainMessage(
					CapacityExecutingManager.CASE_PRE_START, testType);
			mOTSHandler.sendMessage(message);
		}

	}

	/**
	 * 按测试类型打开浏览或视频展示界面
	 */
	 private void launchCustomViewWhenNeed(Context ctx, String testType) {
	        // Only "02001" and "02011" open a display screen, each with its own mode string.
	        if (testType.equals("02001")) {

	        	Intent intent = OTSTestDisplayActivity.generateIntent(ctx, "brower");
	            mContext.startActivity(intent);
			}
	        if (testType.equals("02011")) {

	            Intent intent = OTSTestDisplayActivity.generateIntent(ctx, "video");
	            mContext.startActivity(intent);
	        }
	    }

	/*
	 * (non-Javadoc)
	 * @see com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver#onCaseStart(java.util.List)
	 */
	@Override
	public void onCaseStart(List files) {

	}

	/*
	 * (non-Javadoc)
	 * @see com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver#onSingleCaseFinish(java.lang.String[])
	 */
	@Override
	public void onSingleCaseFinish(String... reportPaths) {
		// Paths go out as a String[] obj, which the manager checks with instanceof before
		// notifying.
		if (mOTSHandler != null) {
			Message message = mOTSHandler.obtainMessage(
					CapacityExecutingManager.SINGLE_CASE_FINISH,
					reportPaths);
			mOTSHandler.sendMessage(message);
		}
		// Cleared after posting, so the next case gets its own parser in onSingleCasePreStart.
		mExecutingResultParser = null;
		closeTime();

	}

	/*
	 * (non-Javadoc)
	 * @see com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver#onSingleTaskFinish(com.chinamobile.ots.engine.auto.model.TaskObject)
	 */
	@Override
	public void onSingleTaskFinish(TaskObject taskObject) {

	}

	/*
	 * (non-Javadoc)
	 * @see com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver#onTaskInterrupt()
	 */
	@Override
	public void onTaskInterrupt() {

	}

	/*
	 * (non-Javadoc)
	 * @see com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver#onCaseInterrupt()
	 */
	@Override
	public void onCaseInterrupt() {
		// Only posts TEST_INTERRUPT; the timer and parser are left as they are.
		if (mOTSHandler != null) {
			Message message = mOTSHandler.obtainMessage(
					CapacityExecutingManager.TEST_INTERRUPT);
			mOTSHandler.sendMessage(message);
		}

	}

	/*
	 * (non-Javadoc)
	 * @see com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver#onCaseFinish()
	 */
	@Override
	public void onCaseFinish() {
		// Stops the elapsed-time timer before reporting that the run is done.
		closeTime();
		if (mOTSHandler != null) {
			Message message = mOTSHandler.obtainMessage(
					CapacityExecutingManager.CASE_FINISH);
			mOTSHandler.sendMessage(message);
		}
		// The broadcast is sent only when the observer was built with a Context.
		if (mContext != null) {
			Intent intent = new Intent(ACTION_BROADCAST_WINDOWS_TEST_FINISHED);
			mContext.sendBroadcast(intent);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver#onTaskFinish()
	 */
	@Override
	public void onTaskFinish() {
	}

	/*
	 * (non-Javadoc)
	 * @see com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver#onCaseProgress()
	 */
	@Override
	public void onCaseProgress() {
	}

	/*
	 * (non-Javadoc)
	 * @see com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver#onSystemEventCallback(java.lang.String, com.chinamobile.ots.engine.auto.model.CaseObject)
	 */
	@Override
	public void onSystemEventCallback(String eventName, CaseObject caseObject) {

	}

	/*
	 * (non-Javadoc)
	 * @see com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver#onSingleCaseProgress(com.chinamobile.ots.engine.auto.model.CaseObject, java.util.ArrayList)
	 */
	@Override
	public void onSingleCaseProgress(CaseObject object,
			ArrayList<String> executingRes) {
		// The engine's case index travels as arg1 and the child file name as obj; the manager
		// stores the index as caseIndex.
		int caseIndex = object.getCaseIndexID();
		if (mOTSHandler != null) {
			Message message = mOTSHandler.obtainMessage(
					CapacityExecutingManager.REFRESH_NAME,
					object.getCaseItem().getChildFileName());
			message.arg1 = caseIndex;
			mOTSHandler.sendMessage(message);
		}

	}
	
	/**
	 * Only stops the seconds timer; the engine itself is stopped by the manager.
	 */
	public void stopTest() {
		closeTime();
	}

	/**
	 * closeTime runs first, so the counter restarts at 0 and two timers never post at once. The
	 * first tick is immediate and posts 0, then 1, 2 and so on each second, because the value is
	 * read before the increment.
	 */
	private void startTime() {
		closeTime();
		mTimerHttp = new Timer();
		mTimerTaskHttp = new TimerTask() {
			public void run() {
				if (mOTSHandler != null) {
					Message message = mOTSHandler.obtainMessage(
							CapacityExecutingManager.REFRESH_HTTP,
							mTimeHttp++);
					mOTSHandler.sendMessage(message);
				}
			}
		};
		mTimerHttp.schedule(mTimerTaskHttp, 0, 1000);
	}

	private void closeTime() {
		// Acts only when both timer and task exist, and the counter is reset only then.
		if (mTimerHttp != null && mTimerTaskHttp != null) {
			mTimerHttp.cancel();
			mTimerTaskHttp.cancel();
			mTimerTaskHttp = null;
			mTimerHttp = null;
			mTimeHttp = 0;
		}
	}
	
}
