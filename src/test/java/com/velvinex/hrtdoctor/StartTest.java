package com.velvinex.hrtdoctor;

import android.content.Intent;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.velvinex.hrtdoctor.fragment.IndexFragment;
import com.velvinex.hrtdoctor.model.User;
import com.velvinex.hrtdoctor.utils.PreferencesManager;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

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
		assertEquals(4, countTabs(bar));
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.fm_content) instanceof IndexFragment);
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

	private static int countTabs(BottomNavigationBar bar) {
		android.view.ViewGroup container = bar.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
		return container.getChildCount();
	}
}
