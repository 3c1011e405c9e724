/*
 * Gives the app tests a live stub server and helpers that drive Robolectric activities against it.
 * startServer starts one server for each test class and points the app's base-address system
 * properties at it. The first class takes any free port and stores it in test.stub.port, so later
 * classes reuse that port. Helpers launch activities and record them, wait on the main looper for
 * conditions, started intents, toasts and finished requests, and reach into the server's data by
 * reflection. After each test, resetAppStatics stops countdowns, lets open requests finish, logs
 * the chat user out and clears the app's statics.
 */
package com.velvinex.hrtdoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velvinex.hrtdoctor.utils.PreferencesManager;
import com.velvinex.hrtdoctor.utils.UserManager;
import com.zhy.http.okhttp.request.RequestCall;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app against the stub server: one fresh server per test class, always
 * on the same port, since the app reads its addresses once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected static final String DOCTOR_MOBILE = "13800000001";
	protected static final String DOCTOR_PASS = "123456";
	protected static StubServer server;
	private static final List<Activity> launched = new ArrayList<>();

	@BeforeClass
	public static void startServer() throws IOException {
		// Port 0 on the first class means any free port; storing the chosen one makes later
		// classes in the same JVM bind the same port, since the app reads its addresses only once.
		server = StubServer.start(Integer.getInteger("test.stub.port", 0));
		String base = server.getBaseUrl();
		System.setProperty("test.stub.port", String.valueOf(server.getPort()));
		System.setProperty("hrt.api.base", base);
		System.setProperty("hrt.mimc.base", base + "/");
		System.setProperty("hrt.wx.base", base);
	}

	/** The app keeps its user and preferences in statics that outlive one test's application. */
	@After
	public void resetAppStatics() throws Exception {
		// A countdown ticks on its timer's thread into the main looper; a tick landing while the next test starts
		// runs before that test's application exists.
		for (Activity activity : launched) {
			// Fields are matched by name and type rather than by class, so any launched screen
			// that has a time counter or a Timer is covered.
			for (Field f : activity.getClass().getDeclaredFields()) {
				f.setAccessible(true);
				if (f.getName().equals("time")) f.setInt(activity, 0);
				if (f.getType() == Timer.class && f.get(activity) != null) ((Timer) f.get(activity)).cancel();
			}
		}
		launched.clear();
		// A test that fails inside offline would otherwise leave the server down for the next
		// test.
		server.down = false;
		// Requests still on the way would answer into the next test's main looper: let them land here.
		for (int i = 0; i < 500 && !requestsDone(); i++) {
			Thread.sleep(20);
		}
		// The chat user from this test's login is logged out and destroyed so it does not stay
		// live into the next test.
		com.xiaomi.mimc.MIMCUser chat = UserManager.getInstance().getMIMCUser();
		if (chat != null) {
			chat.logout();
			chat.destroy();
		}
		// Nulling these static fields keeps the next test from seeing this test's preferences
		// object or user info.
		for (Object[] field : new Object[][]{{PreferencesManager.class, "instance"}, {HrtApplication.class, "userinfo"}}) {
			Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, letting network callbacks arrive. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// The limit is 15 seconds. Each round idles the looper, checks the condition, and sleeps
		// 20 ms so network threads can post their answers.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static boolean requestsDone() {
		try {
			// The app's HTTP client sits in RequestCall's private static CLIENT; its dispatcher
			// counts the app's running and queued calls.
			Field client = RequestCall.class.getDeclaredField("CLIENT");
			client.setAccessible(true);
			Dispatcher dispatcher = ((OkHttpClient) client.get(null)).dispatcher();
			return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until no request of the app is on the way and their answers have been handled. */
	protected static void settle() {
		waitFor("the app's requests", ServerTest::requestsDone);
		// After the count reaches zero, one more idle runs the answers that the last calls posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call yields a newer one,
		// or null.
		waitFor("an activity started by " + activity.getClass().getSimpleName(),
				() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for an intent of the given screen, passing over others started meanwhile (such as permission requests). */
	protected static Intent started(Activity from, Class<? extends Activity> type) {
		Intent[] next = new Intent[1];
		// Intents of other screens are consumed and dropped while waiting, so they are gone for
		// later calls.
		waitFor("a started " + type.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
				&& next[0].getComponent() != null && next[0].getComponent().getClassName().equals(type.getName()));
		return next[0];
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Recorded so that resetAppStatics can stop this screen's timers after the test.
		launched.add(activity);
		return activity;
	}

	protected static <T extends Activity> T launch(Intent intent, Class<T> type) {
		return launch(type, intent);
	}

	protected static void waitForToast(String text) {
		// Only the newest toast counts, and a matching text already showing passes at once.
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Logs a doctor in through LoginActivity, as a user would, and returns MainActivity's intent. */
	protected static Intent login(String mobile, String password) {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		type(login, R.id.mobile, mobile);
		type(login, R.id.user_pass, password);
		click(login, R.id.submit);
		return nextStarted(login);
	}

	/**
	 * Opens MainActivity for the seeded, certified doctor and closes the institution picker that its
	 * home tab opens by itself, so that the dialogs a test opens next are the newest.
	 */
	protected static MainActivity home() {
		MainActivity main = launch(login(DOCTOR_MOBILE, DOCTOR_PASS), MainActivity.class);
		// Waiting for the picker before dismissing it keeps it from showing up later on top of a
		// test's own dialog.
		waitFor("the institution picker", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		return main;
	}

	/** Runs the action with the app's API answering 503, as with no network, and lets the failed answers land. */
	protected static void offline(Runnable action) {
		server.down = true;
		action.run();
		// Settling before the server comes back up gives every request the action started its
		// failed answer.
		settle();
		server.down = false;
	}

	/** Reads or changes the stub server's live data, under its lock as its own handlers do. */
	protected static void serverData(Consumer<JsonObject> use) {
		try {
			Field f = StubServer.class.getDeclaredField("backend");
			f.setAccessible(true);
			Object backend = f.get(server);
			Field db = backend.getClass().getDeclaredField("db");
			db.setAccessible(true);
			synchronized (backend) {
				use.accept((JsonObject) db.get(backend));
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The SMS gateway's stand-in: the last code the server sent to a mobile. */
	protected static String lastSms(String mobile) throws IOException {
		Request request = new Request.Builder().url(server.getBaseUrl() + "/sms/last?mobile=" + mobile).build();
		String body = new OkHttpClient().newCall(request).execute().body().string();
		// Keeps the digits after the last "code" key, quoted or not; a body without one is
		// returned unchanged.
		return body.replaceAll("(?s).*\"code\"\\s*:\\s*\"?(\\d+).*", "$1");
	}
}
