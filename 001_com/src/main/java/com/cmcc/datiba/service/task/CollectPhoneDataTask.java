/*
 * Polls the telephony service every three seconds on its own thread and groups the readings into
 * one PhoneNetworkStatusInfo record per stretch of unchanged network type. The first poll builds a
 * record, and each later poll compares the current network type with the record's to either keep
 * it or close it. A record is closed when the type changes or after 600 polls. It is then stamped
 * with its stop time, handed to the MonitorBinder's handler and replaced by a fresh one.
 * Collection ends after stopCollectData is called from another thread and the current pass
 * finishes.
 */
package com.cmcc.datiba.service.task;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;

import com.cmcc.datiba.bean.CellStrengthInfo;
import com.cmcc.datiba.bean.PhoneNetworkStatusInfo;
import com.cmcc.datiba.service.MonitorBinder;
import com.cmcc.datiba.service.NetworkTypeUtils;
import com.cmcc.datiba.utils.CommonUtils;
import com.cmcc.framework.log.LogTracer;

import java.util.List;

/**
 * 采集移动网络类型的任务线程
 */
public class CollectPhoneDataTask extends Thread {
	
	private final static String TAG = CollectPhoneDataTask.class.getSimpleName();
	/**
	 * At 3000 ms per poll, the cap of 600 polls limits a record to roughly 600 × 3 s = 1800 s,
	 * about half an hour, plus the time each poll itself takes.
	 */
	private final static long DATA_COLLECT_INTERVAL_MILLISECOND = 3000; // 数据采集间隔时长（毫秒）
	/**
	 * Compared with mDataCollectCount before that poll increments it: a record created on poll 1
	 * is kept through poll 600 and closed on poll 601, when the count has reached 600.
	 */
	private final static int DATA_COLLECT_LIFE_TIME = 600; // 同一网络类型下的最大采集次数
	
	private MonitorBinder mMonitorBinder;
	private Context mContext;
	
	/**
	 * Despite the name, true means keep running. It is volatile so that the write from
	 * stopCollectData on another thread is seen by the loop in run.
	 */
	private volatile boolean mIsStopCollect = true; // 为true时继续采集
	/**
	 * Touched only by the collecting thread. It is reset to 0 when a record is replaced and raised
	 * to 1 by the same loop pass, so each new record counts from 1.
	 */
	private int mDataCollectCount = 0; // 当前采集次数
	/**
	 * The record currently being filled; it stays null until the first poll that finds a
	 * TelephonyManager.
	 */
	private PhoneNetworkStatusInfo mPhoneNetworkStatusInfo;

	public CollectPhoneDataTask(Context context, MonitorBinder monitorBinder){
		mContext = context;
		mMonitorBinder = monitorBinder;
	}
	
	/**
	 * 停止采集任务
	 */
	public void stopCollectData(){
		// The loop checks the flag only between passes, so collection stops after the current poll
		// and its sleep of up to three seconds, not at once.
		mIsStopCollect = false;
	}
	
