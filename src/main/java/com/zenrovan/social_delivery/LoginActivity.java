/*
 * Signs the user in with Facebook through Parse. A new user, or one whose status is not "ok",
 * first gets a profile setup before reaching CategoryGridActivity. The setup chains asynchronous
 * steps, each starting the next from its callback: fetch the Graph profile, download the large
 * profile picture, upload it as a ParseFile, then fill and save the Parse user, a per-user role
 * and the installation's channel. If the login, the profile fetch or the picture download fails,
 * the login button comes back.
 */
package com.zenrovan.social_delivery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.parse.LogInCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseRole;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.zalnomex.android.net.DownloadFile;
import com.zalnomex.android.net.DownloadFileCallback;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Set by next(). On the next onResume this screen goes back, so returning to it after login
	 * closes it.
	 */
	private boolean mustClose = false;

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.activity_login);
		findViewById(R.id.progressbar).setVisibility(View.GONE);

		findViewById(R.id.btn_login_facebook).setOnClickListener(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			boolean autoLogin = extras.getBoolean("autoLogin");
			// The view argument is never read, so passing null starts the same login as a button
			// tap.
			if (autoLogin) onClick(null);
		}
	}

	
	@Override
	protected void onResume(){
		super.onResume();
		if(mustClose){
			onBackPressed();
		}
	}


	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the Facebook login result to ParseFacebookUtils, which is what lets the
		// LogInCallback in onClick fire.
		ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
	}


	@Override
	public void onClick(View v) {
		// The button stays hidden while the login runs, which stops a second tap from starting
		// another login.
		findViewById(R.id.btn_login_facebook).setVisibility(View.GONE);
		findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		List<String> permissions = Arrays.asList("email", "user_location");
		ParseFacebookUtils.logIn(permissions, this, new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException err) {
				if (user == null) {
					showLoginButton();
				} else if (user.isNew() || !"ok".equals(user.getString("status"))) {
					getFacebookUser();
				} else {
					next();
				}
			}
		});
	}

	/** Brings the login button back in place of the progress bar, after a failed step. */
	private void showLoginButton() {
		findViewById(R.id.btn_login_facebook).setVisibility(View.VISIBLE);
		findViewById(R.id.progressbar).setVisibility(View.GONE);
	}

	private void getFacebookUser() {
		Request.executeMeRequestAsync(ParseFacebookUtils.getSession(), new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				// The user is null if the request failed: the button comes back, as for a failed
				// login.
				if (user == null) {
					showLoginButton();
				} else {
					saveFacebookUserProfileImage(user);
				}
			}
		});
	}

	private void saveFacebookUserProfileImage(final GraphUser user) {
		DownloadFileCallback callback = new DownloadFileCallback(){
			@Override
			public void onComplete(Bitmap bitmap) {
				// A picture that could not be downloaded brings the button back, as for a failed
				// login.
				if (bitmap == null) {
					showLoginButton();
					return;
				}
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				// PNG is lossless, so the quality of 100 has no effect. The file is named after
				// the Graph username.
				final ParseFile file = new ParseFile(user.getUsername()+".png",stream.toByteArray());
				file.saveInBackground(new SaveCallback() {
					@Override
					public void done(ParseException e) {
						saveNewUser(user, file);
					}
				});
			}
		};
		// Builds the Graph picture URL for this user's id, asking for the large size.
		new DownloadFile(callback).execute("https://graph.facebook.com/" + user.getId() + "/picture?type=large&return_ssl_resources=1");
	}

	
	private void saveNewUser(final GraphUser user, final ParseFile file) {
		// Email (when not granted) and gender may be missing from the profile.
		String email = (String) user.getProperty("email");
		// Joins the location as "Country, City". A null part becomes the text "null", for example
		// "null, Lima", and the next check then clears the whole value.
		String location = user.getLocation() != null
			? user.getLocation().getCountry() + ", " + user.getLocation().getCity() : "";
		String gender = user.getProperty("gender") != null ? user.getProperty("gender").toString() : "";

		if (location.contains("null")) location = "";

		ParseACL roleACL = new ParseACL();
		roleACL.setPublicReadAccess(true);
		// The role is named after the user's objectId, has that user as its only member, and is
		// publicly readable.
		ParseRole role = new ParseRole(ParseUser.getCurrentUser().getObjectId(), roleACL);
		role.getUsers().add(ParseUser.getCurrentUser());
		role.saveInBackground();

		ParseUser.getCurrentUser().put("facebookId", user.getId());
		ParseUser.getCurrentUser().put("firstName", user.getFirstName());
		ParseUser.getCurrentUser().put("lastName", user.getLastName());
		ParseUser.getCurrentUser().put("gender", gender);
		ParseUser.getCurrentUser().put("location", location);
		if (email != null) ParseUser.getCurrentUser().setEmail(email);
		ParseUser.getCurrentUser().put("icon", file);
		// The user object is publicly readable, like the role, and writable by the user.
		ParseACL userACL = new ParseACL(ParseUser.getCurrentUser());
		userACL.setPublicReadAccess(true);
		ParseUser.getCurrentUser().setACL(userACL);
		// Marks setup as done, so later logins go straight to next() in onClick.
		ParseUser.getCurrentUser().put("status", "ok");
		ParseUser.getCurrentUser().put("installationId", ParseInstallation.getCurrentInstallation().getInstallationId());
		ParseUser.getCurrentUser().saveInBackground();

		// addUnique keeps the per-user "me_<objectId>" channel from being added twice when setup
		// runs again.
		ParseInstallation.getCurrentInstallation().addUnique("channels", "me_" + ParseUser.getCurrentUser().getObjectId());
		ParseInstallation.getCurrentInstallation().saveInBackground();

		// next() runs as soon as the saves are queued and does not wait for them to finish.
		next();
	}

	
	private void next(){
		mustClose = true;
		Intent intent = new Intent(this, CategoryGridActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

}
