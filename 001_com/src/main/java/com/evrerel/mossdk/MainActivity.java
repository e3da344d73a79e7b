/*
 * An Android test screen that starts a remote call test through RemoteCaseUtil, collects score
 * lines through MosHelper and shows them in a list, and plays a local audio file on demand.
 * Callbacks from MosHelper and RemoteCaseUtil post Messages to the handler, so every view change
 * runs on the main thread. The handler shares the dialog, proText and sourceList fields with the
 * callbacks. createLoadingDialog has to run before the progress messages, and getMosSource has to
 * fill sourceList before message 0. Other helpers find storage volumes by reflection, split an
 * address string into province and city for a login file, and look up the phone model in JSON
 * lists.
 */
package com.evrerel.mossdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.evrerel.mossdk.mostest.CopyFileAndWavUtil;
import com.evrerel.mossdk.mostest.FileUtil;
import com.evrerel.mossdk.mostest.MosHelper;
import com.evrerel.mossdk.mostest.MosSdkUpdata;
import com.evrerel.mossdk.mostest.MyLog;
import com.evrerel.mossdk.mostest.RemoteCaseUtil;
import com.evrerel.mossdk.mostest.ReportDetail;
import com.example.datiba.servey.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {

	private Button testStart;
	private Button test;
	private ListView listview;
	private Button play;
	private Button record;
	private TextView textView;
	/**
	 * Static and set to the activity itself in onCreate, so it is null until onCreate has run. The
	 * handler and the dialog builders use it as their Context.
	 */
	private static Context mContext;
	RemoteCaseUtil remoteCaseUtil;
	private MediaPlayer player;
	private ArrayList<String> nameList;
	private String wavName;
	public String TESTPATH = "/storage/emulated/0/cmri.ots/3.0.9/plan/casefile/dialmos/OSQ.V1.0-05006.5000.zip";
	/**
	 * Mirrors the player's state so the play button can toggle. getreport and the stop branch of
	 * onClick reset it to false.
	 */
	private boolean PLAY = false;
	private boolean START = false;
	private String startTime;
	private final String wavUploadPath = "/storage/emulated/0/cmri.ots/3.0.9/uploadReceivewav/";
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
	 * the main thread. Message codes: 0 fills the list, 1 to 3 show text, 3 and 7 close the
	 * loading dialog, 4 opens it, 5 and 6 update its progress text, and 8 shows the result alert.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				setListView();
			} else if (msg.what == 1) {
				textView.setText(msg.obj.toString());
			} else if (msg.what == 2) {
				textView.setText(msg.obj.toString());

			} else if (msg.what == 3) {
				textView.setText(msg.obj.toString());
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			} else if (msg.what == 4) {
				// Keeps the new dialog in the field so that codes 3 and 7 can dismiss it later and
				// set it back to null.
				dialog = createLoadingDialog(mContext, "通话结束，请等待！");
				dialog.show();
			} else if (msg.what == 5) {// 计算分数
				// Codes 5 and 6 write to proText, which only createLoadingDialog assigns, so code
				// 4 must have been handled before either of them arrives.
				proText.setText("正在获取分数.");
			} else if (msg.what == 6) {// 显示获取分数的进度

				// msg.obj is the progress count, shown against a fixed total of 120, for example
				// "（37/120）".
				proText.setText("正在获取分数（" + msg.obj + "/120）");
			} else if (msg.what == 7) {// 关闭对话框

				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}else if (msg.what == 8) {
				// Code 7 is queued behind the current message, so the alert is shown first and the
				// loading dialog is closed on the next pass of the loop.
				handler.sendEmptyMessage(7);
				showAlertDialog((String) msg.obj);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mos_activity_main);
		MyLog.log("OTSDirManager.OTS_VERSION_CODE:"
				+ OTSEngineConf.VERSION_CODE);
		MyLog.log("OTSDirManager.OTS_VERSION_CODE:" + OTSDirManager.SD_PATH
				+ "........." + OTSDirManager.OTS_CASE_FILE_DIAL_MOS);

		MyLog.log("手机型号: " + android.os.Build.MODEL + ",\nSDK版本:"
				+ android.os.Build.VERSION.SDK_INT + ",\n系统版本:"
				+ android.os.Build.VERSION.RELEASE + "\n品牌：："
				+ android.os.Build.BRAND);
		testStart = (Button) findViewById(R.id.mos_test_start);
		test = (Button) findViewById(R.id.mos_test);
		test.setOnClickListener(this);
		testStart.setOnClickListener(this);
		mContext = this;
		listview = (ListView) findViewById(R.id.mos_list);

		play = (Button) findViewById(R.id.mos_play);
		play.setOnClickListener(this);
		record = (Button) findViewById(R.id.mos_record);
		record.setOnClickListener(this);
		textView = (TextView) findViewById(R.id.mos_text);
		// Starts the SDK before initData registers its check listener. The state callbacks here
		// only write to the log.
		MosHelper.initMosData(mContext, true, new MosHelper.mosSdkStateListener() {

			@Override
			public void updatePro(int time) {

			}

			@Override
			public void startTimeLoop() {
				MyLog.log("startTimeLoop::");
			}

			@Override
			public void OnMosSdkStop(boolean flag) {
				MyLog.log("stop??????" + flag);
			}
		});
		initData();

		FileUtil.getStorageSize(mContext);
	}

	/**
	 * Calls StorageManager.getVolumeList and the StorageVolume methods by reflection, then returns
	 * the path of the first volume whose removable flag equals is_removale. With is_removale set
	 * to false, for example, this is usually the built-in storage. If no volume matches, or any
	 * reflective lookup or call throws one of the caught exceptions, the result is null.
	 */
	private String getStoragePath(Context mContext, boolean is_removale) {
		// 首先通过 Context 获取系统服务对象
		StorageManager mStorageManager = (StorageManager) mContext
				.getSystemService(Context.STORAGE_SERVICE);
		Class<?> storageVolumeClazz = null;
		try {
			storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
			// 通过反射获取 StorageManager 的 getVolumeList 方法
			Method getVolumeList = mStorageManager.getClass().getMethod(
					"getVolumeList");
			// 通过反射获取 StorageVolume 中的相关变量或方法
			Method getPath = storageVolumeClazz.getMethod("getPath");
			Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
			// 调用 getVolumeList 方法获取存储设备列表，返回值为数组
			Object result = getVolumeList.invoke(mStorageManager);
			final int length = Array.getLength(result);
			for (int i = 0; i < length; i++) {
				Object storageVolumeElement = Array.get(result, i);
				// 使用 StorageVolume 中的 getPath 方法获得存储路径
				String path = (String) getPath.invoke(storageVolumeElement);
				boolean removable = (Boolean) isRemovable
						.invoke(storageVolumeElement);
				MyLog.log("removable::" + removable);
				// 当存储设备匹配时返回该对象，否则为 null
				if (is_removale == removable) {
					return path;
				}
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Built by getMosSource and read by setListView on the main thread through message 0.
	 */
	ArrayList<String> sourceList;

	private void initData() {
		MyLog.log("调用录音上传接口");
		// The listener may be called from a thread other than the main one, so it only fills
		// sourceList and posts messages; it never touches views directly.
		MosHelper.startCheck(new MosHelper.mosSourceListener() {
			@Override
			public void getMosSource(String testTest,
					ArrayList<String> source) {
				// A new list is made on each callback: a first line with the test time, then the
				// score lines in the order MosHelper supplies them.
				sourceList = new ArrayList<String>();

				sourceList.add("测试时间：" + testTest);
				sourceList.addAll(source);
				for (int i = 0; i < sourceList.size(); i++) {
					MyLog.log(sourceList.get(i) + "\n");
				}
				// Sends code 7 before code 0, so the loading dialog closes before the list adapter
				// is replaced.
				handler.sendEmptyMessage(7);
				handler.sendEmptyMessage(0);
			}

			@Override
			public void getMosIMEIAndId(String IMEI, String sourceId) {
				MyLog.log("IMEI::" + IMEI);
				Message message = handler.obtainMessage();
				message.obj = "IMEI::" + IMEI + "\n" + "sourceID:" + "\n"
						+ sourceId;
				message.what = 8;
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * The positive button runs startRemote again with a new listener; the negative button only
	 * closes the alert.
	 */
	private void showAlertDialog(String mess) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示！");
		builder.setMessage(mess);
		builder.setPositiveButton("再次测试", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startRemote();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	public static boolean flag = false;

	@Override
	public void onClick(View v) {
		// R.id.mos_record has this listener too, but it has no case here and falls through to
		// default, which does nothing.
		switch (v.getId()) {
		case R.id.mos_test_start:
			startRemote();
			break;
		case R.id.mos_test:
			getreport();
			break;
		case R.id.mos_play:
			// player is null until getreport succeeds, and it goes back to null if preparing
			// fails, so the button does nothing in that state.
			if (player == null) {
				break;
			}
			if (PLAY) {
				// Pausing and then seeking to 0 works as a stop with rewind, so the next start
				// plays from the beginning.
				player.pause();
				player.seekTo(0);
				PLAY = false;
				play.setText("startPlayer");
			} else {
				player.start();
				PLAY = true;
				play.setText("stopPlayer");
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Reads the Call and Test directories on primary storage and logs the Test files' modification
	 * times, sorted from oldest to newest. File.list returns null when a directory is missing or
	 * unreadable, and both arrays are used without a null check.
	 */
	public void getRecordFile() {

		List<String> list = new ArrayList<String>();
		List<String> alist = new ArrayList<String>();
		List<String> clist = new ArrayList<String>();
		List<Long> ll = new ArrayList<Long>();
		final String path1 = "/storage/emulated/0/Call";
		File file = new File(path1);
		String[] tempList1 = file.list();
		int lastFileNum = tempList1.length;
		// Arrays.asList returns a fixed-size view backed by the array, so this list cannot take
		// adds or removes.
		list = Arrays.asList(tempList1);
		MyLog.log("list::" + list.size() + "lastFileNum::" + lastFileNum);
		final String path2 = "/storage/emulated/0/Test";
		File file1 = new File(path2);
		String[] tempList2 = file1.list();
		alist = Arrays.asList(tempList2);
		MyLog.log("list::" + alist.size());
		for (int i = 0; i < alist.size(); i++) {
			File f = new File("/storage/emulated/0/Test/" + alist.get(i));
			ll.add(f.lastModified());
		}
		Collections.sort(ll);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < ll.size(); i++) {
			MyLog.log("" + ll.get(i));
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(ll.get(i));
			MyLog.log(sdf.format(cal.getTime()));
		}
	}

	/**
	 * Releases any earlier player and resets the toggle before building a new one, so only one
	 * MediaPlayer is held at a time.
	 */
	private void getreport() {
		if (player != null) {
			player.release();
			PLAY = false;
			play.setText("startPlayer");
		}
		player = new MediaPlayer();
		try {
			player.setDataSource("/storage/emulated/0/test.amr");
			// prepare runs synchronously on the main thread, and getDuration is valid only after
			// it returns. The duration is in milliseconds.
			player.prepare();
			int time = player.getDuration();
			MyLog.log("time::" + time);
		} catch (Exception e) {
			e.printStackTrace();
			// If setting the source or preparing fails, the half-built player is released and set
			// to null so that the play button ignores it.
			player.release();
			player = null;
		}
	}

	public void startRemote() {

		// The instance comes from a static factory; the listener below replaces any listener that
		// was set before.
		remoteCaseUtil = RemoteCaseUtil.getRemoteCaseUtil(mContext);
		remoteCaseUtil.setTestFinishListener(new RemoteCaseUtil.onTestStateListener() {

			@Override
			public void testFinish() {
				Message mes = handler.obtainMessage(2, "测试结束...");
				handler.sendMessage(mes);
				MyLog.log("测试结束");
				// testFinish stops the util and drops the field, so a later onDestroy finds null
				// and does not stop it a second time.
				if (remoteCaseUtil != null) {
					remoteCaseUtil.stop();
					remoteCaseUtil = null;
				}
			}

			@Override
			public void showDetailLog(String mes) {
				Message mess = handler.obtainMessage(1, mes);
				handler.sendMessage(mess);
				MyLog.log("showDetailLog");
			}

			@Override
			public void callFail(String errcode, String message) {
				// Code 3 both shows the message and closes the loading dialog.
				Message mes = handler.obtainMessage(3, message);
				handler.sendMessage(mes);
				MyLog.log("callFail:errCode::" + errcode + "，message::"
						+ message);
				// For error code 0101 only, the test stops and startRemote runs again, which
				// registers a new listener. A repeated 0101 repeats this cycle.
				if (errcode.equals("0101")) {
					if (remoteCaseUtil != null) {
						remoteCaseUtil.stop();
						remoteCaseUtil = null;
						startRemote();
					}
				}

			}

			@Override
			public void endCall() {
				MyLog.log("endCall from mainActivity");
			}
		});
		// start runs only when init returns true; otherwise nothing starts and the field keeps the
		// uninitialized instance. start receives a place name and two coordinates.
		if (remoteCaseUtil.init()) {
			remoteCaseUtil.start("中国江西省南昌市青云谱区", 115.922791, 28.655556);
		}
	}

	private Dialog dialog;
	private TextView proText;

	/**
	 * Inflates the loading layout, starts its animation and sets proText as a side effect, which
	 * the handler later updates for codes 5 and 6. The dialog cannot be cancelled with the back
	 * key, so it stays up until code 3 or 7 dismisses it.
	 */
	public Dialog createLoadingDialog(Context context, String msg) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.mos_loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.mos_dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v
				.findViewById(R.id.mos_loading_img);
		proText = (TextView) v.findViewById(R.id.mos_loading_text);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.mos_loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		proText.setText(msg);

		Dialog loadingDialog = new Dialog(context,
				R.style.mos_loading_dialog);// 创建自定义样式dialog

		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;

	}

	private void ftpTest() {
		// Runs on its own thread, because Android throws NetworkOnMainThreadException for socket
		// work on the main thread.
		new Thread() {
			@Override
			public void run() {
				FTPClient client = new FTPClient();
				String host = "203.0.113.10";
				try {
					// 连接
					client.connect(host, 21);
					client.login("FTP_USER", "FTP_PASSWORD");
					// 登录后读取应答码
					int returnCode = client.getReplyCode();
					MyLog.log("returnCode::" + returnCode);
					// FTP reply 230 means the login was accepted. Any other reply is logged and
					// nothing is uploaded.
					if (returnCode == 230) {
						// 创建目录
						client.makeDirectory("\\");
						// 上传文件之前，调用如下两个方法。
						client.setBufferSize(1024);
						client.setControlEncoding("UTF-8");
						// 执行上传动作
						client.enterLocalPassiveMode();
						FileInputStream fis = new FileInputStream(
								"/storage/emulated/0/test.json");
						boolean flag = client.storeFile("haha.json", fis);
						MyLog.log("flag::" + flag);
						returnCode = client.getReplyCode();
						MyLog.log("returnCode::" + returnCode);
						// The input stream is closed only when storeFile returns. An exception
						// before that skips the close and goes to the catch.
						fis.close();

					} else {
						MyLog.log("连接FTP失败::" + returnCode);
					}

				} catch (Exception e) {
					e.printStackTrace();
					MyLog.log(e.toString());
				}

			}
		}.start();
	}

	/**
	 * Splits a fixed address string into a provincial part and a city part and returns them as
	 * "province,city". The country prefix is stripped first. The address then matches a 省 suffix,
	 * one of the four listed municipalities, or 自治区, checked in that order; anything else is
	 * logged and "中国,中国" is returned without writing the login file.
	 */
	public String getProvince() {
		long t = System.currentTimeMillis();
		MyLog.log(t + "");
		String name = "";
		String city = "";
		String mess = "中国江西省南昌市西湖区示例路1号";
		if (mess.startsWith("中国")) {
			mess = mess.replace("中国", "");
		}
		// xx省
		if (mess.contains("省")) {
			String[] s1 = mess.split("省");
			name = s1[0] + "省";
			MyLog.log("province:::" + name);
			// 直辖市
		} else if (mess.contains("北京市") || mess.contains("天津市")
				|| mess.contains("上海市") || mess.contains("重庆市")) {
			// The first three characters are taken as the municipality name. For "上海市浦东新区X路", name
			// is "上海市", the remainder is "浦东新区X路", and city becomes "浦东新区", cut at the first 区, or
			// at the first 县 if there is no 区.
			char[] arr = mess.toCharArray();
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(arr[0]);
			stringBuilder.append(arr[1]);
			stringBuilder.append(arr[2]);
			name = stringBuilder.toString();
			MyLog.log("直辖市：" + name);
			// split takes a regular expression. These Chinese names contain no regex
			// metacharacters, so they match literally.
			String[] s1 = mess.split(name);
			String temp = s1[s1.length - 1];
			if (temp.contains("区")) {
				String[] s2 = temp.split("区");
				city = s2[0] + "区";
			} else if (temp.contains("县")) {
				String[] s2 = temp.split("县");
				city = s2[0] + "县";
			}
			MyLog.log("city::" + city);
			writeLogin(name, city);
			return name + "," + city;
			// 自治区
		} else if (mess.contains("自治区")) {
			String[] s1 = mess.split("自治区");
			name = s1[0] + "自治区";
			MyLog.log("province:::" + name);
		} else {
			MyLog.log("这是什么地方？？" + mess);
			FileUtil.writeLog("这是什么地方::" + mess);
			return "中国,中国";
		}
		// 省级名称之后的部分
		String[] n_s1 = mess.split(name);
		// The last split piece is the text after the final occurrence of the provincial name. For
		// "X省Y市Z区", string1 is "Y市Z区".
		String string1 = n_s1[n_s1.length - 1];
		// 结果：xx自治州/xx盟/xx地区/xx市
		String string2 = "";
		String temp = "";
		// City suffixes are tried in the order 自治州, 盟, 地区, 市, and the text is cut at the first one
		// that occurs. "Y市Z区" gives "Y市". If none occurs, city stays empty, but the login file is
		// still written.
		if (string1.contains("自治州")) {
			String[] n_s2 = string1.split("自治州");
			temp = "自治州";
			string2 = n_s2[0] + temp;
		} else if (string1.contains("盟")) {
			String[] n_s2 = string1.split("盟");
			temp = "盟";
			string2 = n_s2[0] + temp;
		} else if (string1.contains("地区")) {
			String[] n_s2 = string1.split("地区");
			temp = "地区";
			string2 = n_s2[0] + temp;
		} else if (string1.contains("市")) {
			String[] n_s2 = string1.split("市");
			temp = "市";
			string2 = n_s2[0] + temp;
		} else {
			MyLog.log("这是什么地方？？" + mess);
			FileUtil.writeLog("这是什么地方::" + mess);
		}
		city = string2;
		MyLog.log("city::" + city);

		long tt = System.currentTimeMillis();
		MyLog.log(tt + "");
		// The elapsed parsing time in milliseconds is logged.
		long ttt = tt - t;
		MyLog.log(ttt + "");
		writeLogin(name, city);
		return name + "," + city;
	}

	/**
	 * FileOutputStream without the append flag truncates the file, so each call replaces the whole
	 * login file. createNewFile throws if the data directory does not exist, and that exception is
	 * only printed.
	 */
	public void writeLogin(String pro, String city) {

		File file = new File("/storage/emulated/0/cmri.ots/"
				+ OTSEngineConf.VERSION_CODE + "/data/login.txt");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String s = "用户信息\n" + "省份," + pro + "\n" + "市区," + city + "\n"
				+ "手机号码,13900000000" + "\n";
		try {
			OutputStream out = new FileOutputStream(file);
			// The text is encoded as GB2312 rather than the platform default, so readers of the
			// file must decode it with the same charset.
			out.write(s.getBytes("GB2312"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void testOts() {

		MosHelper.stopSdk();

	}

	private void uploadFile() {
		FileUtil.writeModelMessFile("S6", "test1234567890");

	}

	private void uploadModelMess() {
		String modelMess = "手机型号：" + android.os.Build.MODEL + ",\n"
				+ "SDK版本：" + android.os.Build.VERSION.SDK_INT + ",\n"
				+ "系统版本：" + android.os.Build.VERSION.RELEASE + ",\n"
				+ "品牌：" + android.os.Build.BRAND;
		// The device description is stored under the model name as its key.
		FileUtil.writeModelMessFile(Build.MODEL, modelMess);
	}

	private void getPhoneType() {
		// The tag selects one of four outcomes: 0 uploads the model details, 1 and 3 copy
		// MosSdkUpdata.recordPath into both recordPath and recordName, and 2, or any other value,
		// leaves both fields unchanged.
		int tag = MosSdkUpdata.FindModleFromJson(android.os.Build.MODEL);
		if (tag == 0) {
			MyLog.log("没有该型号手机的适配");
			uploadModelMess();
		} else if (tag == 1) {
			MyLog.log("白名单");
			recordPath = MosSdkUpdata.recordPath;
			recordName = MosSdkUpdata.recordPath;
		} else if (tag == 2) {
			MyLog.log("黑名单");
		} else if (tag == 3) {
			MyLog.log("灰名单");
			recordPath = MosSdkUpdata.recordPath;
			recordName = MosSdkUpdata.recordPath;
		}
		MyLog.log("recordPath:" + recordPath);
		MyLog.log("recordName:" + recordName);
	}

	/**
	 * Any failure, including a missing file, bad JSON or a missing "version" key, gives 0.
	 */
	private int getLocalVersion() {
		int version;
		try {
			FileInputStream in = new FileInputStream(new File(
					"/storage/emulated/0/cmri.ots/3.0.9/log/phonetype/phonetype.json"));
			String json = GetStream2String(in);
			JSONObject object = new JSONObject(json);
			version = object.getInt("version");
		} catch (Exception e) {
			e.printStackTrace();
			version = 0;
		}
		return version;
	}

	/**
	 * Looks in the white list first, then the black list, then the grey list, and stops at the
	 * first lookup that returns a non-empty message. Each successful lookup sets recordPath and
	 * recordName as a side effect, and the log lines print those values.
	 */
	public void FindModleFromList(File file) {
		String modle = android.os.Build.MODEL;
		String greyMess = null;

		String whiteMess = FindModleFromJson("white_list", modle);
		if (TextUtils.isEmpty(whiteMess)) {
			String blackMess = FindModleFromJson("black_list", modle);
			if (TextUtils.isEmpty(blackMess)) {
				greyMess = FindModleFromJson("grey_list", modle);
				if (!TextUtils.isEmpty(greyMess)) {
					MyLog.log("greyMess:" + greyMess);
					MyLog.log("path:" + recordPath);
					MyLog.log("name:" + recordName);
				}
			} else {
				MyLog.log("blackMess:" + blackMess);
				MyLog.log("path:" + recordPath);
				MyLog.log("name:" + recordName);
			}
		} else {
			MyLog.log("whiteMess:" + whiteMess);
			MyLog.log("path:" + recordPath);
			MyLog.log("name:" + recordName);
		}

	}

	private String recordPath = "";
	private String recordName = "";

	/**
	 * Returns "model，list" when the list and the model entry are both found; otherwise it returns
	 * an empty string. optJSONObject returns null for a missing key, so the toString call after it
	 * throws, and the catch turns that into the empty result. If file_path is present but file_ext
	 * is missing, recordPath is already updated when the exception is thrown.
	 */
	private String FindModleFromJson(String nameList, String modle) {
		MyLog.log("nameList::" + nameList);
		String returnMess = "";
		try {
			FileInputStream in = new FileInputStream(new File(
					"/storage/emulated/0/phonetype.json"));
			String json = GetStream2String(in);
			JSONObject object = new JSONObject(json);
			int version = object.getInt("version");
			MyLog.log("version::" + version);
			JSONObject arr = object.optJSONObject(nameList);
			MyLog.log("arr:" + arr.toString());
			JSONObject modleArr = arr.optJSONObject(modle);
			MyLog.log("modle:" + modleArr.toString());
			recordPath = modleArr.getString("file_path");
			recordName = modleArr.getString("file_ext");
			returnMess = modle + "，" + nameList;
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.log(e.toString());
		}

		return returnMess;
	}

	/**
	 * 将输入流转化为String
	 * 
	 * @param is
	 * @return
	 */
	public String GetStream2String(InputStream is) {
		// Copies the stream in 1 KB chunks and decodes it with the platform default charset. The
		// stream is closed only on success; an IOException returns null.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int len = 0;
		try {
			while ((len = is.read(b)) != -1) {
				baos.write(b, 0, len);
			}
			is.close();
			baos.close();
			return new String(baos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;

	}

	@Override
	protected void onDestroy() {
		// The remote test, the SDK and the player are all shut down before super.onDestroy.
		if (remoteCaseUtil != null) {
			remoteCaseUtil.stop();
		}
		MosHelper.stopSdk();
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		MyLog.log("onResume");
		super.onResume();
	}

	public void test() {
		CopyFileAndWavUtil copyFileAndWavUtil = new CopyFileAndWavUtil();
		copyFileAndWavUtil.setISSERVER(true);
		copyFileAndWavUtil.setISCUT(true);
		copyFileAndWavUtil.setTime(1);
		copyFileAndWavUtil.setISONCE(false);
		copyFileAndWavUtil.setMODLE_A2(false);

	}

	public void setListView() {
		MyLog.log("分数list：" + sourceList.size());
		for (int i = 0; i < sourceList.size(); i++) {
			MyLog.log("sourceList:" + sourceList.get(i));
		}
		// A new adapter is built on every refresh, with each row's text placed in the mos_text
		// view of mos_list_item. sourceList must already be set, or the size call at the top
		// throws.
		adapter = new ArrayAdapter<String>(mContext,
				R.layout.mos_list_item, R.id.mos_text,
				sourceList);
		listview.setAdapter(adapter);
	}

	private ArrayAdapter<String> adapter;
	ArrayList<ReportDetail> mReportDetails = new ArrayList<ReportDetail>();

}
