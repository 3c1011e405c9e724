/*
 * Shared steps for the account tests on top of ServerTest: reaching settings through the main
 * screen's tab, opening a screen from a click, reading a user's row from the stub server's JSON
 * data, reading the device's push registration id, and checks for a logged-out state and a refused
 * login.
 */
package com.velvinex.hrtdoctor;

import android.app.Activity;
import android.content.Intent;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;
import com.velvinex.hrtdoctor.model.User;
import com.velvinex.hrtdoctor.utils.PreferencesManager;

import net.tsz.afinal.FinalDb;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Helpers of the account tests: the settings screen as a user reaches it, and the server's own record of a user. */
abstract class AccountTestBase extends ServerTest {

	/** Logs in, opens MainActivity's 我的 tab and its settings row. */
	static ShezhiActivity settings(String mobile, String password) {
		// login returns the intent for MainActivity, which is launched here.
		MainActivity main = launch(login(mobile, password), MainActivity.class);
		settle();
		((BottomNavigationBar) main.findViewById(R.id.navigation)).selectTab(3);
		// Tab index 3 is the fourth tab; its btn_6 row exists only after the tab's view is built.
		waitFor("the 我的 tab", () -> main.findViewById(R.id.btn_6) != null);
		// The tab's user info lands first, or it would bring the user back after a logout.
		settle();
		return open(main, R.id.btn_6, ShezhiActivity.class);
	}

	static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		click(from, id);
		// The click must start an activity of that type; that intent is launched and the activity
		// returned.
		return launch(started(from, type), type);
	}

	/** The stub server's live row of a user (null when there is none). */
	static JsonObject serverUser(String mobile) {
		// A one-element array lets the callback store its result. The loop has no break, so if
		// mobiles repeat, the last matching row wins.
		JsonObject[] user = new JsonObject[1];
		serverData(db -> {
			for (JsonElement e : db.getAsJsonArray("users"))
				if (e.getAsJsonObject().get("mobile").getAsString().equals(mobile)) user[0] = e.getAsJsonObject();
		});
		return user[0];
	}

	static String serverField(String mobile, String key) {
		JsonObject u = serverUser(mobile);
		// Returns null both for an unknown user and for a user without that key; other values come
		// back as strings.
		return u != null && u.has(key) ? u.get(key).getAsString() : null;
	}

	static String pushToken() {
		// The push SDK's registration id on this device, which tests compare with the server's
		// device_token.
		return PushAgent.getInstance(RuntimeEnvironment.getApplication()).getRegistrationId();
	}

	/** The user, its stored id and its rows are gone, and the splash started by the screen routes to login. */
	static void assertLoggedOut(Activity from) {
		SplashActivity splash = launch(started(from, SplashActivity.class), SplashActivity.class);
		assertNull(HrtApplication.getUserinfo());
		assertEquals(0, PreferencesManager.getInstance(from).getUserid());
		// The local FinalDb database named hrtdoctor must have no User rows left.
		assertTrue(FinalDb.create(from, "hrtdoctor", false).findAll(User.class).isEmpty());
		started(splash, LoginActivity.class);
	}

	static LoginActivity submitLogin(String mobile, String password) {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		type(login, R.id.mobile, mobile);
		type(login, R.id.user_pass, password);
		click(login, R.id.submit);
		return login;
	}

	static void assertRefused(String mobile, String password) {
		LoginActivity login = submitLogin(mobile, password);
		// A refused login shows this toast and leaves the login screen open.
		waitForToast("手机号或密码错误");
		assertFalse(login.isFinishing());
	}
}
