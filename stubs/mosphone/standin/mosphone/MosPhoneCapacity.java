/*
 * Stand-in for the dial-MOS capacity (file OTS_MOSPhone.apk, test type 05006, task item "DIALMOS"),
 * which is not in the repository: it places a phone call, and a phone is a device, so this plain
 * stand-in takes its place and lets the project's code run. The engine loads it by class name and
 * calls it by reflection like any capacity. It dials no number: it plays one call of the case's
 * length ("calltime" seconds of Case<taskitemname>.json) in real time and writes
 *   status lines: "<t> 正在呼叫 <number>", "<audiosampleid>|audiosampleid", "<time>|startrecordtime"
 *     (time: the stamp of this case's report name), one "<t> 通话中(n)" a second, "<t> 挂断", a
 *     "|result" line;
 *   detail rows (no engine marker, so kept as written): a title, "<t> 正在呼叫", one "呼叫中(1)" and one
 *     "通话中(n)" row a second, each "<event>,<GPS lon lat>,<GPS speed>,<cell 1>,<cell 2>,<net type>,
 *     <RSRP>,<SINR>" (what the phone knows: the last GPS fix, else "--"), then "<t> 挂断" and
 *     "<t> 接通时长: <ms>ms";
 *   the call's summary block, which it appends to the case's summary report itself, after the
 *     engine's header: "\n\r时间,被叫号码,通话时长(s),接通时长(ms),是否成功,请求类型\n\r<values>\n\r" (GBK;
 *     both durations in ms; rows end in "\n\r", as the MOS SDK's readers split them);
 *   and, as the phone's call recorder would, the call's recording: a WAV file (8 kHz, 16-bit mono, a
 *     plain tone) in the recorder folder that log/phonetype/phonetype.json names for this model
 *     ("file_path" below the storage root, "file_ext").
 * stopTask hangs up early.
 */
