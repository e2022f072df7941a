/*
 * Drives MainActivity end to end under Robolectric against the service that AppTestBase runs.
 * openMain runs the splash first, so the column list is stored, then builds Main from the intent
 * that signIn() returns. Tests pick a column with choose, which clicks a row of the side menu.
 * They wait for the grid or list to fill with waitRows, then tap a row with tap and read back the
 * activity Main started. failedLoadMoreKeepsItsPage makes a single load-more fail by moving the
 * proxy port, then puts the port back. Every helper reads the main field, so each test calls
 * openMain before anything else.
 */
package com.jalvimex.yuqing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daoshun.lib.listview.PullToRefreshBase;
import com.daoshun.lib.listview.PullToRefreshListView;
import com.jalvimex.yuqing.AppTestBase;
import com.jalvimex.yuqing.R;
import com.jalvimex.yuqing.adapter.MyAdapter;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its column menu, lists and taps. */
public class MainScreenTest extends AppTestBase {

	/**
	 * Set only by openMain. Each JUnit test gets a fresh instance, so this is null until openMain
	 * runs.
	 */
	private MainActivity main;

	/** The splash stores the column list, then the user signs in and Main opens. */
	private void openMain() {
		ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
		nextStarted(splash.get());
		// The splash is taken all the way to destroy before Main is built, so only Main is left
		// running when the test starts.
		splash.pause().stop().destroy();
		main = Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
	}

	private ListView menu() {
		return main.findViewById(R.id.menu_list);
	}

	/**
	 * The row argument indexes laid-out child views, not adapter positions. The two match only
	 * while the menu is not scrolled.
	 */
	private TextView menuText(int row, int id) {
		return menu().getChildAt(row).findViewById(id);
	}

	private void choose(int column) {
		// Passes the child view, the position and the adapter's item id, as a real tap would, so
		// Main's item-click listener gets the same arguments.
		menu().performItemClick(menu().getChildAt(column), column, menu().getItemIdAtPosition(column));
	}

	/** Waits until the view shows count rows (the list's header row included) and is laid out. */
	private static void waitRows(AbsListView view, int count) {
		waitFor(() -> view.getCount() == count && view.getChildCount() > 0);
	}

