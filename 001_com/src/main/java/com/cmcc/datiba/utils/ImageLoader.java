/*
 * Loads network images into ImageViews through a process-wide singleton. An LruCache answers
 * repeat URLs at once, misses become tasks in a shared deque that a fixed thread pool drains, and
 * results reach the view on the main thread. Each loadImage call adds one task and submits one
 * worker that takes one task, the newest under LIFO or the oldest under FIFO, so the type changes
 * only the order. The view's tag holds the URL last requested for it and decides whether a
 * finished download is still wanted.
 */
package com.cmcc.datiba.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.cmcc.framework.log.LogTracer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载器：内存缓存，固定数目的下载线程，任务按FIFO或LIFO顺序执行。
 * 图片显示到ImageView时检查其tag，视图复用后不会显示旧图片。
 */
public class ImageLoader {
	private static final String TAG = ImageLoader.class.getSimpleName();

	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader mInstance;

	private final LruCache<String, Bitmap> mCache;
	private final ExecutorService mThreadPool;
	private final LinkedList<Runnable> mTasks = new LinkedList<Runnable>();
	private final Type mType;
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount, Type type) {
		mCache = new LruCache<String, Bitmap>(CommonUtils.getMemoryCacheSize()) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		mThreadPool = Executors.newFixedThreadPool(threadCount);
		mType = type;
	}

	/**
	 * The arguments matter only on the first call; later calls return that instance unchanged.
	 */
	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (mInstance == null) {
			mInstance = new ImageLoader(threadCount, type);
		}
		return mInstance;
	}

	public void loadImage(final String url, final ImageView imageView) {
		// The tag is set before the cache check, so even a cache hit overrides any older URL that
		// a pending task might still deliver.
		imageView.setTag(url);
		Bitmap cached = mCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		synchronized (mTasks) {
			mTasks.add(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = download(url);
					if (bitmap == null) {
						// A failed download is neither cached nor shown, so a later loadImage for
						// the same URL tries again.
						return;
					}
					mCache.put(url, bitmap);
					mUiHandler.post(new Runnable() {
						@Override
						public void run() {
							// The view may have been reused for another URL during the download;
							// the bitmap then stays in the cache but is not shown.
							if (url.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			});
		}
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Runnable task;
				synchronized (mTasks) {
					task = mType == Type.LIFO ? mTasks.pollLast() : mTasks.pollFirst();
				}
				if (task != null) {
					task.run();
				}
			}
		});
	}

	private Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			LogTracer.printLogLevelDebug(TAG, "load " + url + " failed: " + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
