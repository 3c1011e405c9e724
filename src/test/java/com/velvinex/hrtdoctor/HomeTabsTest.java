/*
 * Robolectric tests of MainActivity's home and my tabs against the test server: the summary
 * figures, every shortcut button and grid cell, the certification dialog for an uncertified
 * doctor, the avatar viewer, and answers that arrive late. Each click is followed by nextStarted
 * to get the intent it fired, which opens() checks and, depending on the title given, launches.
 * Expected web addresses are built from SITE plus a page name, so a changed base address breaks
 * every web check at once. The last test sets the shared server's down and held switches so an
 * answer fails or waits until its tab is gone.
 */
package com.velvinex.hrtdoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.lwkandroid.imagepicker.data.ImageBean;
import com.lwkandroid.imagepicker.ui.pager.view.ImageViewActivity;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;

import static com.velvinex.hrtdoctor.MainScreenTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTabsTest extends ServerTest {
	/**
	 * Prefix of most doctor pages; the 客服中心 and 我的医馆 pages are checked with full addresses because
	 * they sit under other paths.
	 */
	private static final String SITE = "https://hrt.example/user/doctor/";

	/**
	 * The screen the intent names opens: a web page with its title and address; a
	 * screen given no title (null) is started and stays open; with title "-", only its intent is checked.
	 */
	private static void opens(Intent intent, Class<? extends Activity> screen, String title, String url) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Only the web screen is launched here, to read its action-bar title and the last address
		// its WebView was told to load.
		if (screen == WebviewActivity.class) {
			WebviewActivity web = launch(intent, WebviewActivity.class);
			assertEquals(title, web.getSupportActionBar().getTitle());
			assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		} else if (title == null) {
			assertFalse(launch(intent, screen).isFinishing());
		}
	}

	/**
	 * The casts out of the Object[][] tables are unchecked, hence the suppression.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void homeShowsSummaryAndEveryShortcutOpensItsScreen() {
		MainActivity main = openMain(DOCTOR_MOBILE);
		// Waiting on the fourth figure and then reading the first three together assumes the whole
		// summary is shown in one step.
		waitFor("summary", () -> text(main, R.id.index_btn_text_4).equals("1280.5"));
		assertEquals("3 3 27", text(main, R.id.index_btn_text_1) + " " + text(main, R.id.index_btn_text_2) + " " + text(main, R.id.index_btn_text_3));
		// Only one space is added between the two texts, so one of them carries the remaining
		// space itself.
		assertEquals("仁和中医门诊部 已认证 主任医师", text(main, R.id.yiguanname) + " " + text(main, R.id.renzhengtag));
		// Each row is {button id, expected screen, title, optional address}; b.length > 3 decides
		// whether an address is passed, and a null title makes opens launch the screen.
		Object[][] buttons = {{R.id.index_btn_1, MyChufangAvtivity.class, null}, {R.id.index_btn_2, WebviewActivity.class, "我的患者", SITE + "myhuanzhe"},
				{R.id.index_btn_3, WebviewActivity.class, "我的评价", SITE + "mycomment"}, {R.id.index_btn_4, MyWalletActivity.class, null}};
		for (Object[] b : buttons) {
			click(main, (Integer) b[0]);
			opens(nextStarted(main), (Class<? extends Activity>) b[1], (String) b[2], b.length > 3 ? (String) b[3] : null);
		}
		// Cells are listed in adapter order; the count check just below fails if the grid gains or
		// loses a cell without this table changing.
		Object[][] grid = {{KaifangActivity.class, "-"}, {WebviewActivity.class, "邀请患者", SITE + "userqrcodetohuanzhe"},
				{PaifangActivity.class, "-"}, {WebviewActivity.class, "邀请医生", SITE + "userqrcodetodoctor"},
				{ZuozhenyuyueActivity.class, null}, {YaofangMubanCateActivity.class, null}, {JingfangSearchActivity.class, "-"},
				{ZhenduanListsActivity.class, null}, {WebviewActivity.class, "客服中心", "https://hrt.example/wap/index/servicecenter"}};
		GridView nav = main.findViewById(R.id.navlists);
		assertEquals(grid.length, nav.getAdapter().getCount());
		for (int i = 0; i < grid.length; i++) {
			// Passing the position as both position and id runs the grid's item listener without a
			// view.
			nav.performItemClick(null, i, i);
			opens(nextStarted(main), (Class<? extends Activity>) grid[i][0], (String) grid[i][1], grid[i].length > 2 ? (String) grid[i][2] : null);
		}
	}

	@Test
	public void uncertifiedDoctorGetsCertificationDialog() {
		// This account's profile shows 未认证, and the home screen puts up a MaterialDialog for it.
		MainActivity main = openMain("13800000002");
		waitFor("certification dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals("您的执业资料尚未通过认证，请先提交认证资料", dialog.getContentView().getText().toString());
		assertEquals("未认证", text(main, R.id.renzhengtag));
		// The dialog cannot be cancelled, so the doctor must choose one of its two actions.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		// The same dialog object serves both buttons: positive opens the certification page, and
		// negative then logs out and finishes MainActivity.
		opens(nextStarted(main), WebviewActivity.class, "医生认证", SITE + "authbaseinfo");
		dialog.getActionButton(DialogAction.NEGATIVE).performClick();
		AccountTestBase.assertLoggedOut(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void myTabShowsDoctorAndRowsOpenScreens() {
		MainActivity main = openMain(DOCTOR_MOBILE);
		settle();
		((BottomNavigationBar) main.findViewById(R.id.navigation)).selectTab(3);
		// The my tab's views exist only after it is shown, so the wait is on the username view
		// appearing.
		waitFor("my tab", () -> main.findViewById(R.id.username) != null);
		assertEquals("张明远 主任医师", text(main, R.id.username) + " " + text(main, R.id.userdengji));
		click(main, R.id.btn_1);
		opens(nextStarted(main), WebviewActivity.class, "我的医馆", "https://clinic.example/user/doctor/myyiguan");
		click(main, R.id.btn_2);
		opens(nextStarted(main), GonggaoListsActivity.class, "-", null);
		// btn_6 and the userbox header both lead to ShezhiActivity; each screen is launched to
		// check it does not finish at once.
		int[] ids = {R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.userbox};
		Class<?>[] rows = {MyWalletActivity.class, ShenqingtixianActivity.class, FuwuShezhiActivity.class, ShezhiActivity.class, ShezhiActivity.class};
		for (int i = 0; i < ids.length; i++) {
			click(main, ids[i]);
			opens(nextStarted(main), rows[i].asSubclass(Activity.class), null, null);
		}
	}

	@Test
	public void avatarFromGetuserinfoOpensPictureViewer() throws Exception {
		MainActivity main = openMain(DOCTOR_MOBILE);
		// A tiny temporary .png file gives EditAvatar something to upload.
		File png = File.createTempFile("avatar", ".png");
		Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
		String[] url = new String[1];
		NetworkController.EditAvatar(png.getPath(), new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
			}

			@Override
			public void onResponse(String response, int id) {
				// The greedy leading .* makes the last "data" string value win; for
				// {"code":1,"data":"a.png"} the result is a.png, and a body with no match comes
				// back unchanged.
				url[0] = response.replaceAll(".*\"data\":\"([^\"]+)\".*", "$1");
			}
		});
		// onError leaves url[0] null, so a failed upload shows as this wait never being met.
		waitFor("upload", () -> url[0] != null);
		BottomNavigationBar bar = main.findViewById(R.id.navigation);
		settle();
		bar.selectTab(3);
		// The wait ends when HrtApplication's stored user info holds the uploaded address as its
		// avatar.
		waitFor("my tab refreshed", () -> url[0].equals(HrtApplication.getUserinfo().getAvatar()));
		// The avatar is checked on tab 3 and then on tab 0, each time waiting for its click
		// listener before tapping, since a tap with no listener starts nothing.
		for (int tab : new int[]{3, 0}) {
			settle();
			bar.selectTab(tab);
			waitFor("avatar wired", () -> main.findViewById(R.id.avatar).hasOnClickListeners());
			click(main, R.id.avatar);
			Intent viewer = nextStarted(main);
			// The viewer gets the avatar address as the image path of the first ImageBean in
			// dataList.
			assertEquals(url[0], viewer.<ImageBean>getParcelableArrayListExtra("dataList").get(0).getImagePath());
			assertFalse(launch(viewer, ImageViewActivity.class).isFinishing());
		}
	}

	/** Answers that arrive after their screen was closed with back, or after their tab was left, change nothing shown. */
	@Test
	public void answersAfterTheirScreenOrTabIsLeftAreHarmless() {
		MainActivity main = openMain(DOCTOR_MOBILE);
		settle();
		for (Class<? extends Activity> screen : Arrays.asList(ContactInfoActivity.class, EditAvatarActivity.class)) {
			// Each screen is created with user_id 101 and then finished and destroyed at once, so
			// whatever its create started answers with no screen left; settle lets those answers
			// arrive.
			ActivityController<? extends Activity> closed = Robolectric.buildActivity(screen, new Intent().putExtra("user_id", 101)).create();
			closed.get().finish();
			closed.destroy();
			settle();
		}
		BottomNavigationBar bar = main.findViewById(R.id.navigation);
		for (int tab : new int[]{3, 1}) {
			// For tab 1 the server is also marked down, so its late answer is an error.
			server.down = tab == 1;
			// A fresh one-count latch per tab; countDown in finally releases it even if a step
			// throws, and held is reset to null afterwards.
			server.held = new CountDownLatch(1);
			try {
				bar.selectTab(tab);
				// Idling lets the tab's request go out before switching back to tab 0.
				shadowOf(Looper.getMainLooper()).idle();
				bar.selectTab(0);
				// The tab fades out and is taken off before its answer comes.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			} finally {
				server.held.countDown();
				server.held = null;
			}
			settle();
		}
		server.down = false;
		// Tab 1's failed answer still surfaces as the network-error toast, though its tab is gone.
		waitForToast("网络错误，请稍后重试");
	}
}
