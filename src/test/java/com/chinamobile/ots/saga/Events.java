package com.chinamobile.ots.saga;

import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Callback events of the platform client, added on any thread. next() runs the main looper while
 * it waits, since the SDK's HTTP replies reach a caller on the main thread through it.
 */
public class Events<T> {

    private final BlockingQueue<T> queue = new LinkedBlockingQueue<>();

    public void add(T event) {
        queue.add(event);
    }

    /** The next event, or null after 15 s. */
    public T next() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T event = queue.poll(20, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
        }
        return null;
    }
}
