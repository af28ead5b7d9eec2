/*
 * Checks the About us contact list. Each of its five rows, when tapped, starts an intent whose
 * action and data are compared as one string. The Facebook row switches to an app link once the
 * Facebook app's package is installed.
 */
package com.zenrovan.social_delivery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 26: the contact rows of About us. */
public class AboutUsTest extends AppTest {

	/**
	 * Gets a fresh row view from the adapter instead of reading the list's children, clicks it,
	 * and joins the started intent's action and data with a space.
	 */
	private static String tap(Activity screen, int position) {
		ListView list = screen.findViewById(R.id.list);
		list.getAdapter().getView(position, null, list).performClick();
		Intent intent = next(screen);
		return intent.getAction() + " " + intent.getData();
	}

	@Test
	public void rowsCallMailAndOpenPages() {
		Activity screen = Robolectric.buildActivity(AboutUsActivity.class, new Intent()).setup().get();
		assertEquals(5, ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals(Intent.ACTION_CALL + " tel:+000000000000", tap(screen, 0));
		assertEquals(Intent.ACTION_SENDTO + " mailto:info@company.example?subject=Contacto+desde+Social+Delivery+para+Android", tap(screen, 1));
		assertEquals(Intent.ACTION_VIEW + " http://www.company.example", tap(screen, 2));
		assertEquals(Intent.ACTION_VIEW + " https://www.facebook.com/ExamplePage", tap(screen, 3));
		assertEquals(Intent.ACTION_VIEW + " http://www.twitter.com/ExamplePage", tap(screen, 4));

		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(screen.getPackageManager()).installPackage(facebook);
		// The same row now answers with a fb: URI. The package is added only after setup, so the
		// installed packages must be looked up after the screen is built.
		assertEquals(Intent.ACTION_VIEW + " fb://page/000000000000000", tap(screen, 3));
	}
}
