package com.velvinex.hrtdoctor;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.BeforeClass;
import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The patients and consultations tabs page through the refresh layout as a user's drags drive it. */
public class PagedTabsTest extends ServerTest {

	/** Eight more patients of the seeded doctor, each a contact and a consultation: 11 rows on both tabs. */
	@BeforeClass
	public static void morePatients() {
		serverData(db -> {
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
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = dy < 0 ? view.getHeight() - 10 : 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 40; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 40, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 41 * 16, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Waits with the clock moving on, so that the layout's animations end. */
	private static void waitSettled(String what, SmartRefreshLayout layout, RecyclerView list, int rows) {
		waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return list.getAdapter().getItemCount() == rows && layout.getState() == RefreshState.None;
		});
	}

	private static void pagesThroughTab(int tab) {
		MainActivity main = home();
		settle();
		((BottomNavigationBar) main.findViewById(R.id.navigation)).selectTab(tab);
		RecyclerView[] list = new RecyclerView[1];
		waitFor("page 1", () -> (list[0] = main.findViewById(R.id.recyclerView)) != null && list[0].getAdapter().getItemCount() == 10);
		SmartRefreshLayout layout = main.findViewById(R.id.refreshLayout);

		drag(layout, -2500);
		waitSettled("the list scrolled to its end and page 2", layout, list[0], 11);
		assertFalse("the short page 2 ends the list", layout.autoLoadMore());

		drag(layout, 2500);
		waitSettled("the pull-down reloading page 1 and ending", layout, list[0], 10);

		drag(layout, -2500);
		waitSettled("page 2 again on a pull-up", layout, list[0], 11);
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
