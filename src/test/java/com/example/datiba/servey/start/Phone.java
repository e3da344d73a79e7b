package com.example.datiba.servey.start;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's own state that Robolectric leaves empty: one storage for the whole run (the SDK's
 * storage root settings and Environment point at it) with this machine's free space, a connected
 * mobile network, an IMEI, and the media player's duration of WAV files (from their header; other
 * files have none). Robolectric resets it for every test, so tests and the start driver call setUp
 * first.
 */
public class Phone {

    public static final String IMEI = "860000000000001";

    /** The phone's storage for the whole run: the folder where the SDK found it first. */
    private static final File STORAGE = new File(OTSDirManager.SD_PATH);

    public static void setUp() {
        STORAGE.mkdirs();
        OTSDirManager.SD_PATH = STORAGE.getPath();
        OTSEngineConf.ROOT_PATH = STORAGE.getPath();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        storage(STORAGE);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        ShadowMediaPlayer.setMediaInfoProvider(Phone::wavInfo);
    }

    /** Free space of the phone's storage in MB, as apps read it through StatFs. */
    public static void freeSpace(long mb) {
        int blocks = (int) (mb * 1024 * 1024 / 4096);
        ShadowStatFs.registerStats(STORAGE, blocks, blocks, blocks);
    }

    private static void storage(File dir) {
        dir.mkdirs();
        int block = 4096;
        ShadowStatFs.registerStats(dir, (int) Math.min(Integer.MAX_VALUE, dir.getTotalSpace() / block),
                (int) Math.min(Integer.MAX_VALUE, dir.getFreeSpace() / block),
                (int) Math.min(Integer.MAX_VALUE, dir.getUsableSpace() / block));
    }

    /** Duration in ms of a PCM WAV file: data bytes over bytes per second; null for other files. */
    private static ShadowMediaPlayer.MediaInfo wavInfo(DataSource source) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            try (RandomAccessFile wav = new RandomAccessFile((String) f.get(source), "r")) {
                byte[] h = new byte[44];
                wav.readFully(h);
                if (h[0] != 'R' || h[8] != 'W') {
                    return null;
                }
                int byteRate = (h[28] & 0xff) | (h[29] & 0xff) << 8 | (h[30] & 0xff) << 16 | (h[31] & 0xff) << 24;
                return new ShadowMediaPlayer.MediaInfo((int) ((wav.length() - 44) * 1000 / byteRate), 0);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
