/*
 * Stand-in for the outside com.daoshun.lib library: posts a request object as JSON and reads the
 * JSON answer into a result class (Gson over HttpURLConnection).
 */
package com.daoshun.lib.communication.http;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

public class JSONAccessor {

	private static final int TIMEOUT = 15000;

	// 文件字段以其内容的Base64文本发送
	private static final Gson GSON = new GsonBuilder().registerTypeAdapter(File.class,
			new TypeAdapter<File>() {
				@Override
				public void write(JsonWriter out, File file) throws IOException {
					if (file == null) {
						out.nullValue();
					} else {
						out.value(Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())));
					}
				}

				@Override
				public File read(JsonReader in) throws IOException {
					in.skipValue();
					return null;
				}
			}).create();

	public JSONAccessor(Context context) {
	}

	/**
	 * POST param as JSON to url; returns the answer read into resultClass, or null on any failure
	 * (and always null when resultClass is null).
	 */
	public <T> T execute(String url, Object param, Class<T> resultClass) {
		HttpURLConnection conn = null;
		try {
			byte[] body = GSON.toJson(param).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) != -1) {
				buffer.write(b, 0, n);
			}
			in.close();
			if (resultClass == null) {
				return null;
			}
			return GSON.fromJson(buffer.toString("UTF-8"), resultClass);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
