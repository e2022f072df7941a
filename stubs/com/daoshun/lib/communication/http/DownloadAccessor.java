/*
 * Stand-in for the outside com.daoshun.lib library: downloads a URL to a temp file with
 * HttpURLConnection, moves it to the save path when complete, reports progress and can be stopped.
 */
package com.daoshun.lib.communication.http;

import android.content.Context;

import com.daoshun.lib.communication.data.DownloadParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAccessor {

	public interface OnProgressListener {
		void onProgress(long current, long total);
	}

	private static final int TIMEOUT = 15000;

	private OnProgressListener mListener;
	private int mInterval;
	private volatile boolean mStopped;
	private volatile HttpURLConnection mConnection;

	public DownloadAccessor(Context context) {
	}

	public void setOnProgressListener(OnProgressListener listener, int interval) {
		mListener = listener;
		mInterval = interval;
	}

	/** 结束正在进行的下载，execute返回false */
	public void stop() {
		mStopped = true;
		HttpURLConnection conn = mConnection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	public Boolean execute(String url, DownloadParameter param) {
		File temp = new File(param.getTempFilePath());
		File save = new File(param.getSaveFilePath());
		boolean done = false;
		try {
			if (temp.getParentFile() != null) {
				temp.getParentFile().mkdirs();
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			mConnection = conn;
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (mStopped || conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			long total = conn.getContentLength();
			long current = 0;
			long lastReport = System.currentTimeMillis();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] b = new byte[8192];
				int n;
				while (!mStopped && (n = in.read(b)) != -1) {
					out.write(b, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					if (mListener != null && total > 0 && now - lastReport >= mInterval) {
						lastReport = now;
						mListener.onProgress(current, total);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (mStopped || (total > 0 && current != total)) {
				return false;
			}
			if (mListener != null && current > 0) {
				mListener.onProgress(current, total > 0 ? total : current);
			}
			if (save.getParentFile() != null) {
				save.getParentFile().mkdirs();
			}
			save.delete();
			done = temp.renameTo(save);
			return done;
		} catch (Exception e) {
			return false;
		} finally {
			mConnection = null;
			if (!done) {
				temp.delete();
			}
		}
	}
}
