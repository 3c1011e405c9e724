/*
 * Exercises the home tab's record screens against the stub server's seeded data: the three-tab
 * prescription list with paging and pull to refresh, template categories and lists, formula
 * search, and the diagnosis list with add, edit and delete. Each test logs in with home() and
 * reaches its screen through a click and nextStarted. It launches the returned intent itself, then
 * waits on adapter counts as network answers arrive. The private helpers find views by position or
 * by fragment argument, and send the touches and swipe-menu scrolls that Robolectric does not
 * produce by drawing.
 */
package com.velvinex.hrtdoctor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvinex.hrtdoctor.adapter.MychufangListsAdapter;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.model.Chufang;
import com.velvinex.hrtdoctor.model.IndexNav;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Prescription records, templates, classic formula search and diagnoses, from the home tab. */
public class RecordsTest extends ServerTest {

	/** Taps the home grid's item with that name and returns the screen it starts. */
	private static Intent fromGrid(MainActivity main, String name) {
		android.widget.AbsListView nav = main.findViewById(R.id.navlists);
		// The grid's adapter can be null or empty until the app's answer arrives, so the loop
		// below waits for it before reading the count.
		waitFor("the home grid", () -> nav.getAdapter() != null && nav.getAdapter().getCount() > 0);
		for (int i = 0; i < nav.getAdapter().getCount(); i++)
			if (name.equals(((IndexNav) nav.getAdapter().getItem(i)).getName())) nav.performItemClick(null, i, i);
		return nextStarted(main);
	}

	private static MyChufangAvtivity myChufang(MainActivity main) {
		// Robolectric only records the started intent, so it is launched here by hand.
		main.findViewById(R.id.index_btn_1).performClick();
		return launch(nextStarted(main), MyChufangAvtivity.class);
	}

	/** The list of the tab with that status, once its fragment has a view. */
	private static RecyclerView list(MyChufangAvtivity chufang, int status) {
		for (Fragment f : chufang.getSupportFragmentManager().getFragments())
			if (f.getArguments().getInt("status") == status && f.getView() != null) return f.getView().findViewById(R.id.rv_list);
		return null;
	}

