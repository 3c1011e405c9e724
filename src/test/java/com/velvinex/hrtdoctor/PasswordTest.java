/*
 * Drives two password changes through the screens against the stub server. Each test asks for a
 * code, reads it back with lastSms, types the new password twice and submits. It then proves by
 * logging in that the new password is accepted and the old one refused. Each test changes a
 * different seeded mobile, so neither sees the other's password.
 */
package com.velvinex.hrtdoctor;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Tests that change a seeded doctor's login password (each on its own doctor, so their order does not matter). */
public class PasswordTest extends AccountTestBase {

	@Test
	public void resetForgottenPasswordFromLoginThenOnlyTheNewOneWorks() throws Exception {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		RememberPasswordActivity reset = open(login, R.id.wangjimima, RememberPasswordActivity.class);
		type(reset, R.id.mobile, "13800000002");
		click(reset, R.id.getcode);
		waitForToast("验证码已发送至138****0002");
		type(reset, R.id.code, lastSms("13800000002"));
		type(reset, R.id.user_pass, "newpass1");
		type(reset, R.id.confirm_password, "newpass1");
		click(reset, R.id.submit);
		waitForToast("密码已重置，请使用新密码登录");
		assertTrue(reset.isFinishing());
		// started passes over other intents until MainActivity's, so a login that opens a
		// permission screen first still counts.
		started(submitLogin("13800000002", "newpass1"), MainActivity.class);
		assertRefused("13800000002", "123456");
	}

	@Test
	public void changePasswordFromSettingsWithCodeToOwnMobile() throws Exception {
		EditpassActivity edit = open(settings(DOCTOR_MOBILE, DOCTOR_PASS), R.id.xiugaimima, EditpassActivity.class);
		// The settings screen fills in the logged-in doctor's mobile by itself, and the code is
		// sent to that number.
		assertEquals(DOCTOR_MOBILE, ((TextView) edit.findViewById(R.id.mobile)).getText().toString());
		click(edit, R.id.getcode);
		waitForToast("验证码已发送至138****0001");
		type(edit, R.id.code, lastSms(DOCTOR_MOBILE));
		type(edit, R.id.user_pass, "newpass2");
		type(edit, R.id.confirm_password, "newpass2");
		click(edit, R.id.submit);
		waitForToast("密码设置成功");
		assertTrue(edit.isFinishing());
		started(submitLogin(DOCTOR_MOBILE, "newpass2"), MainActivity.class);
		assertRefused(DOCTOR_MOBILE, DOCTOR_PASS);
	}
}
