/*
 * Starts whatever activity the manifest names as launcher and checks which screen it opens next:
 * login without a user, an unreachable view while offline and a retry once online, and the
 * category grid for a known user, together with its installation channel, preference row and photo
 * count. launch reads the launch intent from the package manager and loads its class by name, and
 * a user whose status is "new" is expected to go to login.
 */
package com.zenrovan.social_delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.zenrovan.social_delivery.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the app started from the manifest's launcher activity. */
public class StartTest extends AppTest {

	private Activity launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the launch intent, so the tests follow whatever the manifest
		// declares.
		Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, launcher).setup().get();
	}

	@Test
	public void withoutUserChecksReachabilityThenLogsIn() throws Exception {
		Activity splash = launch();
		idle();
		Intent next = next(splash);
		System.out.println("Start: " + splash.getClass().getSimpleName() + " -> " + next.getComponent().getClassName().replaceFirst(".*\\.", ""));
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void offlineShowsUnreachableAndRetries() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so the retry can be made online again.
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network makes the device look offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Activity splash = launch();
		idle();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.unreachable).getVisibility());
		// While offline the splash starts no screen.
		assertEquals(null, next(splash));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Clicking the unreachable view retries the check.
		splash.findViewById(R.id.unreachable).performClick();
		idle();
		assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
	}

	@Test
	public void knownUserIsSetUpAndOpensCategories() throws Exception {
		User user = login("Ana", "Gomez");
		// One photo by the user; the start-up is expected to set countPhotos to 1.
		save("Photo", "author", user);
		Activity splash = launch();
		idle();
		assertEquals(CategoryGridActivity.class.getName(), next(splash).getComponent().getClassName());
		// The installation must subscribe to the user's channel, "me_" plus the object id.
		assertTrue(ParseInstallation.getCurrentInstallation().getList("channels").contains("me_" + user.getObjectId()));
		ParseObject preference = new ParseQuery<ParseObject>("UserPreference").whereEqualTo("user", user).getFirst();
		// A preference row is created at start with friend-request notices on.
		assertTrue(preference.getBoolean("notify_friend_request_received"));
		assertEquals(1, ParseQuery.getQuery(User.class).get(user.getObjectId()).getInt("countPhotos"));
	}

	@Test
	public void unfinishedUserGoesToLogin() throws ParseException, ClassNotFoundException {
		User user = login("Ana", "Gomez");
		// A logged-in user with status "new" is still sent to login.
		user.put("status", "new");
		user.save();
		Activity splash = launch();
		idle();
		assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
	}
}
