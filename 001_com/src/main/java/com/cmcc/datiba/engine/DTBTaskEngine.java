/*
 * Runs every network request in the app through one shared engine: each do* method builds a task
 * object, and addTask hands it to a TaskManager and files the caller's listener under the id the
 * manager returns. The engine registers itself as each task's listener, so completion, error and
 * progress reports come back through handleTask*. Those methods look up the listener group by task
 * id and forward the report. Completion and error also remove the entry, while progress leaves it
 * in place. Listeners are held through weak references, so a caller that has been
 * garbage-collected is skipped. The upload and download methods bypass the manager: they start a
 * thread or an upload task directly and report through their own listener or Handler.
 */
package com.cmcc.datiba.engine;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.bean.PhoneNetworkStatusInfo;
import com.cmcc.datiba.engine.task.BindPhoneNumberTask;
import com.cmcc.datiba.engine.task.CmccSsoTokenValidateTask;
import com.cmcc.datiba.engine.task.DownloadFileTask;
import com.cmcc.datiba.engine.task.ForgetPasswordTask;
import com.cmcc.datiba.engine.task.GetAccountInfoTask;
import com.cmcc.datiba.engine.task.GetAllTaskTaggedTask;
import com.cmcc.datiba.engine.task.GetBannerInfoTask;
import com.cmcc.datiba.engine.task.GetIntegralAllListTask;
import com.cmcc.datiba.engine.task.GetJsonLookedSampleTask;
import com.cmcc.datiba.engine.task.GetJsonProjectTask;
import com.cmcc.datiba.engine.task.GetRecommendProjectTask;
import com.cmcc.datiba.engine.task.GetRewardInfoTask;
import com.cmcc.datiba.engine.task.GetSMSVerifyCodeTask;
import com.cmcc.datiba.engine.task.GetSampleInfoTask;
import com.cmcc.datiba.engine.task.GetXmlPaperTask;
import com.cmcc.datiba.engine.task.InboxTask;
import com.cmcc.datiba.engine.task.InviteFriendTask;
import com.cmcc.datiba.engine.task.IsAggainAnswerTask;
import com.cmcc.datiba.engine.task.LoginTask;
import com.cmcc.datiba.engine.task.QueryScoreHistoryTask;
import com.cmcc.datiba.engine.task.QueryScoreTask;
import com.cmcc.datiba.engine.task.RegisterTask;
import com.cmcc.datiba.engine.task.ScoreExchangeTask;
import com.cmcc.datiba.engine.task.SetUserInfoTask;
import com.cmcc.datiba.engine.task.SignInTask;
import com.cmcc.datiba.engine.task.SubmitMoniterResultTask;
import com.cmcc.datiba.engine.task.SubmitPhoneLogTask;
import com.cmcc.datiba.engine.task.SubmitResultTask;
import com.cmcc.datiba.engine.task.UpdateInvitationCodeTask;
import com.cmcc.datiba.engine.task.UploadCollectedPhoneNetworkStatusTask;
import com.cmcc.datiba.engine.task.UploadOneKeyTestDataTask;
import com.cmcc.datiba.engine.task.UploadPictureTask;
import com.cmcc.datiba.engine.task.UploadVolteTestDataTask;
import com.cmcc.datiba.utils.ots.bean.OneKeyTestDataBean;
import com.cmcc.datiba.utils.ots.bean.VoLteTestDataBean;
import com.cmcc.framework.task.BaseTask;
import com.cmcc.framework.task.TaskEventListener;
import com.cmcc.framework.task.TaskManager;
import com.example.datiba.utils.UploadUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DTBTaskEngine implements TaskEventListener{

	/**
	 * -1 is below the zero threshold that addTask, cancelTask and deleteTask check, so passing it
	 * to cancelTask does nothing.
	 */
	public static final int TASK_ID_DEFAULT = -1;	
	
	/**
	 * Created on the first getInstance call and kept for the life of the process, so the manager
	 * and listener map it owns are shared by every caller.
	 */
	private static DTBTaskEngine instance;
	
	private TaskManager mTaskManager = null;
	
	/**
	 * Maps a task id to the listeners for that task. addTask adds an entry only for ids of zero or
	 * more. cancelTask, handleTaskCompleted and handleTaskError remove it, and handleTaskMessage
	 * leaves it alone.
	 */
	private SparseArray<DTBEngineListenerGroup> mListenerMap = null;
	
	private RequestQueue mVolleyRequestQueue; // volley 网络请求

	
	/**
	 * Builds the queue from the application instance on the first call and returns that same queue
	 * on every later call.
	 */
	public RequestQueue getVolleyRequestQueue() {
		if (mVolleyRequestQueue == null) {
			mVolleyRequestQueue = Volley.newRequestQueue(DaTiBaApplication
					.getInstance());
		}
		return mVolleyRequestQueue;
	}
	
	/**
	 * The constructor is private, so this lazy getter is the only way to obtain the engine.
	 */
	public static DTBTaskEngine getInstance() {
		if (instance == null) {
			instance = new DTBTaskEngine();
		}
		return instance;
	}
	
	/**
	 * 上传答卷
	 * @param	prCode			项目code
	 * @param	isTag			标签
	 * @param	sCode			样本code
	 * @param	sampleState		样本状态
	 * @param	ipAddress		回答者ip
	 * @param	beginTime		开始答题时间
	 * @param	endTime			结束答题时间
	 * @param	resultField		答卷字段
	 * @param	resultValue		答卷内容
	 * @param	sampleId		样本ID
	 * @param	sLocation		开始答题位置
	 * @param	eLoaction		结束答题位置
	 * @param	perPageTime		每页答题时间
	 * @param	userId			答题者Id
	 * @param	interruptPageId	终止的页面Id
	 * @param	listener		监听任务执行结果的监听器
	 * @return	返回任务动态创建的ID
	 */
	public int doSubmitResultTask(String prCode,String isTag,String sCode,String sampleState,
			String ipAddress,String beginTime,String endTime,String resultField,String resultValue,
			String sampleId,String sLocation,String eLoaction,String perPageTime,String userId,
			String interruptPageId,DTBEngineListener listener) {
		SubmitResultTask task = new SubmitResultTask(prCode,isTag,sCode,sampleState,ipAddress,beginTime,endTime,
				resultField,resultValue,sampleId,sLocation,eLoaction,perPageTime,userId,interruptPageId);
		// The id returned here is the one cancelTask expects. If it is negative, addTask recorded
		// no listener, so this caller gets no callback through the engine.
		return addTask(task, listener);
	}
	
	/**
	 * 上传监测数据
	 * 
	 * @param sCode 样本code
	 * @param location 监测地点
	 * @param address 地址
	 * @param utype 用户类型
	 * @return
	 */
	public int doSubmitMoniterResultTask(String sCode , String location ,
			String address , String utype ,DTBEngineListener listener){
		SubmitMoniterResultTask task = new SubmitMoniterResultTask(sCode,location,address,utype);
		return addTask(task, listener);		
	}
	
	/**
	 * 上传手机信息
	 * @param	currentVersionCode	当前版本号
	 * @param	release		系统版本
	 * @param	imei		手机imei
	 * @param	model		手机型号
	 * @param    scode     样本编号
	 * @param    gps     经纬度
	 * @param    jzId       基站id
	 * @param    signal	信号强度
	 * @param    utype 	用户类型
	 */
	public int doSubmitPhoneLogTask(String currentVersionCode, String release, String imei, String model,
			String scode, String gps, String jzId, String signal,
			String utype, DTBEngineListener listener) {
		SubmitPhoneLogTask task = new SubmitPhoneLogTask(currentVersionCode,release,imei,model,scode,gps,jzId,signal,utype);
		return addTask(task, listener);
	}

	/**
	 * 获取项目列表
	 * @param context 	
	 * @param uid	用户id
	 * @param type 	
	 * @param userType 	用户类型
	 * @param listener 	监听任务执行结果的监听器
	 */
	public int doGetJsonProject(Context context,String uid,int type,String userType,
			DTBEngineListener listener){
		// The Context is handed into the task itself; most other do* methods pass only strings or
		// numbers.
		GetJsonProjectTask task = new	GetJsonProjectTask(context,uid,type,userType);
		return addTask(task, listener);
	}
	
	/**
	 * 
	 * @param prCode
	 * @param sCode
	 * @param uType
	 * @param listener
	 * @return
	 */
	public int doGetSampleInfoTask(String prCode,String sCode,String uType,
			DTBEngineListener listener){
		GetSampleInfoTask task = new GetSampleInfoTask(prCode,sCode,uType);
		return addTask(task, listener);
	}
	/**
	 * 登录
	 * @param userName
	 * @param password
	 * @param listener
	 * @return
	 */
	public int doLogin(String userName, String password,
			DTBEngineListener listener){
		LoginTask task = new LoginTask(userName,password);
		return addTask(task, listener);
	}
	
	public int doGetXmlPager(String prCode, String userType, String imei,
			String uid,String flag,
			DTBEngineListener listener) {
		GetXmlPaperTask task = 
				new GetXmlPaperTask(prCode,userType,imei,uid,flag);
		return addTask(task, listener);
	}
	
	/**
	 * 任务列表
	 * @param uid
	 * @param listener
	 * @return
	 */
	public int doInbox(String uid, DTBEngineListener listener) {
		InboxTask task = new InboxTask(uid);
		return addTask(task, listener);
	}
	/**
	 * 获得某个项目下已经完成了的样本的列表
	 * @param prCode
	 * @param userId
	 * @param ssid
	 * @param listener
	 * @return
	 */
	public int doGetJsonLookedSample(String prCode, String userId,String ssid,
			DTBEngineListener listener) {
		GetJsonLookedSampleTask task = new GetJsonLookedSampleTask(prCode,userId,ssid); 
		return addTask(task, listener);
	}
	
	/**
	 * Uses the same addTask path; the result arrives through the listener's callbacks, not through
	 * the return value.
	 */
	public int doIsAggainAnswerTask(String Prcode,String Uid,DTBEngineListener listener){
		IsAggainAnswerTask task = new IsAggainAnswerTask(Prcode, Uid);
		return addTask(task, listener);
	}
	
	public int doGetAllTaskTaggedTask(String userId,DTBEngineListener listener){
		GetAllTaskTaggedTask task = new GetAllTaskTaggedTask(userId);
		return addTask(task, listener);
	}
	
	public int doGetAccountInfoTask(String uid,String userType,DTBEngineListener listener){
		GetAccountInfoTask task = new GetAccountInfoTask(uid,userType);
		return addTask(task, listener);
	}
	
	/**
	 * Despite its name, this method queues a GetRewardInfoTask for the user id; account details
	 * come from doGetAccountInfoTask instead.
	 */
	public int doAccountTask(String userId,DTBEngineListener listener){
		GetRewardInfoTask task = new GetRewardInfoTask(userId);
		return addTask(task, listener);
	}
	
	public int doForgetPasswordTask(String phoneNum, String verifyCode,
			String newPassword, DTBEngineListener listener) {
		ForgetPasswordTask task = new ForgetPasswordTask(phoneNum,verifyCode,newPassword);
		return addTask(task, listener);
	}

	public int doBindPhoneNumberTask(String phoneNum, String verifyCode,
			String userId, DTBEngineListener listener) {
		BindPhoneNumberTask task = new BindPhoneNumberTask(phoneNum,verifyCode,userId);
		return addTask(task, listener);
	}

	public int doGetIntegralAllListTask(DTBEngineListener listener) {
		GetIntegralAllListTask task = new GetIntegralAllListTask();
		return addTask(task, listener);
	}

	public int doGetSMSVerifyCodeTask(String phoneNum, int type,
			DTBEngineListener listener) {
		GetSMSVerifyCodeTask task = new GetSMSVerifyCodeTask(phoneNum,type);
		return addTask(task, listener);
	}

	/**
	 * 设置用户信息
	 * @param uid			用户id
	 * @param uname			用户姓名
	 * @param pid			省Id
	 * @param province		省
	 * @param cityId		市Id
	 * @param city			市
	 * @param email			e-mail
	 * @param utype			用户类型
	 * @param uImagName		头像文件名
	 * @param listener		监听任务执行结果的监听器
	 * @return
	 */
	public int doSetUserInfoTask(String uid, String uname,
			String pid, String province,String cityId, String city,
			String email, String utype,String uImagName,DTBEngineListener listener) {
		SetUserInfoTask task = new SetUserInfoTask(uid,uname,pid,province,cityId,
				city, email, utype,uImagName);
		return addTask(task, listener);
	}
	
	public int doRegisterTask(String phone, String password,String cityId, String provinceId,String name,
			String provinceName, String cityName,String verifyCode,
			String imei, int userType,String invitationCode,DTBEngineListener listener) {
		RegisterTask task = new RegisterTask(phone,password,cityId,provinceId,name,
				provinceName,cityName,verifyCode,imei,userType,invitationCode);
		return addTask(task, listener);
	}
	
	/**
	 * 签到
	 * @param uid
	 * @param listener
	 * @return
	 */
	public int doSingInTask(String uid, DTBEngineListener listener) {
		SignInTask task = new SignInTask(uid);
		return addTask(task, listener);
	}
	
	public int doQueryScoreTask(String phoneNum, DTBEngineListener listener) {
		QueryScoreTask task = new QueryScoreTask(phoneNum);
		return addTask(task, listener);
	}
	
	public int doQueryScoreHistoryTask(String phoneNum, int type,
			int startPage, int pageSize, DTBEngineListener listener) {
		// The paging values go to the task unchanged; this method does no range checking, so a
		// zero or negative page size reaches the task as given.
		QueryScoreHistoryTask task = new QueryScoreHistoryTask(phoneNum, type, startPage, pageSize);
		return addTask(task, listener);
	}
	
	public int doScoreExchangeTask(String uid, String phoneNum,
			String productId, String amount, DTBEngineListener listener) {
		ScoreExchangeTask task = new ScoreExchangeTask(uid, phoneNum,
				productId, amount);
		return addTask(task, listener);
	}
	
	public int doGetRecommendProjectTask(String uid, DTBEngineListener listener) {
		GetRecommendProjectTask task = new  GetRecommendProjectTask(uid);
		return addTask(task, listener);
	}

	public int doGetBannerInfoTask(String uid, DTBEngineListener listener) {
		GetBannerInfoTask task = new GetBannerInfoTask(uid);
		return addTask(task, listener);
	}
	
	public int doInviteFriendTask(String uid, DTBEngineListener listener) {
		InviteFriendTask task = new InviteFriendTask(uid);
		return addTask(task, listener);
	}

	public int doCmccSsoTokenValidateTask(String token,
			DTBEngineListener listener) {
		CmccSsoTokenValidateTask task = new CmccSsoTokenValidateTask(token);
		return addTask(task, listener);
	}
	
	public int doUpdateInvitationCodeTask(String uid,String invitationCode, DTBEngineListener listener) {
		UpdateInvitationCodeTask task = new UpdateInvitationCodeTask(uid,invitationCode);
		return addTask(task, listener);
	}
	
	
	public int doUploadCollectPhoneNetworkStatusTask(PhoneNetworkStatusInfo info, DTBEngineListener listener) {
		UploadCollectedPhoneNetworkStatusTask task = new UploadCollectedPhoneNetworkStatusTask(info);
		return addTask(task, listener);
	}
	
	/**
	 * 上传一键网测数据
	 * @param beanList
	 * @param sampleCode
	 * @param prCode
	 * @param listener
	 * @return
	 */
	public int doUploadOneKeyTestDataTask(List<OneKeyTestDataBean> beanList, String sampleCode,
			String prCode,DTBEngineListener listener) {
		// The whole list and both codes go into a single task, so one id and one final callback
		// cover the entire batch.
		UploadOneKeyTestDataTask task = new UploadOneKeyTestDataTask(beanList,sampleCode,prCode);
		return addTask(task, listener);
	}
	
	public int doUploadVolteTestDataTask(List<VoLteTestDataBean> beanList, String sampleCode,
			String prCode,DTBEngineListener listener) {
		UploadVolteTestDataTask task = new UploadVolteTestDataTask(beanList,sampleCode,prCode);
		return addTask(task, listener);
	}
	
	/**
	 * Bypasses TaskManager entirely: the upload task reports straight to the UploadFileListener,
	 * and no id is returned, so cancelTask cannot stop it. It passes an empty string where
	 * doUploadPictureTask passes mixName.
	 */
	public void doUploadAvatarTask(UploadFileListener listener, String filePath){
		UploadPictureTask task = new UploadPictureTask(listener,filePath,"");
		task.startUpload();
	}
	
    public void doUploadPictureTask(UploadFileListener listener,String filePath,String mixName){
    	UploadPictureTask task = new UploadPictureTask(listener,filePath,mixName);
    	task.startUpload();
    }
    
    /**
     * Starts a new plain thread for each call and returns at once. There is no listener and no id,
     * so the caller learns nothing about the outcome from this method. Note that filePath and
     * fileName are passed to uploadFile in the reverse order of this method's parameters.
     */
    public void doUploadZipFile(final String fileName, final String filePath,final String url) {
    	Thread thread = new Thread() {
			@Override
			public void run() {
				UploadUtil.uploadFile(filePath, fileName, url);
			}
		};
		thread.start();
    }
	
	/**
	 * DownloadFileTask runs as a Runnable on its own thread, and the Handler is handed to the
	 * task. The engine keeps no reference to either, so this download cannot be cancelled through
	 * cancelTask.
	 */
	public void doDownloadFileTask(String url, String fileName, String savePath, Handler handler) {
		DownloadFileTask task = new DownloadFileTask(url, fileName, savePath, handler);
		Thread thread = new Thread(task);
		thread.start();
    }
	
	/**
	 * Creates the manager and listener map once. The Volley queue is not created here but later,
	 * in getVolleyRequestQueue.
	 */
	private DTBTaskEngine() {
		mTaskManager = new TaskManager();		
		mListenerMap = new SparseArray<DTBTaskEngine.DTBEngineListenerGroup>();
	}
	
	/**
	 * 添加任务到Engine中。<br/>
	 * 将任务与所有监听者传入TaskManager；获取任务ID并通过该ID记录监听列表。
	 * @param task
	 * @param listener
	 * @return 返回分配给任务的ID
	 */
	private int addTask(BaseTask task, DTBEngineListener listener) {
		// The engine subscribes before the manager receives the task, so it is already listening
		// by the time the task can run and report back.
		task.addListener(this);
		int taskId = mTaskManager.addTask(task);
		
		// A negative id means the manager did not take the task, so no group is stored and the
		// caller's listener will not be called.
		if (taskId >= 0) {
			DTBEngineListenerGroup listenerGroup = new DTBEngineListenerGroup(listener);
			// SparseArray.append is the fast path when ids keep rising. For a smaller or repeated
			// id it acts like put, replacing any group already stored under that id.
			mListenerMap.append(taskId, listenerGroup);					
		}
		
		return taskId;
	}
	
	/**
	 * 通过ID停止某个任务
	 * @param taskId
	 */
	public void cancelTask(int taskId) {
		// The listener entry is removed before the manager cancels the task. Any report that still
		// arrives for this id then finds no group and is dropped without reaching the caller.
		if (taskId >=0) {
			mListenerMap.delete(taskId);
			mTaskManager.cancelTask(taskId);
		}
	}
	
	/**
	 * Removes the task from the manager only; each caller deletes the listener-map entry itself,
	 * after notifying.
	 */
	private void deleteTask(int taskId) {
		if (taskId >= 0) {
			mTaskManager.deleteTask(taskId);
		}
	}
	
	/**
	 * 当Task完成事件，回调通知Engine，但Engine再通知对应的监听者以进行UI-Present的反馈；
	 * 并从任务管理器和监听管理器删除该任务。
	 */
	@Override
	public void handleTaskCompleted(int taskId, int taskType, int result, Object data) {
		// The manager entry goes first. The group is read afterwards and removed only after
		// notifying, so a cancelled task or a negative id, which has no group, ends silently.
		deleteTask(taskId);
		final DTBEngineListenerGroup listenerGroup = mListenerMap.get(taskId);
		if (listenerGroup != null) {
			listenerGroup.notifyListenerCompleted(taskType, result, data);
			mListenerMap.delete(taskId);
		}
	}

	@Override
	public void handleTaskError(int taskId, int taskType, int errorCode,
			String errorString) {
		// Same order as completion: after an error the entry is gone, so later messages for this
		// id are dropped.
		deleteTask(taskId);
		final DTBEngineListenerGroup listenerGroup = mListenerMap.get(taskId);
		if (listenerGroup != null) {
			listenerGroup.notifyListenerError(taskType, errorCode, errorString);
			mListenerMap.delete(taskId);
		}
	}

	@Override
	public void handleTaskMessage(int taskId, int taskType, Object msg) {
		// The entry stays in the map, so later progress messages and the final completion or error
		// still reach the same listeners.
		final DTBEngineListenerGroup listenerGroup = mListenerMap.get(taskId);
		if (listenerGroup != null) {
			listenerGroup.notifyListenerMessage(taskType, msg);
		}
	}
	
	/**
	 * 监听者容器类，以弱引用存储监听者
	 *
	 */
	private class DTBEngineListenerGroup {
		
		/**
		 * Extra listeners added through attachListener, each held weakly; cleared references stay
		 * in the list and are skipped when notifying.
		 */
		private List<WeakReference<DTBEngineListener>> mAttachedListenerList;
		
		/**
		 * The listener passed to addTask. The weak reference keeps the engine from holding it in
		 * memory, and a null argument yields a reference whose get() is null, so nothing is
		 * called.
		 */
		private WeakReference<DTBEngineListener> mHostListener;
		
		public DTBEngineListenerGroup(DTBEngineListener hostListener) {
			mHostListener = new WeakReference<DTBEngineListener>(hostListener);
			mAttachedListenerList = new ArrayList<WeakReference<DTBEngineListener>>();
		}
		
		/**
		 * 增加监听者
		 * @param listener
		 */
		public void attachListener(DTBEngineListener listener) {
			// There is no duplicate check, so attaching the same listener twice makes it receive
			// every notification twice.
			WeakReference<DTBEngineListener> listenerReference = new WeakReference<DTBEngineListener>(listener); 
			mAttachedListenerList.add(listenerReference);
		}
		
		/**
		 * 执行任务成功时，通知所有监听者
		 * @param taskType
		 */
		public void notifyListenerCompleted(int taskType, int result, Object data) {
			// The host listener is called first, then each attached listener in the order it was
			// added; references that have been cleared are passed over.
			final DTBEngineListener hostListener = mHostListener.get();
			if (hostListener != null) {
				hostListener.onDTBEngineSucceed(taskType, result, data);
			}
			
			for (WeakReference<DTBEngineListener> listenerRef : mAttachedListenerList) {
				final DTBEngineListener attachedListener = listenerRef.get();
				if (attachedListener != null) {
					attachedListener.onDTBEngineSucceed(taskType, result, data);
				}
			}
		}
		
		/**
		 * 执行任务失败时，通知所有监听者
		 * @param taskType		任务类型
		 * @param errorCode		错误码
		 * @param errorString	错误码解释
		 */
		public void notifyListenerError(int taskType, int errorCode, String errorString) {
			final DTBEngineListener hostListener = mHostListener.get();
			if (hostListener != null) {
				hostListener.onDTBEngineError(taskType, errorCode, errorString);
			}
			
			for (WeakReference<DTBEngineListener> listenerRef : mAttachedListenerList) {
				final DTBEngineListener attachedListener = listenerRef.get();
				if (attachedListener != null) {
					attachedListener.onDTBEngineError(taskType, errorCode, errorString);
				}
			}			
		}
		
		/**
		 * Unlike the success and error paths, this one may run many times for a task before the
		 * final report.
		 */
		public void notifyListenerMessage(int taskType, Object msg) {
			final DTBEngineListener hostListener = mHostListener.get();
			if (hostListener != null) {
				hostListener.onDTBEngineInProgress(taskType, msg);
			}
			
			for (WeakReference<DTBEngineListener> listenerRef : mAttachedListenerList) {
				final DTBEngineListener attachedListener = listenerRef.get();
				if (attachedListener != null) {
					attachedListener.onDTBEngineInProgress(taskType, msg);
				}
			}
		}
	}
}
