/*
 * Loads an image URL into an ImageView: a memory-cache hit is set at once on the calling thread,
 * otherwise a placeholder is shown and a shared two-thread pool reads the disk cache or downloads,
 * decodes and caches, then posts the bitmap back to the main thread. mPending records the latest
 * URL each view wants, and both the worker and the main-thread post check it, so a view reused for
 * another URL never gets the old image. setPauseWork holds workers before they fetch and
 * setExitTasksEarly makes them drop their work. addImageCache must be called before loadImage,
 * which reads mImageCache.
 */
package com.Albelio.TV.Online.Image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images into ImageViews off the main thread: from the memory cache at once, else from the
 * disk cache or the network, decoded down to imageSize and cached.
 */
public class ImageFetcher {
	private static final String TAG = "ImageFetcher";
	private static final int FADE_IN_TIME = 200;

	private Resources mResources;
	private int mImageSize;
	private int mLoadingImage;
	private boolean mFadeInBitmap;
	private ImageCache mImageCache;
	/**
	 * Volatile because workers read it without taking mPauseWorkLock.
	 */
	private volatile boolean mExitTasksEarly = false;
	/**
	 * Guarded by mPauseWorkLock, which workers wait on.
	 */
	private boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();
	/** The URL that each ImageView waits for; a recycled view drops its older load. */
	private final Map<ImageView, String> mPending = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Results are posted to the main looper, the only thread that may touch the views.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** Shared by every fetcher, so a new activity starts no more threads. */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
		// Daemon threads, so queued loads never keep the process alive.
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, TAG);
			thread.setDaemon(true);
			return thread;
		}
	});

	public ImageFetcher(Context context, int imageSize) {
		mResources = context.getResources();
		mImageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
	}

	public void loadImage(final String data, final ImageView imageView) {
		Bitmap bitmap = mImageCache.getBitmapFromMemCache(data);
		if (bitmap != null) {
			// A memory hit also clears this view's pending URL, so an older load still in flight
			// is discarded when it checks mPending.
			mPending.remove(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Recorded before the task is queued, so the task's check always sees the latest URL for
		// this view.
		mPending.put(imageView, data);
		imageView.setImageResource(mLoadingImage);
		EXECUTOR.execute(new Runnable() {
			public void run() {
				synchronized (mPauseWorkLock) {
					// Waits while paused, but an exit request ends the wait; an interrupt abandons
					// the load.
					while (mPauseWork && !mExitTasksEarly) {
						try {
							mPauseWorkLock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				// Skips the fetch when exiting or when the view has since been given another URL
				// or a memory-hit image.
				if (mExitTasksEarly || !data.equals(mPending.get(imageView))) return;
				final Bitmap bitmap = fetchBitmap(data);
				mHandler.post(new Runnable() {
					public void run() {
						// Checked again on the main thread, because the view may have been
						// reassigned or work stopped during the fetch; a null bitmap leaves the
						// placeholder.
						if (bitmap == null || mExitTasksEarly || !data.equals(mPending.get(imageView))) return;
						mPending.remove(imageView);
						setImageBitmap(imageView, bitmap);
					}
				});
			}
		});
	}

	/** Reads data from the disk cache, else downloads it; decodes and caches the bitmap. */
	private Bitmap fetchBitmap(String data) {
		// A disk hit is decoded without being written back; only downloaded bytes go to the disk
		// cache.
		byte[] raw = mImageCache.getFromDiskCache(data);
		boolean downloaded = raw == null;
		if (downloaded) {
			raw = download(data);
			if (raw == null) return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only width and height.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(raw, 0, raw.length, options);
		options.inSampleSize = 1;
		// Doubles the sample size while one more halving would still leave both sides at least
		// mImageSize, e.g. 800×600 with size 100 goes 1, 2, 4 and stops because 600/8 = 75, giving
		// 200×150. If the bytes are not an image the sizes are -1, the loop does not run and
		// decoding returns null.
		while (options.outWidth / (options.inSampleSize * 2) >= mImageSize
				&& options.outHeight / (options.inSampleSize * 2) >= mImageSize) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(raw, 0, raw.length, options);
		if (bitmap != null) {
			// The memory cache keeps the sampled bitmap under the URL, not the full-size image.
			mImageCache.addBitmapToCache(data, bitmap, downloaded ? raw : null);
		}
		return bitmap;
	}

	private byte[] download(String data) {
		try {
			// Any failure, including an error status that makes getInputStream throw, is logged
			// and gives null, which leaves the placeholder.
			HttpURLConnection conn = (HttpURLConnection) new URL(data).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			conn.disconnect();
			return out.toByteArray();
		} catch (Exception e) {
			Log.e(TAG, "download " + data + " - " + e);
			return null;
		}
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (mFadeInBitmap) {
			// Fades from transparent to the bitmap over FADE_IN_TIME milliseconds; the bitmap is
			// layer 1 of the transition.
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(mResources, bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	/** Holds pending loads while true; false lets them go on. */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!pauseWork) {
				// Wakes every waiting worker; each rechecks the flags in its loop.
				mPauseWorkLock.notifyAll();
			}
		}
	}

	/** While true, pending loads stop and finished ones are not shown. */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		// Also unpauses, so waiting workers wake, see the exit flag and return. Loads dropped this
		// way are not retried when the flag is cleared.
		setPauseWork(false);
	}

	public void clearCache() {
		mImageCache.clearCache();
	}

	public void flushCache() {
		mImageCache.flush();
	}

	public void closeCache() {
		mImageCache.close();
	}
}
