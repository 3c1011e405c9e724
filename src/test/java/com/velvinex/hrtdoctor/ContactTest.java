/*
 * Robolectric tests that drive the contact screens against the test server: the patient list in
 * MainActivity's third bottom tab, SearchActivity, ContactInfoActivity and the
 * XuanzehuanzheActivity picker. Private helpers find views by id and tap them, then read back the
 * Intent the tap started, the dialogs Robolectric recorded, or the rows the adapters show once the
 * answers arrive. The tests rely on fixed server data: three patients with 陈晓雨 first, 李秀英 with
 * user id 101 and 王建国 with id 102. Most steps wait on a condition instead of asserting at once,
 * because answers land after the click returns.
 */
package com.velvinex.hrtdoctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.velvinex.hrtdoctor.model.Contact;
import com.velvinex.hrtdoctor.utils.PreferencesManager;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * home(), launch(), waitFor(), click() and the other helpers called here unqualified come from
 * ServerTest or its ancestors.
 */
public class ContactTest extends ServerTest {

	/** Logs in, opens the 患者 tab and waits for its rows. */
	private static RecyclerView patientsTab(MainActivity[] main) {
		// main is a one-element array so the caller gets the MainActivity back alongside the
		// RecyclerView this method returns.
		main[0] = home();
		BottomNavigationBar bar = main[0].findViewById(R.id.navigation);
		// The bar's item container holds one child per tab, so child 2 is the third tab, tapped
		// through the bar's own click handling.
		ViewGroup tabs = bar.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
		tabs.getChildAt(2).performClick();
		RecyclerView[] rv = new RecyclerView[1];
		// The lookup is redone on every check because the RecyclerView may not be found yet; the
		// wait ends only once a row is laid out, so rowAt and nameAt can index children.
		waitFor("patients", () -> (rv[0] = main[0].findViewById(R.id.recyclerView)) != null && rv[0].getChildCount() > 0);
		return rv[0];
	}

	/** Taps the view and returns what it started (skipping the permission request MainActivity made). */
	private static Intent tap(Activity activity, View view) {
		while (shadowOf(activity).getNextStartedActivity() != null) ;
		// The loop just above drains every intent already queued on the activity, so the intent
		// returned is one this click started and not an earlier one.
		view.performClick();
		return nextStarted(activity);
	}

