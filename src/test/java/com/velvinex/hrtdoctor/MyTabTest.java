/*
 * Tests the screens behind the my tab, each reached from a fresh login through fromMyTab, and the
 * appointments screen on the home grid. Helpers drive input and confirmation dialogs
 * (answerDialog), runtime permission requests (answerPermissions) and detail pages (opens, which
 * also checks that the target is WebviewActivity and returns its title extra). Methods run in name
 * order, and the wallet tests depend on it. wallet1 reads the balance before wallet3 lowers it,
 * and wallet3 needs the withdrawal account that wallet2 sets through a simulated WeChat sign-in.
 */
package com.velvinex.hrtdoctor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.lwkandroid.imagepicker.ui.grid.view.ImageDataActivity;
import com.velvinex.hrtdoctor.model.IndexNav;
import com.velvinex.hrtdoctor.wxapi.WXEntryActivity;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The my tab's screens (announcements, wallet, withdrawal, service settings, settings, avatar) and appointments. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MyTabTest extends ServerTest {

	/** Logs in, opens the my tab and taps one of its rows; returns the intent it starts. */
	private static Intent fromMyTab(int row) {
		MainActivity main = home();
		settle();
		((BottomNavigationBar) main.findViewById(R.id.navigation)).selectTab(3);
		waitFor("the my tab", () -> main.findViewById(row) != null);
		click(main, row);
		return nextStarted(main);
	}

	private static String opens(Activity a, int id) {
		click(a, id);
		Intent next = nextStarted(a);
		// Every detail page reached here is a WebviewActivity, and the title extra is what the
		// tests compare.
		assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("title");
	}

	private static void answerDialog(String input) {
		// Takes the most recently created AlertDialog, so it must be called right after the click
		// that opens it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A null input skips typing, for confirmations that have no input field.
		if (input != null) ((EditText) dialog.findViewById(R.id.inputtext)).setText(input);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the button's effects take place before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void answerPermissions(Activity activity, int result) {
		// The request can be made after the click returns, so it is waited for.
		waitFor("a permission request", () -> shadowOf(activity).getLastRequestedPermission() != null);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Answers every requested permission with the same result, under the request's own code.
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, result);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}

	private static View find(View view, String text) {
		// contentEquals compares the CharSequence itself, so styled text matches too. The search
		// is depth-first and returns null when nothing matches.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void announcementsAddRefusesEmptyTextAndDeleteAsksFirst() {
		GonggaoListsActivity list = launch(fromMyTab(R.id.btn_2), GonggaoListsActivity.class);
		RecyclerView rv = list.findViewById(R.id.rv_list);
		// One announcement is seeded on the server.
		waitFor("the seeded announcement", () -> rv.getAdapter().getItemCount() == 1);
		shadowOf(list).clickMenuItem(R.id.action_add);
		// A lone space is refused, and the count stays at 1 until the real text is added.
		answerDialog(" ");
		waitForToast("请填写公告内容");
		shadowOf(list).clickMenuItem(R.id.action_add);
		answerDialog("下周一停诊一天");
		waitFor("the new announcement", () -> rv.getAdapter().getItemCount() == 2);
		// Measuring and laying out the list at 480x800 by hand creates its child views, so row 0
		// can be read. The new announcement comes first.
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 800);
		assertEquals("下周一停诊一天", ((TextView) rv.getChildAt(0).findViewById(R.id.content)).getText().toString());
		((SwipeMenuRecyclerView) rv).smoothOpenRightMenu(0, 0);
		rv.getChildAt(0).computeScroll();
		((View) find(rv.getChildAt(0), "删除").getParent()).performClick();
		// The delete asks for confirmation first, and that dialog has no input.
		answerDialog(null);
		waitFor("the list without it", () -> rv.getAdapter().getItemCount() == 1);
		waitForToast("删除成功");
	}

	@Test
	public void avatarAsksPermissionsPicksCompressesAndUploads() throws Exception {
		ShezhiActivity settings = launch(fromMyTab(R.id.btn_6), ShezhiActivity.class);
		click(settings, R.id.xiugaitouxiang);
		EditAvatarActivity edit = launch(nextStarted(settings), EditAvatarActivity.class);
		click(edit, R.id.submit);
		// Submitting before a new picture is chosen is refused.
		waitForToast("头像尚未修改，无法提交更新");

		click(edit, R.id.avatar);
		// Denied permissions give a toast and start no picker.
		answerPermissions(edit, PackageManager.PERMISSION_DENIED);
		waitForToast("缺少权限");
		click(edit, R.id.avatar);
		// The grant is recorded before the answer, so the activity's own permission check passes
		// as well.
		shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		answerPermissions(edit, PackageManager.PERMISSION_GRANTED);
		// The intent to the picker, kept so that the picker's result can be delivered back under
		// it.
		Intent pick = nextStarted(edit);

		// The picker stand-in asks the system chooser; the user picks a 1600x1200 photo there.
		File photo = new File(edit.getCacheDir(), "photo.png");
		// A real PNG file, so the compression has pixels to decode.
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", photo);
		Activity picker = launch(pick, ImageDataActivity.class);
		// The chooser answers with the file's URI. The picker then finishes with RESULT_OK and a
		// result intent of its own.
		shadowOf(picker).receiveResult(nextStarted(picker), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ShadowActivity pickerShadow = shadowOf(picker);
		assertEquals(Activity.RESULT_OK, pickerShadow.getResultCode());
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, pickerShadow.getResultIntent());
		// The compressed preview goes to the public pictures directory with a thumb_IMG_ name, and
		// exactly one non-empty file must exist.
		File[] previews = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles((d, n) -> n.startsWith("thumb_IMG_"));
		assertEquals(1, previews.length);
		assertTrue(previews[0].length() > 0);

		click(edit, R.id.submit);
		waitForToast("头像修改成功");
		// After the upload, the user's avatar points under the server's files path.
		waitFor("the new avatar", () -> HrtApplication.getUserinfo().getAvatar().startsWith(server.getBaseUrl() + "/files/"));
	}

	@Test
	public void serviceSettingsEditedSavedAndReadBack() {
		Intent open = fromMyTab(R.id.btn_5);
		FuwuShezhiActivity screen = launch(open, FuwuShezhiActivity.class);
		// The guahaofei text showing the seeded 20.0 means the settings have arrived from the
		// server.
		waitFor("the loaded settings", () -> text(screen, R.id.guahaofei).equals("20.0 元/次"));
		// Each pair holds the button that opens an input dialog and the text view that shows the
		// value entered.
		int[][] dialogs = {{R.id.guahaofei_btn, R.id.guahaofei}, {R.id.zhiliaofei_btn, R.id.zhiliaofei}, {R.id.zhenjin_btn, R.id.zhenjin},
				{R.id.saomiaozengsongtiwencishu_btn, R.id.saomiaozengsongtiwencishu}, {R.id.tuwen_price_btn, R.id.tuwen_price},
				{R.id.tel_price_btn, R.id.tel_price}, {R.id.zhenhou_price_btn, R.id.zhenhou_price}};
		int[] switches = {R.id.is_yiguan_show, R.id.is_fuzhenlvrenshu_show, R.id.yikaiyaofanggoumaiyici, R.id.tuwen_open, R.id.tel_open, R.id.zhenhou_open};
		click(screen, R.id.guahaofei_btn);
		answerDialog(".");
		assertEquals("a lone point is no price", "20.0 元/次", text(screen, R.id.guahaofei));
		List<Object> shown = new ArrayList<>();
		for (int i = 0; i < dialogs.length; i++) {
			click(screen, dialogs[i][0]);
			// Each fee gets its own value: 11.5 for i = 0, 12.5 for i = 1, and so on. The
			// saomiaozengsongtiwencishu row takes a whole 5 instead.
			answerDialog(dialogs[i][0] == R.id.saomiaozengsongtiwencishu_btn ? "5" : (11 + i) + ".5");
			// What the screen shows after each answer is kept, to compare with what a reload
			// shows.
			shown.add(text(screen, dialogs[i][1]));
		}
		for (int i = 0; i < switches.length; i++) {
			click(screen, switches[i]);
			shown.add(((CompoundButton) screen.findViewById(switches[i])).isChecked());
		}
		assertEquals("5 次", shown.get(3));
		// The first switch, is_yiguan_show, reads false after its click, so it started out
		// checked.
		assertEquals(false, shown.get(dialogs.length));
		click(screen, R.id.submit);
		waitForToast("服务设置已保存");
		assertTrue(screen.isFinishing());

		// Reopening with the same intent loads from the server again. Every text and switch must
		// equal what was shown before saving.
		FuwuShezhiActivity again = launch(open, FuwuShezhiActivity.class);
		waitFor("the saved settings", () -> text(again, R.id.guahaofei).equals(shown.get(0)));
		List<Object> read = new ArrayList<>();
		for (int[] d : dialogs) read.add(text(again, d[1]));
		for (int s : switches) read.add(((CompoundButton) again.findViewById(s)).isChecked());
		assertEquals(shown, read);
	}

	@Test
	public void settingsPagesOpenAndClearingEmptiesCache() throws Exception {
		// 4096 bytes in the cache directory, so the size shown is not 0K.
		try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached.bin"))) {
			out.write(new byte[4096]);
		}
		ShezhiActivity settings = launch(fromMyTab(R.id.btn_6), ShezhiActivity.class);
		assertNotEquals("0K", text(settings, R.id.huancunsize));
		assertEquals("修改资料", opens(settings, R.id.xiugaiziliao));
		assertEquals("用户协议", opens(settings, R.id.yonghuxieyi));
		assertEquals("隐私政策", opens(settings, R.id.yinsizhence));
		assertEquals("关于", opens(settings, R.id.guanyuxitong));
		// Clearing empties the cache directory, and the size then reads 0K.
		click(settings, R.id.qinglihuancun);
		waitForToast("清理成功");
		assertEquals("0K", text(settings, R.id.huancunsize));
		assertEquals(0, settings.getCacheDir().listFiles().length);
	}

	@Test
	public void wallet1ShowsBalanceAndPointsAndOpensDetails() {
		MyWalletActivity wallet = launch(fromMyTab(R.id.btn_3), MyWalletActivity.class);
		waitFor("the balance", () -> text(wallet, R.id.yue).equals("1280.5"));
		assertEquals("320", text(wallet, R.id.jifen));
		// The balance itself, the mingxi row and the points box each open a detail page.
		assertEquals("余额明细", opens(wallet, R.id.yue));
		assertEquals("余额明细", opens(wallet, R.id.mingxi));
		assertEquals("积分明细", opens(wallet, R.id.jifenbox));
	}

	@Test
	public void wallet2WeChatSignInSetsWithdrawalAccount() throws Exception {
		// Built through a controller rather than launch, so the test can pause and resume this
		// screen later to make it read the account again.
		ActivityController<ShenqingtixianActivity> controller = Robolectric.buildActivity(ShenqingtixianActivity.class, fromMyTab(R.id.btn_4)).setup();
		ShenqingtixianActivity withdraw = controller.get();
		waitFor("the balance", () -> text(withdraw, R.id.tixianyue).equals("可提现余额¥1280.5元"));
		// There is no withdrawal account yet: the info box is hidden, and submitting asks for an
		// account.
		assertEquals(View.GONE, withdraw.findViewById(R.id.tixianxinxibox).getVisibility());
		type(withdraw, R.id.jine, "100");
		click(withdraw, R.id.dosubmit);
		waitForToast("请设置提现账户信息");
		click(withdraw, R.id.shezhitixianfangshi);
		// Setting the account starts WeChat with a SendAuth request, and its extras rebuild that
		// request so its scope and state can be read.
		Intent toWeChat = shadowOf(withdraw).getNextStartedActivity();
		assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
		SendAuth.Req req = new SendAuth.Req(toWeChat.getExtras());
		assertEquals("snsapi_userinfo", req.scope);

		// WeChat answers the sign-in request by starting the app's callback screen with its SendAuth answer.
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = "wx-auth-code-1";
		// The answer carries the request's own state.
		resp.state = req.state;
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
		args.targetClassName = WXEntryActivity.class.getName();
		args.bundle = bundle;
		args.content = "weixin://sendresp";
		assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
		// The callback arrives as a started intent, which the test reads back from the list of
		// started intents.
		Intent callback = shadowOf(withdraw).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), callback.getComponent().getClassName());
		// WXEntryActivity stores the code and finishes at once.
		assertTrue(launch(callback, WXEntryActivity.class).isFinishing());
		assertEquals("wx-auth-code-1", HrtApplication.weixincode.getCode());

		// The withdrawal screen then opens the account form with the WeChat openid.
		Intent form = started(withdraw, ShezhitixianActivity.class);
		assertTrue(form.getStringExtra("openid").startsWith("oWx"));
		ShezhitixianActivity account = launch(form, ShezhitixianActivity.class);
		assertEquals(DOCTOR_MOBILE, text(account, R.id.mobile));
		click(account, R.id.getcode);
		// The button's text changes once a code has been sent, and the code sent to that mobile is
		// read with lastSms.
		waitFor("the code's toast", () -> !text(account, R.id.getcode).equals("获取验证码"));
		type(account, R.id.code, lastSms(DOCTOR_MOBILE));
		click(account, R.id.submit);
		// The form asks for the name and then the ID number, one at a time.
		waitForToast("请填写真实姓名");
		type(account, R.id.xingming, "张明远");
		click(account, R.id.submit);
		waitForToast("请填写身份证号码");
		type(account, R.id.shenfenzheng, "11010119800101123X");
		click(account, R.id.submit);
		waitForToast("提现账户设置成功");
		assertTrue(account.isFinishing());

		// Pausing and resuming makes the withdrawal screen read the account again.
		controller.pause().resume();
		waitFor("the account", () -> text(withdraw, R.id.zhuanzhangxinxi).equals("微信零钱(张明远)"));
		assertEquals(View.VISIBLE, withdraw.findViewById(R.id.tixianxinxibox).getVisibility());
	}

	@Test
	public void wallet3WithdrawalRefusesThenLowersBalance() {
		Intent open = fromMyTab(R.id.btn_4);
		ShenqingtixianActivity withdraw = launch(open, ShenqingtixianActivity.class);
		// Depends on the account that wallet2 set.
		waitFor("the account", () -> text(withdraw, R.id.zhuanzhangxinxi).equals("微信零钱(张明远)"));
		click(withdraw, R.id.dosubmit);
		waitForToast("请填写提现金额");
		// 1300 is more than the 1280.5 balance, so it is refused.
		type(withdraw, R.id.jine, "1300");
		click(withdraw, R.id.dosubmit);
		waitForToast("提现金额超过可提现余额");
		// The withdraw-all button fills in the whole balance.
		click(withdraw, R.id.quanbutixian);
		assertEquals("1280.5", text(withdraw, R.id.jine));
		// Withdrawing 280.5 leaves 1280.5 - 280.5 = 1000.0, which a reopened screen shows.
		type(withdraw, R.id.jine, "280.5");
		click(withdraw, R.id.dosubmit);
		waitForToast("提现申请已提交，预计1-3个工作日到账");
		assertTrue(withdraw.isFinishing());
		ShenqingtixianActivity again = launch(open, ShenqingtixianActivity.class);
		waitFor("the lower balance", () -> text(again, R.id.tixianyue).equals("可提现余额¥1000.0元"));
	}

	@Test
	public void appointmentsShowCountsAndOpenPages() {
		MainActivity main = home();
		GridView grid = main.findViewById(R.id.navlists);
		int position = 0;
		while (!((IndexNav) grid.getAdapter().getItem(position)).getName().equals("预约及坐诊")) position++;
		grid.performItemClick(null, position, position);
		ZuozhenyuyueActivity screen = launch(nextStarted(main), ZuozhenyuyueActivity.class);
		waitFor("the counts", () -> text(screen, R.id.yuyue1_2).equals("3"));
		// The six counts are read as one string, so a mismatch shows all of them.
		assertEquals("2 3 1 2 1 2", String.join(" ", text(screen, R.id.yuyue1_1), text(screen, R.id.yuyue1_2),
				text(screen, R.id.yuyue2_1), text(screen, R.id.yuyue2_2), text(screen, R.id.yuyue3_1), text(screen, R.id.yuyue3_2)));
		assertEquals("我的坐诊机构", opens(screen, R.id.wodeyiliaojigou));
		assertEquals("坐诊排班表", opens(screen, R.id.zuozhenpaiban));
	}
}
