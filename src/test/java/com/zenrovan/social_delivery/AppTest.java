package com.zenrovan.social_delivery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.parse.ParseBackend;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.zenrovan.social_delivery.model.Category;
import com.zenrovan.social_delivery.model.CommentActivity;
import com.zenrovan.social_delivery.model.CommentShop;
import com.zenrovan.social_delivery.model.Friend;
import com.zenrovan.social_delivery.model.Notification;
import com.zenrovan.social_delivery.model.Order;
import com.zenrovan.social_delivery.model.Photo;
import com.zenrovan.social_delivery.model.Product;
import com.zenrovan.social_delivery.model.Shop;
import com.zenrovan.social_delivery.model.SubCategory;
import com.zenrovan.social_delivery.model.User;
import com.zenrovan.social_delivery.model.Version;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/** Base of the app's Robolectric tests: an empty backend, the stand-in's Facebook account, data helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Read once when the class loads, so each test puts back the same account after another test
	 * changes it.
	 */
	static final JSONObject FACEBOOK_ACCOUNT = Session.getAccount();

	@Before
	public void resetBackend() {
		// Each test starts from a reset backend.
		ParseBackend.reset();
		Session.setAccount(FACEBOOK_ACCOUNT);
		// The listener is static, so it would otherwise carry over from one test to the next.
		NotificationListActivity.mListener = null;
		// The subclasses SplashActivity registers, for screens started directly.
		for (Class<? extends ParseObject> model : new Class[] { Order.class, Category.class, CommentActivity.class,
				CommentShop.class, Friend.class, Notification.class, Photo.class, Product.class, Shop.class,
				SubCategory.class, User.class, Version.class }) {
			// Screens started directly skip SplashActivity. Without registration, create and
			// queries would not give the model classes, and the cast to User in user() would fail.
			ParseObject.registerSubclass(model);
		}
	}

	/** Runs the queued backend work and callbacks. */
	static void idle() {
		// Background work and callbacks are posted to the main looper; until this runs, none of
		// them has run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts a screen as the app does and runs its first backend work. */
	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() runs create, start and resume before the first idle.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A PNG image of that size. */
	static byte[] png(int width, int height) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Saves an object of a class with the given key/value pairs. */
	static ParseObject save(String className, Object... keyValues) throws ParseException {
		ParseObject object = ParseObject.create(className);
		// Key/value pairs, as in Cloud.call.
		for (int i = 0; i < keyValues.length; i += 2) {
			object.put((String) keyValues[i], keyValues[i + 1]);
		}
		object.save();
		return object;
	}

	static User user(String firstName, String lastName) throws ParseException {
		// The cast works only because User is registered for "_User".
		return (User) save("_User", "firstName", firstName, "lastName", lastName, "status", "ok");
	}

	/** A saved user, signed in. */
	static User login(String firstName, String lastName) throws ParseException {
		User user = user(firstName, lastName);
		// Later code reads this user as the current user.
		ParseBackend.setCurrentUser(user);
		return user;
	}
}