package standin.mosphone;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.ots.nativemethod.CapacityInterface;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MosPhoneCapacity implements CapacityInterface {
	private static final String TAG = "MosPhoneCapacity";
	private static final int SAMPLE_RATE = 8000;

	private Context context;
	private String number = "";
	private String audiosampleid = "";
	private int callSeconds = 10;
	private String startRecordTime = "";
	private String phonetypePath = "";
	private String summaryPath = "";

	private volatile boolean isFinish = false;
	private volatile boolean isStop = false;
	private final List<String> statusList = new CopyOnWriteArrayList<String>();
	private final List<String> detailList = new CopyOnWriteArrayList<String>();
	private int detailIndex = 0;
	private String progressKPI = "";
	private String finalKPI = "";

	@Override
	public String setup4test(Context context, Bundle data) {
		this.context = context;
		String json = data.getString("taskItemParam");
		if (TextUtils.isEmpty(json) && !TextUtils.isEmpty(data.getString("taskItemParamPath"))) {
			json = read(data.getString("taskItemParamPath"));
		}
		try {
			JSONObject para = new JSONObject(json).getJSONObject("taskitempara");
			number = para.getString("callnumber");
			callSeconds = Integer.parseInt(para.getString("calltime"));
			audiosampleid = para.optString("audiosampleid");
		} catch (Exception e) {
			Log.e(TAG, "dial MOS param error: " + e);
			return "dial MOS param error|fail";
		}
		// <plan>_<case>_<execute>-<time>.summary.csv: the recording starts with the report
		summaryPath = String.valueOf(data.getString("taskItemOutputPath"));
		String summaryName = new File(summaryPath).getName();
		startRecordTime = summaryName.replace(".summary.csv", "");
		startRecordTime = startRecordTime.substring(startRecordTime.indexOf('-') + 1);
		phonetypePath = data.getString("taskItemLogPath") + "/phonetype/phonetype.json";
		return "success";
	}

	@Override
	public void executeTest() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					call();
				} catch (Exception e) {
					Log.e(TAG, "dial MOS failed: " + e);
				}
				isFinish = true;
			}
		}).start();
	}

	private void call() throws IOException {
		detailList.add("时间,GPS位置,GPS速度,网络(1)小区信息,网络(2)小区信息,网络(1)网络制式,网络(1)信号强度(dBm),网络(1)SINR(dB)");
		String testTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		List<String> start = new ArrayList<String>();
		start.add(now() + " 正在呼叫 " + number);
		start.add(audiosampleid + "|audiosampleid");
		start.add(startRecordTime + "|startrecordtime");
		statusList.addAll(start);
		detailList.add(now() + " 正在呼叫 " + number);
		detailList.add(now() + " 呼叫中(1)," + radio());
		long connect = System.currentTimeMillis();
		int seconds = 0;
		while (seconds < callSeconds && !isStop) {
			sleep(1000);
			seconds++;
			statusList.add(now() + " 通话中(" + seconds + ")");
			detailList.add(now() + " 通话中(" + seconds + ")," + radio());
			progressKPI = number + "$" + seconds + "(s)$" + seconds * 100 / callSeconds + "(%)";
		}
		long duration = System.currentTimeMillis() - connect;
		record(seconds);
		statusList.add(now() + " 挂断");
		detailList.add(now() + " 挂断");
		detailList.add(now() + " 接通时长: " + duration + "ms");
		FileOutputStream summary = new FileOutputStream(summaryPath, true);
		summary.write(("\n\r时间,被叫号码,通话时长(s),接通时长(ms),是否成功,请求类型\n\r" + testTime + "," + number + ","
				+ seconds * 1000 + "," + duration + ",成功,主叫\n\r").getBytes("GBK"));
		summary.close();
		finalKPI = number + "$" + seconds + "(s)";
		statusList.add("呼叫1次,通话时长" + seconds + "s|result");
	}

	/** The phone's call recorder: the call as a WAV file in the folder phonetype.json names. */
	private void record(int seconds) throws IOException {
		JSONObject modle = null;
		try {
			JSONObject types = new JSONObject(read(phonetypePath));
			for (String list : new String[] { "white_list", "grey_list" }) {
				JSONObject l = types.optJSONObject(list);
				if (modle == null && l != null) {
					modle = l.optJSONObject(Build.MODEL);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "phonetype.json: " + e);
		}
		if (modle == null) {
			Log.i(TAG, "no recorder folder for " + Build.MODEL + ", nothing recorded");
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), modle.optString("file_path"));
		dir.mkdirs();
		String name = "Call_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + modle.optString("file_ext");
		int samples = seconds * SAMPLE_RATE;
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		for (int i = 0; i < samples; i++) {
			short s = (short) (3000 * Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE));
			pcm.write(s & 0xff);
			pcm.write((s >> 8) & 0xff);
		}
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		out.write(wavHeader(pcm.size()));
		pcm.writeTo(out);
		out.close();
	}

	private static byte[] wavHeader(int dataSize) {
		ByteArrayOutputStream h = new ByteArrayOutputStream();
		h.write('R'); h.write('I'); h.write('F'); h.write('F');
		int32(h, 36 + dataSize);
		h.write('W'); h.write('A'); h.write('V'); h.write('E');
		h.write('f'); h.write('m'); h.write('t'); h.write(' ');
		int32(h, 16);
		int16(h, 1);
		int16(h, 1);
		int32(h, SAMPLE_RATE);
		int32(h, SAMPLE_RATE * 2);
		int16(h, 2);
		int16(h, 16);
		h.write('d'); h.write('a'); h.write('t'); h.write('a');
		int32(h, dataSize);
		return h.toByteArray();
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		int16(out, v & 0xffff);
		int16(out, (v >> 16) & 0xffff);
	}

	private static void int16(ByteArrayOutputStream out, int v) {
		out.write(v & 0xff);
		out.write((v >> 8) & 0xff);
	}

	/** GPS position and speed of the last fix; the stand-in knows no cell. */
	private String radio() {
		String gps = "--";
		String speed = "--";
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (l != null) {
				gps = l.getLongitude() + " " + l.getLatitude();
				speed = String.valueOf(l.getSpeed());
			}
		} catch (Exception e) {
			Log.e(TAG, "no location: " + e);
		}
		return gps + "," + speed + ",--,--,--,--,--";
	}

	private static String now() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	private static String read(String path) {
		try {
			InputStream in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			for (int n; (n = in.read(b)) != -1; ) {
				out.write(b, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	@Override
	public void stopTask() {
		isStop = true;
	}

	@Override
	public List<String> checkStatus2() {
		return new ArrayList<String>(statusList);
	}

	@Override
	public boolean isTestFinish() {
		return isFinish;
	}

	@Override
	public void teardown4test() {
		statusList.clear();
	}

	@Override
	public List<String> obtainDetailReportInfo() {
		List<String> list = new ArrayList<String>(detailList.subList(detailIndex, detailList.size()));
		detailIndex += list.size();
		return list;
	}

	@Override
	public List<String> obtainSummaryReportInfo() {
		return new ArrayList<String>();
	}

	@Override
	public String obtainFinalKPI() {
		return finalKPI;
	}

	@Override
	public String obtainSectionKPI() {
		return "";
	}

	@Override
	public String obtainProgressKPI() {
		return progressKPI;
	}
}