	/** Unpaid photo prescriptions for patient 101, sent as PaifangActivity sends them. */
	private static void addPhotoPrescriptions(int count) throws Exception {
		// A single temporary .jpg file is the one photo path given to every order.
		File photo = File.createTempFile("chufang", ".jpg");
		Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
		AtomicInteger done = new AtomicInteger();
		for (int i = 0; i < count; i++)
			NetworkController.PaifangAddorder(101, 1, 1, 0, 0, new ArrayList<>(Collections.singletonList(photo.getPath())), 0, "拍照开方", 10, new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
				}

				@Override
				public void onResponse(String response, int id) {
					// Only answers whose body holds a true result are counted; an error or a false
					// result leaves the counter short, and the wait below times out.
					if (response.contains("\"result\":true")) done.incrementAndGet();
				}
			});
		waitFor("new prescriptions", () -> done.get() == count);
	}

	private static TextView row(ListView list, int position) {
		// Builds a fresh row view from the adapter instead of reading a laid-out child, so it also
		// works for positions not on screen.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.name);
	}

	private static void tap(RecyclerView rv, int position) {
		View v = rv.getLayoutManager().findViewByPosition(position);
		// The row must already be laid out, since the touch is placed 5 pixels inside its top-left
		// corner.
		float x = v.getLeft() + 5, y = v.getTop() + 5;
		// A down and then an up at one point, 10 ms apart, pass through the list's own touch
		// handling as a tap would.
		rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		rv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void myPrescriptionsShowThreeStatusTabsAndOpenDetailAndMenuPages() {
		MyChufangAvtivity chufang = myChufang(home());
		assertEquals("我的处方", chufang.getSupportActionBar().getTitle());
		assertEquals(3, ((TabLayout) chufang.findViewById(R.id.tabs)).getTabCount());
		// Status 0 is the unpaid tab, and its newest prescription comes first.
		RecyclerView unpaid = list(chufang, 0);
		waitFor("unpaid prescriptions", () -> unpaid.getAdapter().getItemCount() > 0);
		tap(unpaid, 0);
		Intent detail = nextStarted(chufang);
		assertEquals(WebviewActivity.class.getName(), detail.getComponent().getClassName());
		Chufang newest = ((MychufangListsAdapter) unpaid.getAdapter()).getData().get(0);
		assertEquals("待支付", newest.getOrder_status());
		assertEquals(newest.getUrl(), detail.getStringExtra("url"));
		// The detail URL must start with the stub server's base, the address the app was given
		// through hrt.api.base.
		assertTrue(newest.getUrl().startsWith(server.getBaseUrl() + "/chufang/"));

		((TabLayout) chufang.findViewById(R.id.tabs)).getTabAt(2).select();
		// Selecting the third tab creates its fragment; list() stays null until that fragment has
		// a view, so the wait checks both.
		waitFor("the done tab", () -> list(chufang, 2) != null && list(chufang, 2).getChildCount() == 1);
		assertEquals("已完成", ((TextView) list(chufang, 2).getChildAt(0).findViewById(R.id.order_status)).getText().toString());

		// clickMenuItem goes through the activity's options handler; each item starts a page whose
		// title extra identifies it.
		shadowOf(chufang).clickMenuItem(R.id.action_settings);
		assertEquals("处方操作说明", nextStarted(chufang).getStringExtra("title"));
		shadowOf(chufang).clickMenuItem(R.id.action_kefu);
		assertEquals("联系客服", nextStarted(chufang).getStringExtra("title"));
	}

	@Test
	public void myPrescriptionsLoadNextPageAtListEndAndReloadOnPull() throws Exception {
		MainActivity main = home();
		// The 10 added orders plus the seeded unpaid one make 11, so page 1 fills with 10 and page
		// 2 must bring the 11th.
		addPhotoPrescriptions(10);
		MyChufangAvtivity chufang = myChufang(main);
		RecyclerView unpaid = list(chufang, 0);
		waitFor("page 1", () -> unpaid.getAdapter().getItemCount() == 10);
		// A next page that fails is asked for again when the list's end is shown next.
		offline(() -> unpaid.scrollToPosition(9));
		// Scrolling away and back to the end, with 100 ms of idling each time, shows the end again
		// with the server up, which asks again for the page that failed.
		for (int row : new int[]{4, 0, 9}) {
			unpaid.scrollToPosition(row);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		waitFor("page 2 appended", () -> unpaid.getAdapter().getItemCount() == 11);

		// One more order makes 12 in all, which the reload below must reach.
		addPhotoPrescriptions(1);
		SwipeRefreshLayout pull = (SwipeRefreshLayout) unpaid.getParent();
		// SwipeRefreshLayout has no public way to fire its listener, so the private mListener
		// field is read and called the way a pull would call it.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		// Keeping the old data list lets the wait below tell a replaced list from the old one
		// still being appended to.
		List<?> before = ((MychufangListsAdapter) unpaid.getAdapter()).getData();
		((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
		// Page 1 replaces the list; the list still stands at its end, so the rest follows by itself.
		waitFor("page 1 again, then the rest", () -> ((MychufangListsAdapter) unpaid.getAdapter()).getData() != before
				&& unpaid.getAdapter().getItemCount() == 12 && !pull.isRefreshing());
	}

	@Test
	public void templatesOpenCategoryListAndTemplatePage() {
		MainActivity main = home();
		YaofangMubanCateActivity cates = launch(fromGrid(main, "药方模板"), YaofangMubanCateActivity.class);
		ListView cateList = cates.findViewById(R.id.pull_refresh_list);
		// Three seeded categories are expected.
		waitFor("categories", () -> cateList.getAdapter().getCount() == 3);
		assertEquals("内科", row(cateList, 0).getText().toString());
		cateList.performItemClick(null, 0, 0);
		Intent next = nextStarted(cates);
		assertEquals("内科", next.getStringExtra("cate_name"));
		YaofangMubanListActivity list = launch(next, YaofangMubanListActivity.class);
		assertEquals("内科 - 药方模板", list.getSupportActionBar().getTitle().toString());
		ListView rows = list.findViewById(R.id.pull_refresh_list);
		// Once a ListView has a header and a footer, its adapter counts them too, so two templates
		// give four.
		waitFor("templates", () -> rows.getAdapter().getCount() == 2 + 2);
		// settle lets every pending answer land and be laid out before any row heights are
		// measured.
		settle();
		assertEquals("with loading off, the pull header takes no room", 0, rows.getChildAt(0).getHeight());
		assertEquals("nor the 查看更多 footer", 0, rows.getChildAt(rows.getChildCount() - 1).getHeight());
		// Position 2, past the header at 0, is the second template; its page URL ends in its id.
		rows.performItemClick(null, 2, 2);
		assertTrue(nextStarted(list).getStringExtra("url").endsWith("/yaofangmubaninfo/id/4"));
	}

	@Test
	public void jingfangSearchFindsByKeywordAndOpensFormulaPage() {
		MainActivity main = home();
		JingfangSearchActivity search = launch(fromGrid(main, "经方查询"), JingfangSearchActivity.class);
		ListView rows = search.findViewById(R.id.pull_refresh_list);
		// Five formulas plus the header and footer rows.
		waitFor("all formulas", () -> rows.getAdapter().getCount() == 5 + 2);
		EditText box = search.findViewById(R.id.search);
		box.setText("柴胡");
		// The search action runs the screen's search as the keyboard's search key would.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor("search result", () -> rows.getAdapter().getCount() == 1 + 2);
		// Position 1 is the only result, the first row after the header.
		rows.performItemClick(null, 1, 1);
		Intent page = nextStarted(search);
		// The opened page's intent is kept and checked at the end, after an empty search has shown
		// the empty view.
		box.setText("无此经方");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// With no results only the header and footer remain, and the empty view shows.
		waitFor("no result", () -> rows.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, search.findViewById(R.id.empty).getVisibility());
		assertEquals("经方详情", page.getStringExtra("title"));
		assertTrue(page.getStringExtra("url").endsWith("/jingfanginfo/id/5"));
	}

	@Test
	public void diagnosesListAndAddRefusingEmptyText() {
		MainActivity main = home();
		// Built through its own controller so the test can pause and resume it; this bypasses
		// launch, so the screen is not recorded for resetAppStatics.
		ActivityController<ZhenduanListsActivity> ctl = Robolectric.buildActivity(ZhenduanListsActivity.class, fromGrid(main, "诊断管理")).setup();
		RecyclerView rv = ctl.get().findViewById(R.id.rv_list);
		waitFor("diagnoses", () -> rv.getAdapter().getItemCount() > 0);
		int before = rv.getAdapter().getItemCount();
		shadowOf(ctl.get()).clickMenuItem(R.id.action_add);
		ZhenduanAddActivity add = launch(nextStarted(ctl.get()), ZhenduanAddActivity.class);
		click(add, R.id.submit);
		waitForToast("请填写诊断结果内容");
		// An empty diagnosis is refused with a toast, and the form stays open.
		assertFalse(add.isFinishing());
		type(add, R.id.content, "湿热内蕴证");
		click(add, R.id.submit);
		waitFor("the form to close", add::isFinishing);
		// The new row is expected only after the list has been paused and resumed once the form
		// has closed.
		ctl.pause().resume();
		waitFor("the new diagnosis", () -> rv.getAdapter().getItemCount() == before + 1);
		// The added diagnosis shows first.
		assertEquals("湿热内蕴证", text(rv, 0));
	}

	@Test
	public void diagnosesEditAndDeleteThroughSwipeMenu() {
		MainActivity main = home();
		ZhenduanListsActivity list = launch(fromGrid(main, "诊断管理"), ZhenduanListsActivity.class);
		SwipeMenuRecyclerView rv = list.findViewById(R.id.rv_list);
		// At least three rows, so that after the second is deleted the former third can be checked
		// at position 1.
		waitFor("diagnoses", () -> rv.getAdapter().getItemCount() >= 3);
		int before = rv.getAdapter().getItemCount();
		String first = text(rv, 0), third = text(rv, 2);
		menuItem(rv, 0, 0).performClick();
		// The edit item opens a platform AlertDialog filled with the row's text; the delete item
		// opens a support-library AlertDialog, hence the two different casts.
		AlertDialog edit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText input = edit.findViewById(R.id.inputtext);
		assertEquals(first, input.getText().toString());
		input.setText("气血亏虚证");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the edited text", () -> "气血亏虚证".equals(text(rv, 0)));
		// No progress dialog may still be showing once the edit's answer has arrived.
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));

		// Item 1 of the second row's menu deletes that row.
		menuItem(rv, 1, 1).performClick();
		android.support.v7.app.AlertDialog delete = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the deleted row gone", () -> rv.getAdapter().getItemCount() == before - 1);
		assertEquals(third, text(rv, 1));
	}

	@Test
	public void diagnosisTextRules() {
		MainActivity main = home();
		ZhenduanListsActivity list = launch(fromGrid(main, "诊断管理"), ZhenduanListsActivity.class);
		SwipeMenuRecyclerView rv = list.findViewById(R.id.rv_list);
		waitFor("diagnoses", () -> rv.getAdapter().getItemCount() > 0);
		String first = text(rv, 0);
		menuItem(rv, 0, 0).performClick();
		AlertDialog edit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.inputtext)).setText("");
		// Confirming an empty text is refused with a toast and leaves the row as it was.
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("请填写诊断结果内容");
		assertEquals(first, text(rv, 0));

		shadowOf(list).clickMenuItem(R.id.action_add);
		ZhenduanAddActivity add = launch(nextStarted(list), ZhenduanAddActivity.class);
		// Adding a text equal to an existing row is refused with a toast, and the form stays open.
		type(add, R.id.content, first);
		click(add, R.id.submit);
		waitForToast("该诊断已存在");
		assertFalse(add.isFinishing());
	}

	private static String text(RecyclerView rv, int position) {
		View row = rv.getLayoutManager().findViewByPosition(position);
		// Gives null for a row that is not laid out, which the waits treat as not yet matching.
		return row == null ? null : ((TextView) row.findViewById(R.id.content)).getText().toString();
	}

	/** Opens the row's right swipe menu and returns its item (0 edit, 1 delete). */
	private static View menuItem(SwipeMenuRecyclerView rv, int position, int item) {
		// The menu opens by animation; idling the main looper for two seconds lets its scroller
		// reach the end.
		rv.smoothOpenRightMenu(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		SwipeMenuLayout row = (SwipeMenuLayout) rv.getLayoutManager().findViewByPosition(position);
		row.computeScroll(); // the frame Robolectric does not draw
		// swipe_right is the library's container for the right menu's items, in menu order.
		return ((ViewGroup) row.findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right)).getChildAt(item);
	}
}
