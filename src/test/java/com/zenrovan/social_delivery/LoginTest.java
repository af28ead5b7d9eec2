package com.zenrovan.social_delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.facebook.Session;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Job 2: Facebook login. The picture comes from https://graph.facebook.com, which the test JVM
 * (pom property robolectric.extraArgs) resolves to 127.0.0.1, trusting the test certificate served here.
 */
public class LoginTest extends AppTest {

	/**
	 * Each call builds a new LoginActivity through its full setup lifecycle, so repeated calls in
	 * one test share no view state; idle() runs the work queued by the click before the caller
	 * inspects the result.
	 */
	private Activity clickLogin() {
		Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		login.findViewById(R.id.btn_login_facebook).performClick();
		idle();
		return login;
	}

	/**
	 * The flags are compared with equals, so the intent must carry FLAG_ACTIVITY_CLEAR_TOP and no
	 * other flag.
	 */
	private static void assertCategoryGrid(Intent next) {
		assertEquals(CategoryGridActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
	}

	@Test
	public void newUserGetsProfilePictureAndRole() throws Exception {
		String id = FACEBOOK_ACCOUNT.getString("id");
		List<String> requests = new ArrayList<String>();
		final byte[] png = png(3, 2);
		// The same PKCS12 store and password serve as the JVM's trust store and as this server's
		// key store, so the certificate the download sees is one the JVM already trusts.
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(System.getProperty("javax.net.ssl.trustStore")), password);
		KeyManagerFactory keyManager = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManager.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManager.getKeyManagers(), null, null);
		// Port 443 is the default for an https URL, so the picture URL needs no explicit port; a
		// backlog of 0 leaves the system default.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		// The handler runs on the server's thread, records the request URI with its query, and
		// sends the PNG with a content length equal to its byte count.
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		Activity login = clickLogin();
		// DownloadFile reads the picture on its own thread.
		for (int i = 0; i < 500 && shadowOf(login).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			idle();
		}
		assertCategoryGrid(next(login));
		// Exactly one request is expected, with the account id in the path and the large, SSL
		// picture parameters in the query.
		assertEquals(List.of("/" + id + "/picture?type=large&return_ssl_resources=1"), requests);

		// The user created by the login is found by its Facebook id, and one concatenated string
		// checks the name, gender, location, email and status together.
		ParseUser user = ParseQuery.getQuery(ParseUser.class).whereEqualTo("facebookId", id).getFirst();
		assertEquals("Lucía Fernández female Uruguay, Montevideo lucia.fernandez@example.com ok",
				user.getString("firstName") + " " + user.getString("lastName") + " " + user.getString("gender") + " "
						+ user.getString("location") + " " + user.getEmail() + " " + user.getString("status"));
		byte[] data = user.getParseFile("icon").getData();
		Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Decoding the stored file back to 3x2 shows the icon holds the bytes served above.
		assertEquals("3x2", icon.getWidth() + "x" + icon.getHeight());
		assertEquals(ParseInstallation.getCurrentInstallation().getInstallationId(), user.getString("installationId"));
		// The installation is subscribed to a per-user channel built from the object id, and a
		// role named after that id contains exactly one user.
		assertTrue(ParseInstallation.getCurrentInstallation().getList("channels").contains("me_" + user.getObjectId()));
		ParseObject role = new ParseQuery<ParseObject>("_Role").whereEqualTo("name", user.getObjectId()).getFirst();
		assertEquals(1, role.getRelation("users").getQuery().count());

		// Another account, which gave no email and has no gender set, gets in too.
		JSONObject account = new JSONObject(FACEBOOK_ACCOUNT.toString()).put("id", "100004000000009");
		account.remove("email");
		account.remove("gender");
		Session.setAccount(account);
		login = clickLogin();
		for (int i = 0; i < 500 && shadowOf(login).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			idle();
		}
		// The server is stopped only after the second login's wait loop, so a picture request made
		// by that login can still be answered.
		server.stop(0);
		assertCategoryGrid(next(login));
		user = ParseQuery.getQuery(ParseUser.class).whereEqualTo("facebookId", "100004000000009").getFirst();
		assertEquals("ok", user.getString("status"));
	}

	@Test
	public void returningUserGoesOnAndFailedLoginShowsTheButton() throws Exception {
		// An existing user row with this Facebook id and status ok makes the login take the
		// returning-user path.
		save("_User", "facebookId", FACEBOOK_ACCOUNT.getString("id"), "status", "ok");
		assertCategoryGrid(next(clickLogin()));

		// With no account set, no activity starts, the button is visible again and the progress
		// bar is gone.
		Session.setAccount(null);
		Activity login = clickLogin();
		assertNull(next(login));
		assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login_facebook).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.progressbar).getVisibility());
	}
}