	@Override
	public void run() {
		super.run();
		
		while (mIsStopCollect) {
			// The count goes up on every pass, even when no TelephonyManager was available and
			// nothing was read.
			getMobileNetworkType();
			mDataCollectCount++;
			LogTracer.printLogLevelDebug(TAG, "mDataCollectCount = "+mDataCollectCount);
			
			try {
				sleep(DATA_COLLECT_INTERVAL_MILLISECOND);
			} catch (InterruptedException e) {
				// An interrupt only cuts the sleep short and is printed; the loop goes on, so
				// interrupt() alone does not end the thread and stopCollectData is still needed.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取运营商网络类型
	 */
	private void getMobileNetworkType(){
		// Looked up on every poll rather than kept; if the service is unavailable the poll does
		// nothing.
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		
		if (telephonyManager != null) {
			// 如果对象为空，则生成一个新的对象
			if (mPhoneNetworkStatusInfo == null) {
				mPhoneNetworkStatusInfo = generateNetworkInfo(telephonyManager);
			} else {
				// 不为空的情况下，判断网络类型是否发生了变化
				String currentNetworkType = NetworkTypeUtils.convertNetworkType2Name(telephonyManager.getNetworkType());
				// 如果未发生变化，则继续采集数据，如果已经采集一定次数，则更新手机网络状态信息
				if (currentNetworkType.equals(mPhoneNetworkStatusInfo.getDataNetworkType()) 
						&& mDataCollectCount < DATA_COLLECT_LIFE_TIME) {
					// Same type and under the cap: the open record is left untouched, so values
					// such as signal strength describe only the moment the record was created.
					LogTracer.printLogLevelDebug(TAG, "getMobileNetworkType(), is the same type!");
				} else {
					// 保存停留状态的结束时间
					mPhoneNetworkStatusInfo.setStopMillisecond(System.currentTimeMillis());
					
					// 已经停留一段时间，则先上传之前时间段内的采集信息
					uploadCollectedData();
					
					// 生成一个新的网络信息对象
					mPhoneNetworkStatusInfo = generateNetworkInfo(telephonyManager);
					// Order matters here: the stop time is set before the record is sent, and the
					// field points at a new object afterwards, so this thread no longer writes to
					// the instance handed to the handler.
					mDataCollectCount = 0;
				}
			}
		}
	}
	
	/**
	 * 上传已经采集的数据
	 */
	private void uploadCollectedData(){
		// Called on the collecting thread. sendMessage only queues the finished record as obj, and
		// the handler processes it on its own looper.
		Message msg = new Message();
		msg.obj = mPhoneNetworkStatusInfo;
		msg.what = MonitorBinder.MESSAGE_WHAT_NEED_UPLOAD_DATA;
		mMonitorBinder.getHandler().sendMessage(msg);
	}
	
	/**
	 * 生成一个网络信息对象
	 * @param telephonyManager
	 * @return
	 */
	private PhoneNetworkStatusInfo generateNetworkInfo(TelephonyManager telephonyManager){
		// Takes one snapshot of identity, operator and network details at creation; nothing here
		// is refreshed while the record stays open. City, province and user ID come from the
		// MonitorBinder, the rest from the TelephonyManager.
		PhoneNetworkStatusInfo phoneNetworkStatusInfo = new PhoneNetworkStatusInfo();
		phoneNetworkStatusInfo.setCity(mMonitorBinder.getCity());
		
		// 网络数据连接状态
		phoneNetworkStatusInfo.setDataState(NetworkTypeUtils.convertDataState2Name(telephonyManager.getDataState()));
		
		//设备型号(型号, Android 版本, DaTiBa 版本)
		phoneNetworkStatusInfo.setDeviceModel(android.os.Build.MODEL+", "+"Android "+android.os.Build.VERSION.RELEASE+", "
				+"DaTiBa v"+CommonUtils.getAppVersionName(mContext));
		
		// 设备唯一识别标识
		phoneNetworkStatusInfo.setImei(telephonyManager.getDeviceId());
		
		// 网络运营商编号，MCC+MNC
		phoneNetworkStatusInfo.setNetworkOperator(telephonyManager.getNetworkOperator());
		
		// 网络运营商名称
		phoneNetworkStatusInfo.setNetworkOperatorName(telephonyManager.getNetworkOperatorName());
		
		// 用户的省份（接口返回）
		phoneNetworkStatusInfo.setProvince(mMonitorBinder.getProvince());

		// 提供商的mobile country code / mobile network code
		phoneNetworkStatusInfo.setSimOperator(telephonyManager.getSimOperator());
		
		// SIM卡运营商名称
		phoneNetworkStatusInfo.setSimOperatorName(telephonyManager.getSimOperatorName());
		
		// 设置开始采集时间
		phoneNetworkStatusInfo.setStartMillisecond(System.currentTimeMillis());
		
		// 返回唯一的用户ID-IMSI
		phoneNetworkStatusInfo.setSubscriberId(telephonyManager.getSubscriberId());
		phoneNetworkStatusInfo.setUserId(mMonitorBinder.getUserId());
		
		// 网络类型
		phoneNetworkStatusInfo.setDataNetworkType(NetworkTypeUtils.convertNetworkType2Name(telephonyManager.getNetworkType()));
		
		// 基站信号强度
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Only on API 17 and above, where getAllCellInfo exists; below that the strength
			// fields are not set here. A null list from getAllCellInfo is handled by
			// getCellSignalStrength.
			CellStrengthInfo cellStrengthInfo = getCellSignalStrength(telephonyManager.getAllCellInfo());
			phoneNetworkStatusInfo.setStrengthValue(cellStrengthInfo.getStrengthValue());
			phoneNetworkStatusInfo.setStrengthCellInfo(cellStrengthInfo.getStrengthCellType());
		}
		
		return phoneNetworkStatusInfo;
	}
	
	/**
	 * 获取基站信号强度(4.2以上才能用)
	 */
	private CellStrengthInfo getCellSignalStrength(List<CellInfo> list){
		
		// Returns the first registered cell of the four handled kinds, as its type label and its
		// dBm value as text, and skips cells that are not registered. For example, a list with an
		// unregistered LTE cell followed by a registered GSM cell yields the GSM entry.
		if (list != null && !list.isEmpty()) {
			
			for (CellInfo cellInfo : list) {
				
				// This branch requires API 18, so on API 17 every cell is skipped and the empty
				// result below is returned.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
						&& cellInfo.isRegistered()) {
					
					if (cellInfo instanceof CellInfoWcdma) {
						CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
						CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();
						return new CellStrengthInfo("Wcdma", String.valueOf(cellSignalStrengthWcdma.getDbm()));
						
					} else if (cellInfo instanceof CellInfoGsm) {
						CellInfoGsm cellInfogsm = (CellInfoGsm) cellInfo;
						CellSignalStrengthGsm cellSignalStrengthGsm = cellInfogsm.getCellSignalStrength();
						return new CellStrengthInfo("Gsm", String.valueOf(cellSignalStrengthGsm.getDbm()));
						
					} else if (cellInfo instanceof CellInfoLte) {
						CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
						CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
						return new CellStrengthInfo("Lte", String.valueOf(cellSignalStrengthLte.getDbm()));
						
					} else if (cellInfo instanceof CellInfoCdma) {
						CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
						CellSignalStrengthCdma cellSignalStrengthcdma = cellInfoCdma.getCellSignalStrength();
						return new CellStrengthInfo("Cdma", String.valueOf(cellSignalStrengthcdma.getDbm()));
					}
				}
			}
		} else {
			LogTracer.printLogLevelDebug(TAG, "list is null!");
		}
		
		// Reached for a null or empty list, on API 17, or when no registered cell matches; both
		// fields are then empty.
		return new CellStrengthInfo("", "");
	}
	
}
