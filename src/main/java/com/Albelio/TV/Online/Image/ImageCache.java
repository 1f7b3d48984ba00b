/*
 * Stores decoded bitmaps in an LRU memory cache sized in kilobytes, and the raw downloaded bytes
 * as files named by a hash of the image URL. One instance lives in a retained fragment so it
 * survives activity restarts. Writes go to a lazily made single-thread executor, so they happen in
 * order; flush waits by queueing an empty task, and clearCache and close flush first so no queued
 * write lands after them.
 */
package com.Albelio.TV.Online.Image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.LruCache;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Two levels of image cache: decoded bitmaps in memory, and the downloaded files on disk in the
 * app's cache folder. Disk writes run on one background thread; flush waits for them.
 */
public class ImageCache {
	private static final String TAG = "ImageCache";

	private LruCache<String, Bitmap> mMemoryCache;
	private File mDiskCacheDir;
	private ExecutorService mDiskWriter;

	public static class ImageCacheParams {
		/**
		 * Default budget of 5120 kilobytes, the same unit sizeOf counts in.
		 */
		int memCacheSize = 5 * 1024; // kilobytes
		File diskCacheDir;

		public ImageCacheParams(Context context, String uniqueName) {
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}

		/** Sets the memory cache to this share (0.05 to 0.8) of the app's memory. */
		public void setMemCacheSizePercent(float percent) {
			// Converts the share of the heap to kilobytes, e.g. 0.25 of a 64 MB heap gives 0.25 ×
			// 67108864 / 1024 = 16384.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	private ImageCache(ImageCacheParams params) {
		mDiskCacheDir = params.diskCacheDir;
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts each bitmap in whole kilobytes and at least one, so a 120×120 ARGB_8888
				// bitmap of 57600 bytes weighs 56 and a tiny one still costs 1.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	/** The cache kept in a retained fragment, so it outlives the activity's restarts. */
	static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
		// When the fragment already exists its cache is returned as is and params are ignored;
		// commitAllowingStateLoss lets the add go through even after the activity's state was
		// saved.
		RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new RetainFragment();
			fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
		}
		if (fragment.cache == null) {
			fragment.cache = new ImageCache(params);
		}
		return fragment.cache;
	}

	Bitmap getBitmapFromMemCache(String data) {
		return mMemoryCache.get(data);
	}

	/** The downloaded file for data, or null when the disk cache has none. */
	byte[] getFromDiskCache(String data) {
		// The file name is the hash of the URL, the same key addBitmapToCache writes under.
		File file = new File(mDiskCacheDir, hashKey(data));
		if (!file.exists()) return null;
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			// Reads the whole file into one array sized from its length.
			byte[] bytes = new byte[(int) file.length()];
			in.readFully(bytes);
			in.close();
			return bytes;
		} catch (IOException e) {
			Log.e(TAG, "getFromDiskCache - " + e);
			return null;
		}
	}

	/** Keeps bitmap in memory and, when raw is given, queues raw for the disk cache. */
	void addBitmapToCache(final String data, Bitmap bitmap, final byte[] raw) {
		// The memory cache is always updated; a null raw means the bytes came from disk and need
		// no rewrite.
		mMemoryCache.put(data, bitmap);
		if (raw == null) return;
		diskWriter().execute(new Runnable() {
			public void run() {
				// Makes sure the folder exists before the first write.
				mDiskCacheDir.mkdirs();
				// Bytes go to a .tmp file and get the final name only once fully written, so
				// getFromDiskCache, which looks only at the final name, never reads a half-written
				// file.
				File tmp = new File(mDiskCacheDir, hashKey(data) + ".tmp");
				try {
					FileOutputStream out = new FileOutputStream(tmp);
					out.write(raw);
					out.close();
					tmp.renameTo(new File(mDiskCacheDir, hashKey(data)));
				} catch (IOException e) {
					Log.e(TAG, "addBitmapToCache - " + e);
					// A failed write removes its partial .tmp file.
					tmp.delete();
				}
			}
		});
	}

	/** Empties memory and disk. */
	void clearCache() {
		mMemoryCache.evictAll();
		// Waits for queued writes first; otherwise a write still in the queue could put a file
		// back after the folder was emptied.
		flush();
		// listFiles gives null while the folder does not exist, that is before any write; leftover
		// .tmp files are deleted too.
		File[] files = mDiskCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/** Waits until every queued disk write is done. */
	synchronized void flush() {
		// No writer yet means nothing was ever queued.
		if (mDiskWriter == null) return;
		try {
			// The writer has one thread and runs tasks in order, so once this empty task finishes,
			// every write queued before it has too. A failure while waiting is only logged.
			mDiskWriter.submit(new Runnable() {
				public void run() {
				}
			}).get();
		} catch (Exception e) {
			Log.e(TAG, "flush - " + e);
		}
	}

	/** Finishes the disk writes and stops the writer; a later write starts a new one. */
	synchronized void close() {
		flush();
		if (mDiskWriter != null) {
			// shutdown accepts no new tasks; clearing the field makes diskWriter build a fresh
			// executor on the next write.
			mDiskWriter.shutdown();
			mDiskWriter = null;
		}
	}

	private synchronized ExecutorService diskWriter() {
		if (mDiskWriter == null) {
			// A daemon thread named after TAG, so a pending write never keeps the process from
			// exiting.
			mDiskWriter = Executors.newSingleThreadExecutor(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, TAG);
					thread.setDaemon(true);
					return thread;
				}
			});
		}
		return mDiskWriter;
	}

	private static String hashKey(String data) {
		try {
			// Hex of the MD5 digest read as a positive number, so leading zero digits are dropped
			// and names may be shorter than 32 characters. Falls back to hashCode if MD5 or UTF-8
			// is unavailable.
			return new BigInteger(1, MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"))).toString(16);
		} catch (Exception e) {
			return String.valueOf(data.hashCode());
		}
	}

	public static class RetainFragment extends Fragment {
		ImageCache cache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Retaining the instance keeps this object and its cache field across configuration
			// changes instead of recreating it empty.
			setRetainInstance(true);
		}
	}
}
