/*
 * Robolectric tests that drive the account screens by typing and clicking as a user does:
 * register, code login, password reset and change, pay password and logout. They then check
 * toasts, started activities, the stored user and the stub server's records. Server-side records
 * are read through serverUser and serverField, and effects that arrive later are polled with
 * waitFor. The doctor account in DOCTOR_MOBILE already exists on the server.
 */
package com.velvinex.hrtdoctor;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velvinex.hrtdoctor.model.User;
import com.velvinex.hrtdoctor.utils.PreferencesManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AccountTestBase {
	/**
	 * Broadcast action that makes a running MainActivity upload the device token again, as
	 * deviceTokenIsSentAfterLoginAndAgainOnUpdateStatus checks.
	 */
	private static final String UPDATE_STATUS = "com.velvinex.hrtdoctor.action.UPDATE_STATUS";

	@Test
	public void registerFromLoginLandsOnMainAsTheNewDoctor() throws Exception {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		RegisterActivity reg = open(login, R.id.register, RegisterActivity.class);
		type(reg, R.id.mobile, "13900000009");
		click(reg, R.id.getcode);
		waitForToast("验证码已发送至139****0009");
		// The code comes from the stub server's last SMS to that number, so the submit can only
		// pass with the code the server issued.
		type(reg, R.id.code, lastSms("13900000009"));
		type(reg, R.id.user_pass, "abc123");
		type(reg, R.id.confirm_password, "abc123");
		type(reg, R.id.user_nickname, "李新");
		click(reg, R.id.checkbox);
		click(reg, R.id.submit);
		started(reg, MainActivity.class);
		User user = HrtApplication.getUserinfo();
		assertEquals("13900000009", user.getMobile());
		// The logged-in user id is also persisted in preferences.
		assertEquals(user.getUserid(), PreferencesManager.getInstance(reg).getUserid());
		// Both screens finish, so Back from main cannot reach login or register.
		assertTrue(login.isFinishing() && reg.isFinishing());
		// The token upload runs after main has started, so it is polled instead of asserted.
		waitFor("the new doctor's device token", () -> pushToken().equals(serverField("13900000009", "device_token")));
	}

	@Test
	public void registerChecksFieldsInOrderSendingNothingAndOpensAgreement() {
		RegisterActivity reg = launch(RegisterActivity.class, new Intent());
		// Each row is one submit. A two-element row only submits; a three-element row first types
		// its text into its field. The last element is always the expected toast. Each row fills
		// in what the previous toast asked for, so the toast sequence proves the checks run as
		// mobile, code, password, match, name, agreement.
		Object[][] steps = {{0, "请填写手机号码"}, {R.id.mobile, "13900000008", "请填写验证码"}, {R.id.code, "123456", "请填写密码"},
				{R.id.user_pass, "abc123", "两次密码不一致"}, {R.id.confirm_password, "abc123", "请填写真实姓名"},
				{R.id.user_nickname, "王医生", "注册必须同意《示例医生服务协议》"}};
		for (Object[] step : steps) {
			if (step.length == 3) type(reg, (int) step[0], (String) step[1]);
			click(reg, R.id.submit);
			waitForToast((String) step[step.length - 1]);
		}
		// No dialog was shown and no server row exists, so none of these submits created the user.
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		assertNull(serverUser("13900000008"));

		type(reg, R.id.mobile, DOCTOR_MOBILE);
		click(reg, R.id.getcode);
		// A mobile that is already registered is refused when asking for a code, and the button
		// stays enabled because no countdown started.
		waitForToast("该手机号已注册，请直接登录");
		assertTrue(reg.findViewById(R.id.getcode).isEnabled());

		// The agreement link opens the web screen on the agreement page.
		WebviewActivity page = open(reg, R.id.xieyi, WebviewActivity.class);
		assertEquals("https://app.example/portal/page/index/id/63", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void codeLoginFromSettingsGivesNewTokenAndMain() throws Exception {
		ShezhiActivity settings = settings(DOCTOR_MOBILE, DOCTOR_PASS);
		String oldToken = HrtApplication.getUserinfo().getToken();
		MobileLoginActivity m = open(settings, R.id.shoujidenglu, MobileLoginActivity.class);
		// The code-login screen comes filled with the logged-in mobile.
		assertEquals(DOCTOR_MOBILE, ((TextView) m.findViewById(R.id.mobile)).getText().toString());
		click(m, R.id.getcode);
		waitForToast("验证码已发送至138****0001");
		type(m, R.id.code, lastSms(DOCTOR_MOBILE));
		click(m, R.id.submit);
		started(m, MainActivity.class);
		assertEquals(DOCTOR_MOBILE, HrtApplication.getUserinfo().getMobile());
		// A fresh code login issues a new token.
		assertNotEquals(oldToken, HrtApplication.getUserinfo().getToken());
	}

	@Test
	public void payPasswordFromSettingsWithCodeToOwnMobile() throws Exception {
		PaypasswordActivity pay = open(settings(DOCTOR_MOBILE, DOCTOR_PASS), R.id.zhifumima, PaypasswordActivity.class);
		click(pay, R.id.getcode);
		waitForToast("验证码已发送至138****0001");
		type(pay, R.id.code, lastSms(DOCTOR_MOBILE));
		type(pay, R.id.user_pass, "246810");
		type(pay, R.id.confirm_password, "246810");
		click(pay, R.id.submit);
		waitForToast("支付密码设置成功");
		assertTrue(pay.isFinishing());
		// The server stores the pay password as it was entered.
		assertEquals("246810", serverField(DOCTOR_MOBILE, "pay_pass"));
	}

	@Test
	public void logoutFromSettingsAfterConfirm() {
		ShezhiActivity settings = settings(DOCTOR_MOBILE, DOCTOR_PASS);
		click(settings, R.id.tuichu);
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		assertLoggedOut(settings);
		assertTrue(settings.isFinishing() && MainActivity.getInstance().isFinishing());
	}

	@Test
	public void deviceTokenIsSentAfterLoginAndAgainOnUpdateStatus() {
		Intent main = login(DOCTOR_MOBILE, DOCTOR_PASS);
		waitFor("the device token after login", () -> pushToken().equals(serverField(DOCTOR_MOBILE, "device_token")));
		assertEquals("android", serverField(DOCTOR_MOBILE, "platform"));
		assertEquals(String.valueOf(BuildConfig.VERSION_CODE), serverField(DOCTOR_MOBILE, "appversioncode"));
		assertEquals(BuildConfig.VERSION_NAME, serverField(DOCTOR_MOBILE, "appversionname"));
		MainActivity activity = launch(main, MainActivity.class);
		// Overwriting the server's token first means the later wait proves a second upload, not
		// the one from login.
		serverUser(DOCTOR_MOBILE).addProperty("device_token", "stale");
		activity.sendBroadcast(new Intent(UPDATE_STATUS));
		waitFor("the device token again", () -> pushToken().equals(serverField(DOCTOR_MOBILE, "device_token")));
	}

	@Test
	public void codeFormsCheckFieldsInOrderThenShowServerRefusals() {
		login(DOCTOR_MOBILE, DOCTOR_PASS);
		RememberPasswordActivity reset = launch(RememberPasswordActivity.class, new Intent());
		click(reset, R.id.submit);
		waitForToast("请填写手机号码");
		type(reset, R.id.mobile, DOCTOR_MOBILE);
		// Only the reset form is given a mobile; the change-password and pay forms are launched
		// after login and filled without one. All three then go through the same sequence of
		// refusals.
		Activity[] forms = {reset, launch(EditpassActivity.class, new Intent()), launch(PaypasswordActivity.class, new Intent())};
		// Refusal of the 5-digit password for each form in turn: the pay form asks for 6 digits,
		// the others for at least 6 characters.
		String[] shortRefusal = {"密码长度不能少于6位", "密码长度不能少于6位", "支付密码须为6位数字"};
		for (int k = 0; k < forms.length; k++) {
			Activity a = forms[k];
			int shown = ShadowDialog.getShownDialogs().size();
			click(a, R.id.submit);
			waitForToast("请填写验证码");
			type(a, R.id.code, "000000");
			click(a, R.id.submit);
			waitForToast("请填写密码");
			type(a, R.id.user_pass, "12345");
			type(a, R.id.confirm_password, "54321");
			click(a, R.id.submit);
			waitForToast("两次密码不一致");
			// The submits so far showed no dialog, so these checks stayed within the screen.
			assertEquals(shown, ShadowDialog.getShownDialogs().size());
			type(a, R.id.confirm_password, "12345");
			click(a, R.id.submit);
			waitForToast(shortRefusal[k]);
			type(a, R.id.user_pass, "123456");
			type(a, R.id.confirm_password, "123456");
			click(a, R.id.submit);
			// With otherwise valid input the wrong code is refused, and the form stays open.
			waitForToast("验证码错误");
			assertFalse(a.isFinishing());
		}
		type(reset, R.id.mobile, "13900000007");
		click(reset, R.id.getcode);
		// An unregistered mobile is refused for a reset code.
		waitForToast("该手机号尚未注册");
		MobileLoginActivity m = launch(MobileLoginActivity.class, new Intent());
		click(m, R.id.submit);
		waitForToast("请填写验证码");
		type(m, R.id.code, "000000");
		click(m, R.id.submit);
		waitForToast("验证码错误");
	}

	@Test
	public void getCodeButtonsCountDownFromSixtyAndReEnable() throws Exception {
		login(DOCTOR_MOBILE, DOCTOR_PASS);
		RegisterActivity reg = launch(RegisterActivity.class, new Intent());
		type(reg, R.id.mobile, "13900000006");
		RememberPasswordActivity reset = launch(RememberPasswordActivity.class, new Intent());
		type(reset, R.id.mobile, DOCTOR_MOBILE);
		Activity[] forms = {reg, reset, launch(EditpassActivity.class, new Intent()), launch(PaypasswordActivity.class, new Intent()),
				launch(MobileLoginActivity.class, new Intent())};
		for (Activity a : forms) {
			TextView getcode = a.findViewById(R.id.getcode);
			click(a, R.id.getcode);
			// The label must show 50 to 59 seconds, with or without a space, which proves the
			// count started and ticks by seconds.
			waitFor("the countdown", () -> getcode.getText().toString().matches("5\\d ?秒"));
			assertFalse(getcode.isEnabled());
			// Each of the five form classes must declare an int field named time, or
			// getDeclaredField throws NoSuchFieldException. Setting it to 1 ends the countdown on
			// the next tick instead of after a minute.
			Field time = a.getClass().getDeclaredField("time");
			time.setAccessible(true);
			time.setInt(a, 1);
			waitFor("the button back", () -> getcode.isEnabled() && getcode.getText().toString().equals("获取验证码"));
		}
	}
}