	/** The row's own view, inside the swipe menu layout. */
	private static View rowAt(RecyclerView rv, int row) {
		// Each child of the RecyclerView is a SwipeMenuLayout; the row's own view is the first
		// child of its swipe_content container, so tapping a row means tapping that inner view.
		return ((ViewGroup) rv.getChildAt(row).findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_content)).getChildAt(0);
	}

	/** Swipes the first row open and taps its 删除 item. */
	private static void swipeDelete(RecyclerView rv) {
		// The first laid-out child is taken as the row to delete; with the server's order that is
		// 陈晓雨.
		SwipeMenuLayout row = (SwipeMenuLayout) rv.getChildAt(0);
		row.smoothOpenRightMenu();
		// The menu opens with an animated scroll; idling the main looper for a second lets its
		// frames run, and computeScroll is then called by hand so the menu reaches its open
		// position before its item is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		row.computeScroll();
		((ViewGroup) row.findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right)).getChildAt(0).performClick();
	}

	/**
	 * Reads the nickname of the laid-out child at that position, so only rows currently attached
	 * to the RecyclerView can be read.
	 */
	private static String nameAt(RecyclerView rv, int row) {
		return ((TextView) rv.getChildAt(row).findViewById(R.id.nickname)).getText().toString();
	}

	/**
	 * The keyword is put in the field and the search is started through onEditorAction with
	 * IME_ACTION_SEARCH, as the keyboard's search key would.
	 */
	static void search(Activity activity, String keyword) {
		EditText search = activity.findViewById(R.id.search);
		search.setText(keyword);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/**
	 * The adapter holds two entries besides the results, and item 1 is the first result as the
	 * tests read it, so count results means an adapter count of count + 2; one result ends the
	 * wait at 3.
	 */
	private static ListView results(Activity activity, int count) {
		ListView list = activity.findViewById(R.id.pull_refresh_list);
		waitFor(count + " results", () -> list.getAdapter().getCount() - 2 == count);
		return list;
	}

	@Test
	public void patientsTabListsDeletesAfterConfirmAndOpensProfileAndSearch() {
		MainActivity[] main = new MainActivity[1];
		RecyclerView rv = patientsTab(main);
		assertEquals(3, rv.getAdapter().getItemCount());
		assertEquals("陈晓雨", nameAt(rv, 0));
		assertFalse("a page shorter than 10 ends the list", ((SmartRefreshLayout) main[0].findViewById(R.id.refreshLayout)).autoLoadMore());

		// Row 2 is the third patient; the default 0 passed to getIntExtra makes a missing user_id
		// fail the check against 101.
		Intent profile = tap(main[0], rowAt(rv, 2));
		assertEquals(ContactInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(101, profile.getIntExtra("user_id", 0));

		// In MainActivity the search field acts as a button: tapping it starts SearchActivity.
		assertEquals(SearchActivity.class.getName(), tap(main[0], main[0].findViewById(R.id.search)).getComponent().getClassName());

		// First swipe: the confirmation message names the first row's patient.
		swipeDelete(rv);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除患者陈晓雨？", shadowOf(confirm).getMessage().toString());
		// Cancelling with the negative button must close the dialog once the looper drains and
		// leave all three rows in the list.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(confirm.isShowing());
		assertEquals(3, rv.getAdapter().getItemCount());
		swipeDelete(rv);
		// Second swipe, confirmed this time.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both the adapter count and the laid-out child count must reach 2, because nameAt reads
		// laid-out children and the adapter can change before layout catches up; 王建国 then sits in
		// the first row.
		waitFor("the reloaded list", () -> rv.getAdapter().getItemCount() == 2 && rv.getChildCount() == 2);
		assertEquals("王建国", nameAt(rv, 0));
	}

	@Test
	public void searchFindsByNameOrMobileKeepsHistoryAndOpensProfile() {
		MainActivity[] main = new MainActivity[1];
		patientsTab(main);
		// launch turns the intent the search field started into a running SearchActivity, so the
		// screen is reached the way a user reaches it.
		SearchActivity activity = launch(tap(main[0], main[0].findViewById(R.id.search)), SearchActivity.class);
		search(activity, "王");
		ListView list = results(activity, 1);
		// A mobile number also finds exactly one patient; the same ListView is reused, so list now
		// shows 李秀英 at item 1.
		search(activity, "13900000101");
		results(activity, 1);
		assertEquals("李秀英", ((Contact) list.getAdapter().getItem(1)).getUser_nickname());
		// Both keywords are stored in PreferencesManager in the order they were searched.
		assertEquals(Arrays.asList("王", "13900000101"), PreferencesManager.getInstance(activity).getSearchKeywords());

		AdapterView<?> history = activity.findViewById(R.id.hot_search);
		assertEquals(2, history.getAdapter().getCount());
		// Clicking history position 0 reruns 王; the wait checks the row itself as well as the
		// count, because the previous search also left exactly one row.
		history.performItemClick(null, 0, 0);
		waitFor("the history keyword's result", () -> list.getAdapter().getCount() == 3
				&& "王建国".equals(((Contact) list.getAdapter().getItem(1)).getUser_nickname()));
		// Position 1 is the first result, 王建国, whose profile intent must carry 102.
		list.performItemClick(null, 1, 1);
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(102, profile.getIntExtra("user_id", 0));

		// Clearing the history empties both the on-screen list and the stored keywords.
		click(activity, R.id.qingkongsousuolishi);
		assertEquals(0, history.getAdapter().getCount());
		assertTrue(PreferencesManager.getInstance(activity).getSearchKeywords().isEmpty());

		// 赵 matches nobody: the empty view shows and the adapter holds only its two extra entries.
		search(activity, "赵");
		waitFor("the empty view", () -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		results(activity, 0);
	}

	@Test
	public void blankKeywordsOnlyShowTheirToasts() {
		SearchActivity activity = launch(SearchActivity.class, new Intent());
		// A keyword of only spaces is refused with a toast and is not added to the history; the
		// picker's own search refuses an empty keyword with a differently worded toast.
		search(activity, "  ");
		waitForToast("请填写患者姓名或手机号码关键字检索");
		assertTrue(PreferencesManager.getInstance(activity).getSearchKeywords().isEmpty());
		XuanzehuanzheActivity picker = launch(XuanzehuanzheActivity.class, new Intent());
		search(picker, "");
		waitForToast("请填写患者姓名或手机号码检索");
	}

	@Test
	public void profileEditsRemarkAndOpensHistoryChatAndPrescriptions() {
		MainActivity[] main = new MainActivity[1];
		RecyclerView rv = patientsTab(main);
		// The last laid-out row is 李秀英 with user id 101, as the asserts and the history address
		// below show.
		ContactInfoActivity info = launch(tap(main[0], rowAt(rv, rv.getChildCount() - 1)), ContactInfoActivity.class);
		TextView remark = info.findViewById(R.id.beizhuming);
		// Waiting for any remark text marks the end of the profile load before the other fields
		// are read.
		waitFor("the profile", () -> remark.getText().length() > 0);
		assertEquals("李秀英", ((TextView) info.findViewById(R.id.xingming)).getText().toString());
		assertEquals("患者备注：老病人", remark.getText().toString());
		assertEquals("过敏历史：青霉素过敏", ((TextView) info.findViewById(R.id.guoming)).getText().toString());

		// Editing the remark opens an AlertDialog whose inputtext field takes the new value; after
		// the positive button the screen shows it with the same 患者备注： prefix.
		click(info, R.id.xiugaibeizhu);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.inputtext)).setText("复诊");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the new remark", () -> remark.getText().toString().equals("患者备注：复诊"));

		click(info, R.id.lishibingli);
		Intent history = shadowOf(info).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), history.getComponent().getClassName());
		WebviewActivity page = launch(history, WebviewActivity.class);
		// The history page's address ends with the patient's id, tying the web page to user 101.
		assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/user_id/101"));

		click(info, R.id.zhenduan);
		Intent chat = shadowOf(info).getNextStartedActivity();
		assertEquals(UserChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(101, chat.getIntExtra("user_id", 0));

		// The kaifang button offers a choice dialog: item 0 leads to KaifangActivity and item 1 to
		// PaifangActivity, each given the patient's id and name.
		Class<?>[] screens = {KaifangActivity.class, PaifangActivity.class};
		for (int i = 0; i < 2; i++) {
			click(info, R.id.kaifang);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			Intent next = shadowOf(info).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(101, next.getIntExtra("user_id", 0));
			assertEquals("李秀英", next.getStringExtra("user_name"));
		}
	}

	@Test
	public void pickerListsSearchesAndReturnsTappedPatient() {
		// The picker is launched directly rather than from the tabs, so the doctor is logged in
		// first.
		login(DOCTOR_MOBILE, DOCTOR_PASS);
		XuanzehuanzheActivity picker = launch(XuanzehuanzheActivity.class, new Intent());
		ListView all = picker.findViewById(R.id.pull_refresh_list);
		// With two non-result entries in the adapter, a count above 3 means at least two patients
		// arrived.
		waitFor("the patients", () -> all.getAdapter().getCount() > 3);
		search(picker, "李");
		ListView list = results(picker, 1);
		// Position 1 is the first result; the picker returns 李秀英 with RESULT_OK and finishes.
		list.performItemClick(null, 1, 1);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(101, result.getIntExtra("user_id", 0));
		assertEquals("李秀英", result.getStringExtra("user_name"));
	}
}
