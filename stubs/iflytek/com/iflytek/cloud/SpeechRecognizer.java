/*
 * Stand-in for the iFlytek speech SDK's dictation (no registry serves it; the cloud recognition
 * service is not rebuilt). startListening records the microphone (16 kHz mono 16-bit PCM) and
 * reports its volume; stopListening writes the recording as a WAV file to the "asr_audio_path"
 * parameter and delivers the last result, which holds no words since nothing recognises them;
 * cancel drops the recording. Callbacks arrive on the main thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static final int SAMPLE_RATE = 16000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private volatile boolean listening;
    private Thread recordThread;
    private ByteArrayOutputStream pcm;
    private RecognizerListener listener;
    private int sn;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /**
     * Recording goes on until stopListening or cancel is called, and asr_audio_path is the only
     * parameter read; the iFlytek SDK also ends a session by itself after the silence set by
     * vad_eos and may send results while speech goes on, which this stub never does.
     */
    public int startListening(RecognizerListener recognizerListener) {
        if (listening) {
            return 20017;
        }
        listener = recognizerListener;
        pcm = new ByteArrayOutputStream();
        listening = true;
        final ByteArrayOutputStream out = pcm;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(out);
            }
        }, "SpeechRecognizer");
        recordThread.start();
        final RecognizerListener l = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onBeginOfSpeech();
            }
        });
        return 0;
    }

    private void record(ByteArrayOutputStream out) {
        int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 3200);
        AudioRecord audio;
        try {
            audio = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            audio.startRecording();
        } catch (RuntimeException e) {
            return;
        }
        byte[] buffer = new byte[size];
        try {
            while (listening) {
                int n = audio.read(buffer, 0, buffer.length);
                if (n > 0) {
                    synchronized (out) {
                        out.write(buffer, 0, n);
                    }
                    final int volume = volumeOf(buffer, n);
                    final RecognizerListener l = listener;
                    final byte[] data = java.util.Arrays.copyOf(buffer, n);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            l.onVolumeChanged(volume, data);
                        }
                    });
                } else {
                    Thread.sleep(20);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            audio.stop();
            audio.release();
        }
    }

    /** Volume 0-30 from the mean amplitude of 16-bit little-endian samples. */
    private static int volumeOf(byte[] buffer, int n) {
        long sum = 0;
        int count = n / 2;
        for (int i = 0; i + 1 < n; i += 2) {
            sum += Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)));
        }
        return count == 0 ? 0 : (int) Math.min(30, sum / count * 30 / 32768);
    }

    public void stopListening() {
        if (!listening) {
            return;
        }
        finishRecording();
        final RecognizerListener l = listener;
        String path = params.get("asr_audio_path");
        SpeechError error = null;
        if (path != null) {
            try {
                writeWav(new File(path), pcm.toByteArray());
            } catch (IOException e) {
                error = new SpeechError(10109, "cannot write " + path + ": " + e.getMessage());
            }
        }
        final SpeechError failure = error;
        final String result = "{\"sn\":" + (++sn) + ",\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[]}";
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onEndOfSpeech();
                if (failure != null) {
                    l.onError(failure);
                } else {
                    l.onResult(new RecognizerResult(result), true);
                }
            }
        });
    }

    public void cancel() {
        if (listening) {
            finishRecording();
        }
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    private void finishRecording() {
        listening = false;
        if (recordThread != null) {
            try {
                recordThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
    }

    private static void writeWav(File file, byte[] data) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        int byteRate = SAMPLE_RATE * 2;
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(new byte[]{'R', 'I', 'F', 'F'});
            writeInt(out, 36 + data.length);
            out.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
            writeInt(out, 16);
            writeShort(out, 1);
            writeShort(out, 1);
            writeInt(out, SAMPLE_RATE);
            writeInt(out, byteRate);
            writeShort(out, 2);
            writeShort(out, 16);
            out.write(new byte[]{'d', 'a', 't', 'a'});
            writeInt(out, data.length);
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static void writeInt(FileOutputStream out, int v) throws IOException {
        out.write(new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)});
    }

    private static void writeShort(FileOutputStream out, int v) throws IOException {
        out.write(new byte[]{(byte) v, (byte) (v >> 8)});
    }
}
