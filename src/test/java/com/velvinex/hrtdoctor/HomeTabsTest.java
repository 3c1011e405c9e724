package com.velvinex.hrtdoctor;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.lwkandroid.imagepicker.data.ImageBean;
import com.lwkandroid.imagepicker.ui.pager.view.ImageViewActivity;
import com.velvinex.hrtdoctor.controller.NetworkController;
import com.velvinex.hrtdoctor.utils.PreferencesManager;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import okhttp3.Call;

import static com.velvinex.hrtdoctor.MainScreenTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTabsTest extends ServerTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Checks the intent and, unless another developer's placeholder screen, that the screen opens. */
	private static void opens(Intent intent, Class<? extends Activity> screen, String title, String url) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		if (screen == WebviewActivity.class) {
			WebviewActivity web = launch(intent, WebviewActivity.class);
			assertEquals(title, web.getSupportActionBar().getTitle());
			assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		} else if (title == null) {
			assertFalse(launch(intent, screen).isFinishing());
		}
	}

	@Test
	public void homeShowsSummaryAndEveryShortcutOpensItsScreen() {
		MainActivity main = openMain(DOCTOR_MOBILE);
		waitFor("summary", () -> text(main, R.id.index_btn_text_4).equals("1280.5"));
		assertEquals("3 3 27", text(main, R.id.index_btn_text_1) + " " + text(main, R.id.index_btn_text_2) + " " + text(main, R.id.index_btn_text_3));
		assertEquals("仁和中医门诊部", text(main, R.id.yiguanname));
		assertEquals("已认证 主任医师", text(main, R.id.renzhengtag));

		String site = "https://hrt.example/user/doctor/";
		click(main, R.id.index_btn_1);
		opens(nextStarted(main), MyChufangAvtivity.class, null, null);
		click(main, R.id.index_btn_2);
		opens(nextStarted(main), WebviewActivity.class, "我的患者", site + "myhuanzhe");
		click(main, R.id.index_btn_3);
		opens(nextStarted(main), WebviewActivity.class, "我的评价", site + "mycomment");
		click(main, R.id.index_btn_4);
		opens(nextStarted(main), MyWalletActivity.class, null, null);

		Object[][] grid = {{KaifangActivity.class, "-"}, {WebviewActivity.class, "邀请患者", site + "userqrcodetohuanzhe"},
				{PaifangActivity.class, "-"}, {WebviewActivity.class, "邀请医生", site + "userqrcodetodoctor"},
				{ZuozhenyuyueActivity.class, null}, {YaofangMubanCateActivity.class, null}, {JingfangSearchActivity.class, "-"},
				{ZhenduanListsActivity.class, null}, {WebviewActivity.class, "客服中心", "https://hrt.example/wap/index/servicecenter"}};
		GridView nav = main.findViewById(R.id.navlists);
		assertEquals(grid.length, nav.getAdapter().getCount());
		for (int i = 0; i < grid.length; i++) {
			nav.performItemClick(null, i, i);
			opens(nextStarted(main), (Class<? extends Activity>) grid[i][0], (String) grid[i][1], grid[i].length > 2 ? (String) grid[i][2] : null);
		}
	}

	@Test
	public void uncertifiedDoctorGetsCertificationDialog() {
		MainActivity main = openMain("13800000002");
		waitFor("certification dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals("您的执业资料尚未通过认证，请先提交认证资料", dialog.getContentView().getText().toString());
		assertEquals("未认证", text(main, R.id.renzhengtag));
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		opens(nextStarted(main), WebviewActivity.class, "医生认证", "https://hrt.example/user/doctor/authbaseinfo");

		dialog.getActionButton(DialogAction.NEGATIVE).performClick();
		assertEquals(SplashActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertNull(HrtApplication.getUserinfo());
		assertEquals(0, PreferencesManager.getInstance(main).getUserid());
	}

	@Test
	public void myTabShowsDoctorAndRowsOpenScreens() {
		MainActivity main = openMain(DOCTOR_MOBILE);
		((BottomNavigationBar) main.findViewById(R.id.navigation)).selectTab(3);
		waitFor("my tab", () -> main.findViewById(R.id.username) != null);
		assertEquals("张明远", text(main, R.id.username));
		assertEquals("主任医师", text(main, R.id.userdengji));
		click(main, R.id.btn_1);
		opens(nextStarted(main), WebviewActivity.class, "我的医馆", "https://clinic.example/user/doctor/myyiguan");
		click(main, R.id.btn_2);
		opens(nextStarted(main), GonggaoListsActivity.class, "-", null);
		Class<?>[] rows = {MyWalletActivity.class, ShenqingtixianActivity.class, FuwuShezhiActivity.class, ShezhiActivity.class, ShezhiActivity.class};
		int[] ids = {R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.userbox};
		for (int i = 0; i < ids.length; i++) {
			click(main, ids[i]);
			opens(nextStarted(main), (Class<? extends Activity>) rows[i], null, null);
		}
	}

	@Test
	public void avatarFromGetuserinfoOpensPictureViewer() throws Exception {
		MainActivity main = openMain(DOCTOR_MOBILE);
		File png = File.createTempFile("avatar", ".png");
		Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
		String[] url = new String[1];
		NetworkController.EditAvatar(png.getPath(), new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
			}

			@Override
			public void onResponse(String response, int id) {
				url[0] = response.replaceAll(".*\"data\":\"([^\"]+)\".*", "$1");
			}
		});
		waitFor("upload", () -> url[0] != null);
		BottomNavigationBar bar = main.findViewById(R.id.navigation);
		bar.selectTab(3);
		waitFor("my tab refreshed", () -> url[0].equals(HrtApplication.getUserinfo().getAvatar()));
		for (int tab : new int[]{3, 0}) {
			bar.selectTab(tab);
			waitFor("avatar wired", () -> main.findViewById(R.id.avatar).hasOnClickListeners());
			click(main, R.id.avatar);
			Intent viewer = nextStarted(main);
			ArrayList<ImageBean> images = viewer.getParcelableArrayListExtra("dataList");
			assertEquals(url[0], images.get(0).getImagePath());
			assertFalse(launch(viewer, ImageViewActivity.class).isFinishing());
		}
	}
}
