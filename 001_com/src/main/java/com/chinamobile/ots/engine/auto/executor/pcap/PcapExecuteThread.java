/*
 * Loads a packet-capture module from an APK file at run time and drives it through reflection, in
 * the order setup, execute, wait or poll, stop, teardown. Construction loads the module's class,
 * creates an instance and calls setup4test with a Bundle built from the configuration. startPcap
 * calls executeTest; when a Handler was given, it also starts a thread that posts the module's
 * status list every second until isTestFinish is true. The loaded class and instance are shared
 * fields. If loading fails they stay null: setup and the wait methods then return early, while
 * start, stop and teardown fail inside their catch blocks and only print the stack trace.
 */
package com.chinamobile.ots.engine.auto.executor.pcap;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.ots.engine.confg.GlobalConfEngine;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.handler.HandlerWorkingManager;
import com.chinamobile.ots.util.handler.OnHandlerWorking;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class PcapExecuteThread extends Thread {


    /**
     * Full path of the APK holding the capture module, set in prepare4Pcap.
     */
    private String dexpath;
    /**
     * Directory where DexClassLoader writes optimized dex output: the app's private files
     * directory plus a separator.
     */
    private String dexoutputpath;
    /**
     * Null until loading succeeds. setupForPcap and both wait methods return early on null.
     */
    private Class<?> localClass;
    private Object instance;
    /**
     * Holds the most recent settings Bundle passed to setup4test.
     */
    private Bundle paramBundle4Test;
    private Context context;
    private PcapConfiguration pcapConfiguration;
    /**
     * Target for status messages with what 250. When null, startPcap skips status polling.
     */
    private Handler handler;

    public PcapExecuteThread(Context context, PcapConfiguration pcapConfiguration, Handler handler) {
        this.context = context;
        this.pcapConfiguration = pcapConfiguration;
        this.prepare4Pcap();
        this.handler = handler;
    }

    public PcapExecuteThread(Context context, PcapConfiguration pcapConfiguration) {
        this.context = context;
        this.pcapConfiguration = pcapConfiguration;
        this.prepare4Pcap();
    }


    /**
     * Changes both report paths on the shared configuration object in place, then reruns
     * setup4test so the module receives a Bundle carrying the new paths.
     */
    public void updatePcapReportFilePathConfiguration(String reportDetailFilePath, String ReportAbstractFilePath) {
        pcapConfiguration.reportDetailFilePath = reportDetailFilePath;
        pcapConfiguration.reportAbstractFilePath = ReportAbstractFilePath;
        new HandlerWorkingManager(new OnHandlerWorking() {
            @Override
            public Object handlerWorking(Object[] args) {
                setupForPcap();

                return true;
            }
        }).work(-1, null);
    }

    private void prepare4Pcap() {
        new HandlerWorkingManager(new OnHandlerWorking() {
            @Override
            public Object handlerWorking(Object[] args) {


                // Defaults to the internal files directory. When
                // GlobalConfEngine.isUseInnerCapacity is false, the APK is looked up in the OTS
                // capacity directory instead.
                String temp = context.getFilesDir().getAbsolutePath();
                if (!GlobalConfEngine.isUseInnerCapacity) {
                    temp = OTSDirManager.getFullPath(OTSDirManager.OTS_CAPACITY_DIR);
                }

                dexpath = temp + File.separator + "OTS_PCAP.apk";
                dexoutputpath = context.getFilesDir() + File.separator;
                // Loading must come before setup, because setupForPcap returns at once while
                // localClass is null.
                LoadAPK(context, dexpath, dexoutputpath);
                setupForPcap();

                return true;
            }
        }).work(-1, null);
    }

    private Bundle getSettings() {
        /*
                            "taskItemOutputPath" 		Abstract NPT Output Report Path
                            "taskItemOutputDetailReportPath" Detail NPT Report Path
                            "taskItemLogPath" 			Log path
                            "OTSCloudServerIP" 			Cloud Server IP
                            "OTSCloudServerPort" 		Cloud Server Port
                            "OTSPackageName" 			package name
                            "OTSSDKVersionName" 		SDK version name
                            "OTSLanguageCode" 			SDK language

                            "isManual"
                            "stopType"
                            "taskTime"
                            "packageSize"
                            "timeOut"
         */
        Bundle paramBundle4Pcap = new Bundle();

        // Keys follow the list above. The two report paths come from the configuration and can be
        // replaced through updatePcapReportFilePathConfiguration.
        paramBundle4Pcap.putString("taskItemOutputPath", pcapConfiguration.reportAbstractFilePath);
        paramBundle4Pcap.putString("taskItemOutputDetailReportPath", pcapConfiguration.reportDetailFilePath);
        paramBundle4Pcap.putString("taskItemLogPath", OTSDirManager.SD_PATH + OTSDirManager.OTS_LOG_DIR);
        paramBundle4Pcap.putString("OTSCloudServerIP", SagaUrl.IP);
        paramBundle4Pcap.putString("OTSCloudServerPort", SagaUrl.PORT);
        paramBundle4Pcap.putString("OTSPackageName", context.getPackageName());
        paramBundle4Pcap.putString("OTSSDKVersionName",
                ComponentUtil.getSelfVersionName(context, OTSDirManager.OTS_VERSION_CODE));
        paramBundle4Pcap.putString("OTSLanguageCode", "zh");

        // Manual-only keys are added only when isManual is true. Otherwise "isManual" is missing
        // from the Bundle rather than stored as false.
        if (pcapConfiguration.isManual()) {
            paramBundle4Pcap.putBoolean("isManual", pcapConfiguration.isManual());
            paramBundle4Pcap.putString("stopType", pcapConfiguration.getStopType());
            paramBundle4Pcap.putString("taskTime", pcapConfiguration.getTaskTime());
            paramBundle4Pcap.putString("packageSize", pcapConfiguration.getPackageSize());
            paramBundle4Pcap.putString("timeOut", pcapConfiguration.getTimeOut());
        }
        return paramBundle4Pcap;
    }


    /**
     * 阻塞直到抓包模块报告测试结束
     */
    public void waitForPcapEnd() {
        // Returns at once when the module never loaded.
        if (localClass == null) return;
        try {
            // Pauses 50 ms, then polls isTestFinish every 20 ms with no time limit. An interrupt
            // or reflection error ends the wait early after printing the stack trace.
            Thread.sleep(50);

            Method isFinishMethod = localClass.getMethod("isTestFinish");
            boolean isPcapFinish = (boolean) isFinishMethod.invoke(instance);

            while (isPcapFinish == false) {
                Thread.sleep(20);
                isPcapFinish = (boolean) isFinishMethod.invoke(instance);
                if (isPcapFinish) {
                    break;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * 阻塞直到抓包模块报告测试结束，最多等待 wait_time 毫秒
     *
     * @param wait_time
     */
    public void waitForPcapEnd(long wait_time) {
        if (localClass == null) return;
        try {
            Thread.sleep(50);

            Method isFinishMethod = localClass.getMethod("isTestFinish");
            boolean isPcapFinish = (boolean) isFinishMethod.invoke(instance);

            // Elapsed time is measured from after the first poll, so the initial 50 ms pause is
            // not counted.
            long start_time = System.currentTimeMillis();
            long end_time = System.currentTimeMillis();

            while (isPcapFinish == false) {
                // Example: with wait_time 100, polling runs about every 20 ms and stops once more
                // than 100 ms have passed, so the return can come up to one poll interval late.
                // With wait_time 0 one extra poll still happens, because the first difference is
                // 0.
                if (end_time - start_time <= wait_time) {
                    Thread.sleep(20);
                    isPcapFinish = (boolean) isFinishMethod.invoke(instance);
                    if (isPcapFinish) {
                        break;
                    }
                    end_time = System.currentTimeMillis();
                } else {
                    break;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public void startPcap() {
        new HandlerWorkingManager(new OnHandlerWorking() {
            @Override
            public Object handlerWorking(Object[] args) {
                try {
                    // getDeclaredMethod with setAccessible allows a non-public executeTest to be
                    // called. It finds only methods declared on the loaded class itself, not
                    // inherited ones.
                    Method executeMethod = localClass.getDeclaredMethod("executeTest");
                    executeMethod.setAccessible(true);
                    executeMethod.invoke(instance);
                    // Status polling starts only after executeTest returns, and only when a
                    // Handler was supplied.
                    if (handler != null) {
                        checkPcapStatus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }
        }).work(-1, null);
    }

    public void stopPcap() {
        try {
            Method stopExecute;
            // Same declared-method lookup as executeTest, run on the caller's thread rather than
            // through HandlerWorkingManager.
            stopExecute = localClass.getDeclaredMethod("stopTask");
            stopExecute.setAccessible(true);
            stopExecute.invoke(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear4Pcap() {
        try {
            // getMethod requires teardown4test to be public, unlike the declared lookups used for
            // setup, execute and stop.
            Method teardownMethod = localClass.getMethod("teardown4test");
            teardownMethod.invoke(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The return value is ignored by prepare4Pcap; later calls depend on the localClass and
     * instance fields set here.
     */
    private Object LoadAPK(Context context, String dexpath, String dexoutputpath) {


        // With the system class loader as parent, the APK's classes resolve against platform
        // classes rather than this app's classes.
        ClassLoader localClassLoader = ClassLoader.getSystemClassLoader();

        // The null library search path means the APK is loaded without any native library
        // directory.
        DexClassLoader localDexClassLoader = new DexClassLoader(dexpath, dexoutputpath, null, localClassLoader);
        try {
            localClass = localDexClassLoader.loadClass("com.evrerel.ots_cap.MainActivity");
            Constructor<?> localConstructor = localClass.getConstructor();
            // Requires a public no-argument constructor. On any failure the exception is printed
            // and instance keeps its earlier value, null on the first load.
            instance = localConstructor.newInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
            return instance;
        }
        return instance;
    }

    private void setupForPcap() {
        if (localClass == null) return;


        try {
            Method setupMethod = localClass.getDeclaredMethod("setup4test", Context.class, Bundle.class);
            setupMethod.setAccessible(true);
            // The settings are rebuilt on every setup, so changed report paths are picked up.
            paramBundle4Test = getSettings();
            String errstring = (String) setupMethod.invoke(instance, context, paramBundle4Test);

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void checkPcapStatus() {
        Thread t = new Thread(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {

                boolean flag = false;
                try {
                    Method m1;
                    Method m2;
                    Object tmp;
                    Object statues;
                    // The first status poll comes one second after start. Each round reads
                    // isTestFinish and then checkStatus2, and posts the list even on the round
                    // that sees the test finished, so the last message reflects the finished
                    // state.
                    Thread.sleep(1000);
                    m1 = localClass.getMethod("isTestFinish");
                    while (!flag) {
                        tmp = m1.invoke(instance);
                        flag = (Boolean) tmp;
                        // checkStatus2 must return a List of strings. The cast is unchecked, so a
                        // wrong element type only shows up when the handler reads the list.
                        m2 = localClass.getMethod("checkStatus2");
                        statues = m2.invoke(instance);

                        List<String> list = (List<String>) statues;
                        // The handler must match code 250 to pick up these status lists.
                        Message msg = Message.obtain();
                        msg.what = 250;
                        msg.obj = list;
                        handler.sendMessage(msg);
                        Thread.sleep(1000);

                    }
                    return;
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        // checkPcapStatus returns right away. Polling continues on the new thread until the test
        // finishes or an exception ends it.
        t.start();


    }

}
