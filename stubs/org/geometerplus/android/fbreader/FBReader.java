/*
 * Stand-in for the outside reader app (org.geometerplus.android.fbreader): shows the text of the
 * file named by the "fbreader.book" extra (HTML rendered as styled text) under the "title" extra.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class FBReader extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}
		TextView textView = new TextView(this);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		String text = read(getIntent().getStringExtra("fbreader.book"));
		if (text.contains("</")) {
			textView.setText(Html.fromHtml(text));
		} else {
			textView.setText(text);
		}
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(textView);
		setContentView(scrollView);
	}

	private static String read(String path) {
		if (path == null) {
			return "";
		}
		try {
			InputStream in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