	/**
	 * getChildAt takes an index relative to the first visible row. For example, position 12 with
	 * first visible position 8 clicks child 4. The method returns the activity Main started, or
	 * null if it started none.
	 */
	private Intent tap(AbsListView view, int position) {
		view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position,
				view.getItemIdAtPosition(position));
		return shadowOf(main).getNextStartedActivity();
	}

	/** A next page that fails to load (network down) is the one the next load asks for again. */
	private void failedLoadMoreKeepsItsPage(MyAdapter adapter) throws Exception {
		// getDeclaredField does not search superclasses, so pageNum must be declared on the
		// adapter's runtime class itself.
		Field page = adapter.getClass().getDeclaredField("pageNum");
		page.setAccessible(true);
		int before = page.getInt(adapter);
		// Requests go through the proxy on this port, and the service's own port is written back
		// below. Port 1 therefore makes this one load-more fail.
		System.setProperty("http.proxyPort", "1");
		// Cleared so that the wait below can only match a toast from this load-more, not one left
		// over from an earlier step.
		ShadowToast.reset();
		adapter.doLoadMore();
		waitFor(() -> main.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("http.proxyPort", String.valueOf(service.getPort()));
		// The page number must be unchanged, so the next load asks for the same page again.
		assertEquals(before, page.getInt(adapter));
	}

	@Test
	public void gridFillsAndArticleColumnPagesToTheEnd() throws Exception {
		openMain();
		// Main opens on column 0, and that column's items show in the grid rather than the list.
		assertEquals(5, menu().getCount());
		assertEquals("每日舆情", ((TextView) main.findViewById(R.id.title)).getText().toString());
		AbsListView grid = (AbsListView) main.<PullToRefreshBase<?>>findViewById(R.id.data_grid).getRefreshableView();
		waitRows(grid, 3);
		// The period number is expected with one space on each side.
		assertEquals(" 12 ", ((TextView) grid.getChildAt(0).findViewById(R.id.perioid_num)).getText().toString());
		assertEquals("3", menuText(0, R.id.text_unread_num).getText().toString());
		assertEquals("行业观察", menuText(3, R.id.column_title).getText().toString());
		// the column icons and the user's portrait come from the service's files
		waitFor(() -> menu().getChildAt(3).findViewById(R.id.column_icon).getBackground() != null
				&& main.<ImageView>findViewById(R.id.portrait).getDrawable() instanceof BitmapDrawable);

		// Runs while column 0 is showing, so it is the grid's adapter that fails a page.
		failedLoadMoreKeepsItsPage((MyAdapter) grid.getAdapter());

		// The grid has no header row, so position 0 is its first item.
		Intent periodical = tap(grid, 0);
		assertEquals(PerioidDetailActivity.class.getName(), periodical.getComponent().getClassName());
		assertEquals(3L, periodical.getLongExtra("INTENT_KEY_PERIOIDICALID", -1));

		choose(1);
		PullToRefreshListView list = main.findViewById(R.id.data_list);
		ListView rows = list.getRefreshableView();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.data_grid).getVisibility());
		assertEquals("舆情动态", ((TextView) main.findViewById(R.id.title)).getText().toString());
		// The count includes the pull-to-refresh header row as well as the items.
		waitRows(rows, 11);
		// BOTH allows pulling from the end, which is how more pages are asked for.
		assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
		// The header row makes the list wrap its adapter in a HeaderViewListAdapter, so the
		// wrapper is opened to reach MyAdapter.
		failedLoadMoreKeepsItsPage((MyAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter());
		// Selecting the last row scrolls to the end, which triggers loading the next page.
		rows.setSelection(rows.getCount() - 1);
		waitRows(rows, 13);
		waitFor(() -> !list.isRefreshing());
		// Once the second page is in and the count reaches 13, pulling from the end is turned off.
		// The test takes this as the column having reached its last page.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());

		// Position 12 is the last row, one of those the second page added.
		Intent article = tap(rows, 12);
		assertEquals(NewsDetailActivityEX.class.getName(), article.getComponent().getClassName());
		assertEquals(212L, article.getLongExtra("INTENT_KEY_NEWS_ID", -1));
	}

	@Test
	public void suddenAndMediaColumnsOpenTheirDetailsAndRefreshTheBadge() throws Exception {
		openMain();
		PullToRefreshListView list = main.findViewById(R.id.data_list);
		ListView rows = list.getRefreshableView();
		choose(2);
		waitRows(rows, 5);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
		// The unread badge for column 2 shows before its events have been listed twice.
		assertEquals(View.VISIBLE, menuText(2, R.id.text_unread_num).getVisibility());
		failedLoadMoreKeepsItsPage((MyAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter());
		Intent event = tap(rows, 2);
		assertEquals(SuddenlyDetailActivity.class.getName(), event.getComponent().getClassName());
		assertTrue(event.getStringExtra("INTENT_KEY_SUDDENLY_CONTENT").contains("临时停水"));
		assertEquals("2024-05-09 18:20:00", event.getStringExtra("INTENT_KEY_SUDDENLY_TIME"));
		// listed events count as seen: a second refresh clears the badge
		list.setRefreshing();
		waitFor(() -> !list.isRefreshing());
		// The cleared badge becomes INVISIBLE, not GONE, so the check tests for exactly that
		// state.
		waitFor(() -> menuText(2, R.id.text_unread_num).getVisibility() == View.INVISIBLE);

		choose(4);
		waitRows(rows, 3);
		// Position 1 is the first item after the header row.
		Intent media = tap(rows, 1);
		assertEquals(NewsDetailLongActivity.class.getName(), media.getComponent().getClassName());
		assertEquals(501L, media.getLongExtra("INTENT_KEY_NEWS_ID", -1));
	}

	@Test
	public void portraitOpensMyCentreAndBackTwiceExits() {
		openMain();
		main.findViewById(R.id.portrait).performClick();
		assertEquals(MyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// onKeyDown is called directly, so this tests the activity's own handler rather than key
		// dispatch.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(main.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		ShadowToast.reset();
		// after a while the first press no longer counts
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		assertEquals(main.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
		// A second press right after the first finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}
}
