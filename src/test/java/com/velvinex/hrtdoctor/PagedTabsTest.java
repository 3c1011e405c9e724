/*
 * Tests the paging of the patients and consultations tabs and of six list screens, using pull
 * gestures built from real touch events and failures caused by going offline or by the server
 * refusing the user. morePatients extends the seeded doctor's data so each list has a full page of
 * 10 and a second page of 1. drag makes the gestures, waitSettled moves the clock on until the
 * refresh layout is idle, and edge reads the header and footer rows of the ListView screens.
 */
package com.velvinex.hrtdoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.BeforeClass;
import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patients and consultations tabs page through the refresh layout as a user's drags drive it. */
public class PagedTabsTest extends ServerTest {

	/** Eight more patients of the seeded doctor, each a contact and a consultation: 11 rows on both tabs. */
	@BeforeClass
	public static void morePatients() {
		serverData(db -> {
			// Ids run from 201 to 208. The day in each date is id - 200, from 1 to 8, so it fits
			// the single-digit format.
			for (int id = 201; id <= 208; id++) {
				db.getAsJsonArray("patients").add(JsonParser.parseString(String.format(
						"{user_id:%d,user_nickname:'患者%d',mobile:'13900000%d',sex:'男',age:30,avatar:'',appAccount:'patient_%d'}", id, id, id, id)));
				db.getAsJsonArray("contacts").add(JsonParser.parseString(String.format(
						"{doctor_id:1,user_id:%d,beizhuming:'',huanzheleixing:'扫码关注',relationtime:'2024-01-0%d'}", id, id - 200)));
				db.getAsJsonArray("zixun").add(JsonParser.parseString(String.format(
						"{doctor_id:1,user_id:%d,create_time:'2024-01-0%d 10:00',zixun_content:'问诊'}", id, id - 200)));
			}
		});
	}

	/** A finger's drag over the view, from its bottom upwards (dy < 0) or from its top downwards. */
	private static void drag(View view, float dy) {
		// Every event shares the down time t, and the moves are 16 ms apart.
		long t = SystemClock.uptimeMillis();
		// Starts 10 px inside the edge the finger leaves: near the bottom for an upward drag, near
		// the top for a downward one.
		float x = view.getWidth() / 2f, y = dy < 0 ? view.getHeight() - 10 : 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Forty moves, each adding dy / 40. For dy = -2500 that is -62.5 px per step, ending at
		// the full dy.
		for (int i = 1; i <= 40; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 40, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 41 * 16, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Waits with the clock moving on, so that the layout's animations end. */
	private static void waitSettled(String what, SmartRefreshLayout layout, RecyclerView list, int rows) {
		waitFor(what, () -> {
			// Each check moves the clock on by 50 ms so animations and delayed work can run. The
			// wait ends when the row count matches and the state is None.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return list.getAdapter().getItemCount() == rows && layout.getState() == RefreshState.None;
		});
	}

	private static void pagesThroughTab(int tab) {
		MainActivity main = home();
		settle();
		((BottomNavigationBar) main.findViewById(R.id.navigation)).selectTab(tab);
		RecyclerView[] list = new RecyclerView[1];
		// The list exists only after the tab's fragment is built, and the array keeps the view the
		// lambda found.
		waitFor("page 1", () -> (list[0] = main.findViewById(R.id.recyclerView)) != null && list[0].getAdapter().getItemCount() == 10);
		SmartRefreshLayout layout = main.findViewById(R.id.refreshLayout);

		// A next page that fails, or that the server refuses, ends its pull-up and is asked for again.
		offline(() -> drag(layout, -2500));
		waitSettled("a failed pull-up ending", layout, list[0], 10);
		// userid -1 on the first user makes the server refuse the next page. Setting it back to 1
		// lets paging work again.
		serverData(db -> db.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("userid", -1));
		drag(layout, -2500);
		waitSettled("a refused pull-up ending", layout, list[0], 10);
		serverData(db -> db.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("userid", 1));
		drag(layout, -2500);
		waitSettled("the list scrolled to its end and page 2", layout, list[0], 11);
		// Once the short page has arrived, the layout no longer starts a load by itself.
		assertFalse("the short page 2 ends the list", layout.autoLoadMore());

		// Pulling down reloads page 1, so the list drops back to 10 rows.
		drag(layout, 2500);
		waitSettled("the pull-down reloading page 1 and ending", layout, list[0], 10);

		drag(layout, -2500);
		waitSettled("page 2 again on a pull-up", layout, list[0], 11);
	}

	/** The pull header's (position 0) or the 查看更多 footer's text view. */
	private static View edge(ListView list, int position) {
		// Builds the row view fresh from the adapter. Its first child is the text view whose
		// layout height follows the pull.
		return ((ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(0);
	}

	/**
	 * Each paged list screen with the server away: a pull ends, and a next page that failed is asked for again.
	 */
	@Test
	public void listScreensEndFailedLoadsAndAskForAFailedPageAgain() {
		login(DOCTOR_MOBILE, DOCTOR_PASS);
		// Each screen comes with the intent it needs, and YaofangMubanListActivity needs a
		// category.
		Object[][] screens = {{XuanzehuanzheActivity.class, new Intent()}, {SearchActivity.class, new Intent()},
				{YaofangMubanListActivity.class, new Intent().putExtra("cate_id", 1).putExtra("cate_name", "内科")},
				{XuanzeJingfangListActivity.class, new Intent()}, {XuanzeMubanListActivity.class, new Intent()}, {JingfangSearchActivity.class, new Intent()}};
		for (Object[] s : screens) {
			Activity screen = launch(((Class<?>) s[0]).asSubclass(Activity.class), (Intent) s[1]);
			ListView list = screen.findViewById(R.id.pull_refresh_list);
			// SearchActivity shows rows only after a search for 139, which matches the added
			// patients' mobiles.
			if (screen instanceof SearchActivity) ContactTest.search(screen, "139");
			// The adapter count includes the header and the footer, so more than 3 means real rows
			// are present.
			waitFor("the rows of " + s[0], () -> list.getAdapter().getCount() > 3);
			settle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			offline(() -> {
				drag(list, 2500);
				// While offline the pull has started, so the header has height.
				assertTrue("the pull started on " + s[0], edge(list, 0).getLayoutParams().height > 0);
			});
			// After the failed pull, the header is back to height 0.
			assertEquals("the failed pull ended on " + s[0], 0, edge(list, 0).getLayoutParams().height);
			if (screen instanceof SearchActivity) waitForToast("网络错误，请稍后重试");
			drag(list, 2500);
			waitFor("page 1 again", () -> list.getAdapter().getCount() > 3);
			// Only a full page of 10 (plus header and footer) can have a next page. The footer at
			// index 11 is clicked once offline and then again online, to show that a failed page
			// is asked for again.
			if (list.getAdapter().getCount() - 2 == 10) {
				offline(edge(list, 11)::performClick);
				edge(list, 11).performClick();
				waitFor("page 2 of " + s[0], () -> list.getAdapter().getCount() - 2 == 11);
			}
		}
	}

	@Test
	public void patientsTabRefreshesAndLoadsNextPage() {
		pagesThroughTab(2);
	}

	@Test
	public void consultationsTabRefreshesAndLoadsNextPage() {
		pagesThroughTab(1);
	}
}
