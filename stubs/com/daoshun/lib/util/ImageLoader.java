/*
 * Stand-in for the outside com.daoshun.lib library: loads an image URL off the main thread,
 * keeps the file in a picture folder (DownloadAccessor through a temp folder), decodes it with
 * BitmapFactory and hands the bitmap and its view to a listener on the main thread.
 */
package com.daoshun.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.daoshun.lib.communication.data.DownloadParameter;
import com.daoshun.lib.communication.http.DownloadAccessor;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	public interface OnLoadListener {
		void onLoad(Bitmap bitmap, View view);
	}

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	// 同一文件同时只下载一次
	private static final ConcurrentHashMap<String, Object> FILE_LOCKS = new ConcurrentHashMap<String, Object>();

	private final Context mContext;
	private final String mPicPath;
	private final String mTempPath;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// 每个View最后请求的URL（只在主线程访问），复用的View只显示最后一次请求的图片
	private final Map<View, String> mViewUrls = new WeakHashMap<View, String>();

	public ImageLoader(Context context, String picPath, String tempPath) {
		mContext = context;
		mPicPath = picPath;
		mTempPath = tempPath;
	}

	public void loadImage(String url, View view, OnLoadListener listener) {
		loadImage(url, view, 0, 0, listener);
	}

	public void loadImage(final String url, final View view, final int width, final int height,
			final OnLoadListener listener) {
		if (url == null || url.length() == 0) {
			return;
		}
		mViewUrls.put(view, url);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(fetch(url), width, height);
				if (bitmap == null) {
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(mViewUrls.get(view))) {
							listener.onLoad(bitmap, view);
						}
					}
				});
			}
		});
	}

	private File fetch(String url) {
		String name = FileUtils.getFileFullNameByUrl(url);
		if (name == null || name.length() == 0) {
			return null;
		}
		File file = new File(mPicPath, name);
		Object lock = new Object();
		Object previous = FILE_LOCKS.putIfAbsent(file.getAbsolutePath(), lock);
		synchronized (previous != null ? previous : lock) {
			if (!file.exists()) {
				DownloadParameter param = new DownloadParameter();
				param.setSaveFilePath(file.getAbsolutePath());
				param.setTempFilePath(new File(mTempPath, name).getAbsolutePath());
				Boolean result = new DownloadAccessor(mContext).execute(url, param);
				if (result == null || !result) {
					return null;
				}
			}
		}
		return file;
	}

	private static Bitmap decode(File file, int width, int height) {
		if (file == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (width > 0 && height > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= width
					&& options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
}
