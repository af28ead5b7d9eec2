package com.zenrovan.social_delivery.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.widget.WebDialog;

/**
 * Sharing an order or a shop: Facebook feed dialog, Twitter, or the system's share chooser. All
 * take the parameters made by {@link #createParams}.
 */
public final class Share {

	private Share() {
	}

	/** Facebook feed parameters (keys name, caption, description, link, picture); nulls are left out. */
	public static Bundle createParams(String name, String caption, String description, String link, String picture) {
		// Keys left out read back as null through getString, which is how the share methods test
		// for them. caption and picture are used only by the Facebook dialog.
		Bundle params = new Bundle();
		putIfSet(params, "name", name);
		putIfSet(params, "caption", caption);
		putIfSet(params, "description", description);
		putIfSet(params, "link", link);
		putIfSet(params, "picture", picture);
		return params;
	}

	/** Opens Facebook's feed dialog for the active session; the listener hears how it ended. */
	public static void viaFacebook(Activity activity, Bundle params, WebDialog.OnCompleteListener listener) {
		new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession(), params)
				.setOnCompleteListener(listener)
				.build()
				.show();
	}

	/** Opens Twitter's web intent with the text and the link. */
	public static void viaTwitter(Activity activity, Bundle params) {
		Uri.Builder uri = Uri.parse("https://twitter.com/intent/tweet").buildUpon()
				.appendQueryParameter("text", getText(params));
		if (params.getString("link") != null) {
			uri.appendQueryParameter("url", params.getString("link"));
		}
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri.build()));
	}

	/** Offers the app chooser for a plain-text ACTION_SEND with the text and the link. */
	public static void chooser(Activity activity, Bundle params) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (params.getString("name") != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, params.getString("name"));
		}
		String text = getText(params);
		if (params.getString("link") != null) {
			// The link follows the text after a space. With no text, trim removes the leading
			// space.
			text = text + " " + params.getString("link");
		}
		send.putExtra(Intent.EXTRA_TEXT, text.trim());
		activity.startActivity(Intent.createChooser(send, "Compartir"));
	}

	/** "name: description", or whichever of the two is set. */
	private static String getText(Bundle params) {
		String name = params.getString("name");
		String description = params.getString("description");
		if (name == null) {
			return description == null ? "" : description;
		}
		// For name "A" and description "B" this gives "A: B". With neither set it gives "".
		return description == null ? name : name + ": " + description;
	}

	private static void putIfSet(Bundle params, String key, String value) {
		if (value != null) {
			params.putString(key, value);
		}
	}
}
