/*
 * Robolectric tests that sign the seed user in against the local service, open each detail screen
 * directly with an id or content extra, and check what it shows or starts next. Expected texts,
 * ids and files come from that service's seed data, so any change to that data must be matched
 * here.
 */
package com.jalvimex.yuqing.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvimex.yuqing.AppTestBase;
import com.jalvimex.yuqing.R;
import com.jalvimex.yuqing.YqApplication;
import com.jalvimex.yuqing.common.Setting;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Periodical detail, article via the reader, article pages, sudden event detail. */
public class DetailScreensTest extends AppTestBase {

	/**
	 * Builds the screen with one long extra under the given key and takes it through create, start
	 * and resume before returning it.
	 */
	private static <T extends Activity> T open(Class<T> screen, String key, long id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, id);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns as soon as the WebView has any recorded load, so it does not wait for a later
	 * reload.
	 */
	private static ShadowWebView.LoadData loaded(WebView webView) {
		waitFor(() -> shadowOf(webView).getLastLoadData() != null);
		return shadowOf(webView).getLastLoadData();
	}

	@Test
	public void periodicalShowsItsHeaderAndArticlesThatOpenTheReaderScreen() {
		// Signing in first gives the detail requests a valid user id and verify code.
		signIn();
		PerioidDetailActivity detail = open(PerioidDetailActivity.class, "INTENT_KEY_PERIOIDICALID", 3L);
		ListView list = detail.findViewById(R.id.data_list);
		// Rows come from the service reply, so they appear only after the looper has run the
		// task's result.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("每日舆情", text(detail, R.id.title));
		assertEquals("每日舆情", text(detail, R.id.title_hide));
		assertEquals("2024-05-10", text(detail, R.id.publish_time));
		assertEquals("舆情监测中心", text(detail, R.id.author));
		assertEquals("第12期/共12期", text(detail, R.id.time));
		assertEquals("市网络舆情研究室", text(detail, R.id.publisher));
		assertEquals("暴雨预警下的城市排水应对",
				((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
		assertEquals("要闻", ((TextView) list.getChildAt(1).findViewById(R.id.classify)).getText().toString());

		// Clicking the second row, at position 1, must open the reader launcher with that
		// article's id, 106 in the seed data.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(NewsDetailActivityEX.class.getName(), next.getComponent().getClassName());
		assertEquals(106L, next.getLongExtra("INTENT_KEY_NEWS_ID", 0));
	}

	@Test
	public void readerScreenDownloadsTheArticleOnceAndSendsAStaleSessionToLogin() throws Exception {
		signIn();
		// The article file must be absent beforehand, which proves the first open downloads it.
		File book = new File(Setting.PIC_PATH, "article1.html");
		assertFalse(book.exists());
		NewsDetailActivityEX first = open(NewsDetailActivityEX.class, "INTENT_KEY_NEWS_ID", 101L);
		Intent reader = nextStarted(first);
		assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
		assertEquals(book.getAbsolutePath(), reader.getStringExtra("fbreader.book"));
		assertEquals("市民热议老旧小区改造进展", reader.getStringExtra("title"));
		// The launcher screen finishes itself after starting the reader, and the saved file must
		// match the service's copy byte for byte.
		assertTrue(first.isFinishing());
		assertArrayEquals(getClass().getResourceAsStream("/newsservice/files/article1.html").readAllBytes(),
				Files.readAllBytes(book.toPath()));
		// A picture from the article also lands in PIC_PATH, and it may arrive after the reader
		// has started, hence the wait.
		waitFor(() -> new File(Setting.PIC_PATH, "pic1.png").exists());

		// the file is there: the reader opens on it without downloading it again
		Files.write(book.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
		NewsDetailActivityEX again = open(NewsDetailActivityEX.class, "INTENT_KEY_NEWS_ID", 101L);
		reader = nextStarted(again);
		assertEquals(book.getAbsolutePath(), reader.getStringExtra("fbreader.book"));
		assertEquals("市民热议老旧小区改造进展", reader.getStringExtra("title"));
		assertTrue(again.isFinishing());
		assertEquals("kept", new String(Files.readAllBytes(book.toPath()), StandardCharsets.UTF_8));

		// Article 106 is not on disk, so the screen must ask the server, which rejects the
		// replaced verify code; the screen then has to open login and finish.
		YqApplication.mUserSave.setVerify_code("stale");
		NewsDetailActivityEX stale = open(NewsDetailActivityEX.class, "INTENT_KEY_NEWS_ID", 106L);
		assertEquals(LoginActivity.class.getName(), nextStarted(stale).getComponent().getClassName());
		assertTrue(stale.isFinishing());
	}

	@Test
	public void articlePagesAndLongArticleLoadTheArticleHtml() {
		signIn();
		NewsDetailActivity pages = open(NewsDetailActivity.class, "INTENT_KEY_NEWS_ID", 201L);
		// The paged screen loads the article HTML as UTF-8 text/html.
		ShadowWebView.LoadData data = loaded(pages.findViewById(R.id.web_view));
		assertEquals("<p>网约车新规征求意见引发关注。</p><p>相关部门已关注并作出回应。</p>", data.data);
		assertEquals("text/html;charset=UTF-8", data.mimeType);
		// an article taller than one page: each later page wraps the one before in a styled body
		WebView second = (WebView) pages.new ContentAdapter(data.data, 2).instantiateItem(new FrameLayout(pages), 1);
		// Only the tail is checked, so whatever markup comes before the styled body is free to
		// change.
		assertTrue(loaded(second).data.endsWith("<body style=\"max-height:100px;\">" + data.data + "</body></html>"));

		// The long screen's HTML starts with the article title as an h3 heading, ahead of the
		// body.
		NewsDetailLongActivity longPage = open(NewsDetailLongActivity.class, "INTENT_KEY_NEWS_ID", 502L);
		data = loaded(longPage.findViewById(R.id.web_view));
		assertTrue(data.data.startsWith("<h3>央媒报道本市基层治理经验</h3>"));
	}

	@Test
	public void suddenEventShowsDateTimeAndHtmlInAWebView() {
		signIn();
		String html = "<p><b>某路段发生交通事故，现场已处置</b></p><p>有关部门已发布情况通报，请以官方信息为准。</p>";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuddenlyDetailActivity.class)
				.putExtra("INTENT_KEY_SUDDENLY_CONTENT", html)
				.putExtra("INTENT_KEY_SUDDENLY_TIME", "2024-05-10 07:45:00");
		SuddenlyDetailActivity sudden = Robolectric.buildActivity(SuddenlyDetailActivity.class, intent).setup().get();
		// The time extra with seconds is split: the date part is shown with year, month and day
		// characters, and the time is cut to hours and minutes.
		assertEquals("2024年05月10日", text(sudden, R.id.text_date));
		assertEquals("07:45", text(sudden, R.id.text_time));
		// There is no text_content view; the HTML goes to a WebView placed as the last child of
		// the time text's parent, which is found by position.
		assertNull(sudden.findViewById(R.id.text_content));
		ViewGroup parent = (ViewGroup) sudden.findViewById(R.id.text_time).getParent();
		WebView content = (WebView) parent.getChildAt(parent.getChildCount() - 1);
		assertEquals(html, loaded(content).data);
	}
}
