/*
 * Robolectric tests of the main screen after login, run against the server data that serverData
 * edits: the bottom tabs and the consult badge, the institution menu, WeChat sharing, pressing
 * back twice to exit, the first-start permission and agreement flow, and the update check.
 * openMain is the shared entry point. It grants every entry of PERMISSIONS and sets the agreement
 * flag before logging in, so neither the permission request nor the agreement dialog stands in
 * front of the screen. The first-start tests skip it to see those steps. shown and dialog find
 * AlertDialogs by title, and MessagesTest reuses openMain.
 */
package com.velvinex.hrtdoctor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.velvinex.hrtdoctor.fragment.ContactFragment;
import com.velvinex.hrtdoctor.fragment.IndexFragment;
import com.velvinex.hrtdoctor.fragment.MyFragment;
import com.velvinex.hrtdoctor.fragment.ZixunFragment;
import com.velvinex.hrtdoctor.model.LocalImMsg;
import com.velvinex.hrtdoctor.utils.PreferencesManager;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends ServerTest {
	/**
	 * The permissions MainActivity asks for at first start.
	 * firstStartAsksPermissionsThenShowsAgreement checks that the request names exactly this many,
	 * and answerPermissions gives one result per entry, in this order.
	 */
	static final String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
	/**
	 * Title of the agreement dialog; shown and dialog match on it.
	 */
	static final String AGREEMENT = "服务协议和隐私政策";
	/**
	 * Title of the dialog that offers a newer version.
	 */
	static final String UPDATE = "发现新版本";

	/** A returning user (permissions granted, agreement accepted) logs in and opens the main screen. */
	static MainActivity openMain(String mobile) {
		// Without this grant, MainActivity first starts a permission request, as
		// firstStartAsksPermissionsThenShowsAgreement shows.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		// Marks the agreement as accepted, so no agreement dialog appears; agreementFlagRules
		// checks this rule.
		PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setShowXieyi(true);
		return launch(login(mobile, DOCTOR_PASS), MainActivity.class);
	}

	/** The shown AlertDialog (the kongzue stand-ins' too) with this title, or null. */
	static AlertDialog shown(String title) {
		// Only AlertDialogs that are still showing count, because a dialog shown earlier and since
		// closed can stay in this list. String.valueOf turns a null title into text, so a dialog
		// without a title is skipped instead of throwing.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				return (AlertDialog) d;
		// Callers such as agreementFlagRules and
		// updateCheckSaysLatestOrOffersTheServersNewerVersion assert on this null to prove that no
		// dialog appeared.
		return null;
	}

	/**
	 * Waits on the same condition shown checks, then looks the dialog up again, so the result is
	 * the dialog showing at the end of the wait.
	 */
	static AlertDialog dialog(String title) {
		waitFor("dialog " + title, () -> shown(title) != null);
		return shown(title);
	}

	@Test
	public void tabsSwitchAndConsultBadgeCountsLocalUnreadChats() {
		// Three local chats from one patient: two unread (is_read 0) and one read. The consult
		// badge must count only the unread ones, which gives "2".
		for (int read : new int[]{0, 0, 1}) {
			LocalImMsg m = new LocalImMsg();
			m.setFromAccount("patient_101");
			m.setToAccount("doctor_1");
			m.setBizType("TEXT");
			m.setIs_read(read);
			// Saved straight into the app's local FinalDb database before login, so MainActivity
			// finds the messages when it counts unread chats.
			FinalDb.create(RuntimeEnvironment.getApplication(), "hrtdoctor", false).save(m);
		}
		MainActivity main = openMain(DOCTOR_MOBILE);
		BottomNavigationBar bar = main.findViewById(R.id.navigation);
		// The badge belongs to the item at index 1 of the bar's item container, which is
		// ZixunFragment's tab in the tabs array below.
		TextView badge = ((ViewGroup) bar.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container))
				.getChildAt(1).findViewById(com.ashokvarma.bottomnavigation.R.id.fixed_bottom_navigation_badge);
		assertEquals("2", badge.getText().toString());
		Class<?>[] tabs = {IndexFragment.class, ZixunFragment.class, ContactFragment.class, MyFragment.class};
		// Visits tabs 1, 2 and 3, then returns to 0. Each step waits until the fragment in
		// fm_content is the class at that index of tabs.
		for (int i : new int[]{1, 2, 3, 0}) {
			bar.selectTab(i);
			waitFor("tab " + i, () -> tabs[i].isInstance(main.getFragmentManager().findFragmentById(R.id.fm_content)));
			settle();
		}
	}

	@Test
	public void menuSwitchesInstitution() {
		MainActivity main = openMain(DOCTOR_MOBILE);
		TextView label = main.findViewById(R.id.yiliaojigou);
		assertEquals("仁和中医门诊部", label.getText().toString());
		// The institution picker opens by itself after login. It is dismissed first, so the one
		// found next is the one the menu opens.
		dialog("请选择坐诊医疗机构").dismiss();
		shadowOf(main).clickMenuItem(R.id.action_qiehuanjigou);
		AlertDialog menu = dialog("请选择坐诊医疗机构");
		// The doctor has two institutions, and choosing index 1 changes the label at once.
		assertEquals(2, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(1);
		assertEquals("同济国医馆", label.getText().toString());
		// The app's user info is updated only after the label, so it is waited for on its own.
		waitFor("the server's copy", () -> "同济国医馆".equals(HrtApplication.getUserinfo().getYiliaojigou()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareSendsWebpageToWeChatFriendOrTimeline() {
		// Installing a package named com.tencent.mm makes WeChat present, so the share menu items
		// have an app to send their request to.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		MainActivity main = openMain(DOCTOR_MOBILE);
		// Sharing waits until the app holds the share title, which the requests below must carry.
		waitFor("share texts", () -> HrtApplication.getInstance().shareTitle != null);
		int[] menus = {R.id.action_share, R.id.action_sharetimeline};
		// Scene 0 is a chat with a friend and 1 is the timeline, matching the order of menus. Each
		// click must start one intent to WeChat with that scene in its extras.
		for (int scene = 0; scene < 2; scene++) {
			shadowOf(main).clickMenuItem(menus[scene]);
			Intent req = nextStarted(main);
			assertEquals("com.tencent.mm", req.getComponent().getPackageName());
			assertEquals(scene, req.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
			assertEquals("https://share.example/wap/index/index/u/D10001/fromclient/androidapp", req.getStringExtra("_wxwebpageobject_webpageUrl"));
			assertEquals("邀请您加入互联网中医诊所", req.getStringExtra("_wxobject_title"));
		}
	}

	@Test
	public void secondBackWithinTwoSecondsExits() {
		MainActivity main = openMain(DOCTOR_MOBILE);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press is consumed (returns true) and only shows the toast.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		waitForToast("再按一次退出程序");
		// The second press within the interval calls System.exit, which would end the test JVM.
		// The temporary SecurityManager turns that call into a SecurityException that carries the
		// status.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() { // stops System.exit, lets all else through
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			// Reached only if the second press did not try to exit.
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally, so later tests run without the exit check.
			System.setSecurityManager(old);
		}
	}

	@Test
	public void firstStartAsksPermissionsThenShowsAgreement() {
		// No permissions and no agreement flag: a true first start.
		MainActivity main = launch(login(DOCTOR_MOBILE, DOCTOR_PASS), MainActivity.class);
		// The first intent started is the system permission request, and it must name every entry
		// of PERMISSIONS.
		assertEquals(PERMISSIONS.length, nextStarted(main).getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES").length);
		answerPermissions(main, true);
		AlertDialog agreement = dialog(AGREEMENT);
		assertTrue(shadowOf(agreement).getMessage().toString().startsWith("欢迎使用本医生端"));
		// Accepting closes the dialog, stores the flag and leaves the activity running.
		agreement.getButton(BUTTON_POSITIVE).performClick();
		assertFalse(agreement.isShowing());
		assertTrue(PreferencesManager.getInstance(main).getShowXieyi());
		assertFalse(main.isFinishing());
	}

	@Test
	public void agreementFlagRules() {
		MainActivity main = launch(login(DOCTOR_MOBILE, DOCTOR_PASS), MainActivity.class);
		// Denying leads to a toast asking for the permissions, and no agreement dialog appears.
		answerPermissions(main, false);
		waitForToast("请给APP授权（存储、相机、电话状态）后才能正常使用");
		assertNull(shown(AGREEMENT));

		// A second launch, with the permissions granted: declining the agreement finishes the
		// activity and leaves the flag false.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		MainActivity again = launch(MainActivity.class, new Intent());
		dialog(AGREEMENT).getButton(BUTTON_NEGATIVE).performClick();
		assertTrue(again.isFinishing());
		assertFalse(PreferencesManager.getInstance(again).getShowXieyi());

		// With the flag set by hand, a third launch shows no agreement. Waiting for the share
		// title gives the screen time to show the dialog if it were going to.
		PreferencesManager.getInstance(again).setShowXieyi(true);
		launch(MainActivity.class, new Intent());
		waitFor("the home data", () -> HrtApplication.getInstance().shareTitle != null);
		assertNull(shown(AGREEMENT));
	}

	@Test
	public void updateCheckSaysLatestOrOffersTheServersNewerVersion() {
		MainActivity main = openMain(DOCTOR_MOBILE);
		settle();
		// While the server reports the versionCode that finally restores, neither the start-up
		// check nor the manual check finds anything newer.
		assertNull(shown(UPDATE));
		((BottomNavigationBar) main.findViewById(R.id.navigation)).selectTab(3);
		waitFor("my tab", () -> main.findViewById(R.id.btn_6) != null);
		// Row btn_6 of the my tab opens the settings screen, and its jiancegengxin button runs a
		// manual check.
		click(main, R.id.btn_6);
		ShezhiActivity settings = launch(nextStarted(main), ShezhiActivity.class);
		click(settings, R.id.jiancegengxin);
		waitForToast("已经是最新版了");

		// Raising the server's versionCode to 1056 makes it newer. The download URL is kept so it
		// can be compared with the intent the offer starts.
		String[] url = new String[1];
		serverData(db -> {
			db.getAsJsonObject("version").addProperty("versionCode", 1056);
			db.getAsJsonObject("version").addProperty("versionName", "1.0.56");
			url[0] = db.getAsJsonObject("version").get("downloadUrl").getAsString();
		});
		// The finally puts versionCode back to 1055, so later tests in this class see no update.
		try {
			click(settings, R.id.jiancegengxin);
			AlertDialog offer = dialog(UPDATE);
			assertTrue(shadowOf(offer).getMessage().toString().contains("1.0.56"));
			// Declining only closes the offer.
			offer.getButton(BUTTON_NEGATIVE).performClick();
			waitFor("the offer closed", () -> !offer.isShowing());

			// A fresh MainActivity checks for updates at start and offers the update by itself.
			// Accepting opens the download URL with ACTION_VIEW.
			MainActivity started = launch(MainActivity.class, new Intent());
			dialog(UPDATE).getButton(BUTTON_POSITIVE).performClick();
			Intent view = nextStarted(started);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(url[0], view.getDataString());
		} finally {
			serverData(db -> db.getAsJsonObject("version").addProperty("versionCode", 1055));
		}
	}

	/** The user's answer in the system's permission request. */
	private static void answerPermissions(MainActivity main, boolean granted) {
		// One result per requested permission, all of them the same, in PERMISSIONS order.
		int[] results = new int[PERMISSIONS.length];
		Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		// The request goes through the fragment tagged RxPermissions, so the result is delivered
		// to that fragment directly.
		main.getSupportFragmentManager().findFragmentByTag("RxPermissions").onRequestPermissionsResult(42, PERMISSIONS, results);
	}
}
