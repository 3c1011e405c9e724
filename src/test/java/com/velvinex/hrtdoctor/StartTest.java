/*
 * Covers the app's launch path against the stub server. The splash hands off to the login form,
 * and a valid login stores a user id in preferences and a User row in the FinalDb database, then
 * starts MainActivity with four tabs and IndexFragment showing. A later splash then goes straight
 * to MainActivity. A second test checks that the login form refuses empty fields with toasts and
 * starts nothing.
 */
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends ServerTest {

	/** The app's start (the README's start command): splash, login form, MainActivity; the next start skips the form. */
	@Test
	public void startGoesFromSplashThroughLoginFormToMain() {
		SplashActivity splash = launch(SplashActivity.class, new Intent());
		Intent next = nextStarted(splash);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = launch(next, LoginActivity.class);
		type(login, R.id.mobile, DOCTOR_MOBILE);
		type(login, R.id.user_pass, DOCTOR_PASS);
		click(login, R.id.submit);
		Intent main = nextStarted(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		int userid = PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getUserid();
		assertTrue(userid > 0);
		// Opens the hrtdoctor database and expects the first stored User to be the doctor who just
		// logged in.
		List<User> rows = FinalDb.create(RuntimeEnvironment.getApplication(), "hrtdoctor", false).findAll(User.class);
		assertEquals(DOCTOR_MOBILE, rows.get(0).getMobile());
		MainActivity activity = launch(main, MainActivity.class);
		BottomNavigationBar bar = activity.findViewById(R.id.navigation);
		assertEquals(4, countTabs(bar));
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.fm_content) instanceof IndexFragment);
		// settle lets the home tab's requests finish before the second splash starts.
		settle();

		// With the login stored, the new splash must skip LoginActivity; started passes over any
		// other intents on the way.
		started(launch(SplashActivity.class, new Intent()), MainActivity.class);
	}

	@Test
	public void emptyFieldShowsToastAndSendsNothing() {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		click(login, R.id.submit);
		waitForToast("请填写手机号码");
		type(login, R.id.mobile, DOCTOR_MOBILE);
		click(login, R.id.submit);
		waitForToast("请填写密码");
		// Neither refused attempt started any screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	private static int countTabs(BottomNavigationBar bar) {
		// The bar's tabs are the children of the library's item container.
		android.view.ViewGroup container = bar.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
		return container.getChildCount();
	}
}
