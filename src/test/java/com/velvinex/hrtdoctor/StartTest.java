package com.velvinex.hrtdoctor;

import android.content.Intent;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.velvinex.hrtdoctor.fragment.IndexFragment;
import com.velvinex.hrtdoctor.model.User;
import com.velvinex.hrtdoctor.utils.PreferencesManager;
import com.xiaomi.msg.data.PriorityQueueData;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends ServerTest {

	@Test
	public void splashWithoutUserOpensLoginForm() {
		SplashActivity splash = launch(SplashActivity.class, new Intent());
		Intent next = nextStarted(splash);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = launch(next, LoginActivity.class);
		assertNotNull(login.findViewById(R.id.mobile));
		assertNotNull(login.findViewById(R.id.user_pass));
	}

	@Test
	public void loginStoresUserAndSplashThenOpensMainWithFourTabs() {
		Intent main = login(DOCTOR_MOBILE, DOCTOR_PASS);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		int userid = PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getUserid();
		assertTrue(userid > 0);
		List<User> rows = FinalDb.create(RuntimeEnvironment.getApplication(), "hrtdoctor", false).findAll(User.class);
		assertEquals(DOCTOR_MOBILE, rows.get(0).getMobile());

		SplashActivity splash = launch(SplashActivity.class, new Intent());
		Intent next = nextStarted(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity activity = launch(next, MainActivity.class);
		BottomNavigationBar bar = activity.findViewById(R.id.navigation);
		assertEquals(4, bar.getChildCount() > 0 ? countTabs(bar) : 0);
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.fm_content) instanceof IndexFragment);
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		type(login, R.id.mobile, DOCTOR_MOBILE);
		type(login, R.id.user_pass, "wrong");
		click(login, R.id.submit);
		waitFor("the server's refusal", () -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null
				&& !org.robolectric.shadows.ShadowToast.getTextOfLatestToast().isEmpty());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(PreferencesManager.getInstance(login).getUserid() <= 0);
	}

	@Test
	public void emptyFieldShowsToastAndSendsNothing() {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		click(login, R.id.submit);
		waitForToast("请填写手机号码");
		type(login, R.id.mobile, DOCTOR_MOBILE);
		click(login, R.id.submit);
		waitForToast("请填写密码");
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void priorityQueueDataOrdersBySendTimeAndBuildsLabels() {
		List<PriorityQueueData> queue = new ArrayList<>();
		queue.add(new PriorityQueueData(null, 3_000_000_000L, 7, 42));
		queue.add(new PriorityQueueData(null, 5, 7, 43));
		queue.add(new PriorityQueueData(null, 100, 8, 1));
		Collections.sort(queue);
		assertEquals(5, queue.get(0).getSendTime());
		assertEquals(100, queue.get(1).getSendTime());
		assertEquals("7-42", queue.get(2).getConnIdPacketIdLabel());
		PriorityQueueData full = new PriorityQueueData(null, 1, null, null, false, null, null, 7, 9, 0, (short) 3, 4);
		assertEquals("7-3-4", full.getConnIdStreamIdGroupIdLabel());
	}

	private static int countTabs(BottomNavigationBar bar) {
		android.view.ViewGroup container = bar.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
		return container.getChildCount();
	}
}
