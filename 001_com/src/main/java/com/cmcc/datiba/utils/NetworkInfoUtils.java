/*
 * Reads the signal-strength level of each cell the telephony service reports and returns one level
 * for the whole phone. Each GSM, CDMA, LTE or WCDMA cell overwrites the running value, so the
 * result is the level of the last such cell in the list.
 */
package com.cmcc.datiba.utils;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.TelephonyManager;

import java.util.List;

public class NetworkInfoUtils {

	/**
	 * 方法描述：获取手机信号强度等级（GSM、CDMA、LTE、WCDMA），取最后一个小区的等级
	 */
	public static int GetTeleSignalStrength(Context mContext) {
		// Stays 0 when the cell list is null or empty, or when it holds only cell types not
		// matched below.
		int level=0;
		TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	         List<CellInfo> cellInfos = manager.getAllCellInfo();      
	         if (cellInfos == null) {
	        	 return level;
	         }
	         // There is no break, so a later matching cell replaces an earlier cell's level rather
	         // than the strongest or first one winning.
	         for (CellInfo cellInfo : cellInfos) {            
	             if (cellInfo instanceof CellInfoGsm) {                
	            	 CellSignalStrengthGsm gsm = ((CellInfoGsm) cellInfo).getCellSignalStrength();                
	            	 level=gsm.getLevel();
	             } else if (cellInfo instanceof CellInfoCdma) {                
	            	 CellSignalStrengthCdma cdma = ((CellInfoCdma) cellInfo).getCellSignalStrength();                
	            	 level=cdma.getLevel();

	             }else if(cellInfo instanceof CellInfoLte){
	            	 CellSignalStrengthLte lte = ((CellInfoLte) cellInfo).getCellSignalStrength();                
	            	 level=lte.getLevel();

	             }else if(cellInfo instanceof CellInfoWcdma){
	            	 // Typed as the base CellSignalStrength because only getLevel is needed here.
	            	 CellSignalStrength wcdma = ((CellInfoWcdma) cellInfo).getCellSignalStrength();                
	            	 level=wcdma.getLevel();

	             }
	         }
	         return level;
	}
	 
}
