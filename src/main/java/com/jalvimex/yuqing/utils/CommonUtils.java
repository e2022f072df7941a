/*
 * Static helpers: a blank-string test, an MD5 hex digest, date formatting and cutting a bitmap to
 * rounded corners.
 */
package com.jalvimex.yuqing.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {

	/**
	 * null、空串或只有空白时为true
	 */
	public static boolean isEmptyString(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * UTF-8字节的MD5，小写十六进制
	 */
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x keeps
				// leading zeros, so 0x0A becomes "0a" and the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	public static String date2Str(Date date, String pattern) {
		// Each call makes a new formatter in the default locale, so no instance is shared between
		// threads.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 圆角图片
	 */
	public static Bitmap roundCorner(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		paint.setColor(0xff424242);
		// The output starts fully transparent and the rounded rectangle is drawn as a mask. SRC_IN
		// then keeps the source pixels only where the mask is, so only the paint's alpha matters,
		// not its grey.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
