// Stand-in for the Facebook Android SDK 3.0 WebDialog: instead of Facebook's web page, a plain
// dialog lists the dialog's parameters and has one button (id android.R.id.button1) to send them.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

/**
 * The feed and requests dialogs. The button completes the dialog with its parameters plus what
 * Facebook answers ("post_id" for a feed post, "request" for a request); closing it any other way
 * completes it with an error.
 */
public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private static long sLastId = 0;

	private final Bundle mParams;
	private final String mResultKey;
	private final String mResultPrefix;
	private final OnCompleteListener mListener;
	private boolean mSent = false;

	WebDialog(Context context, String title, Bundle params, String resultKey, String resultPrefix, OnCompleteListener listener) {
		super(context);
		mParams = params == null ? new Bundle() : params;
		mResultKey = resultKey;
		mResultPrefix = resultPrefix;
		mListener = listener;
		setTitle(title);

		StringBuilder text = new StringBuilder();
		for (String key : mParams.keySet()) {
			text.append(key).append(": ").append(mParams.get(key)).append('\n');
		}
		TextView content = new TextView(context);
		content.setText(text.toString().trim());
		Button send = new Button(context);
		send.setId(android.R.id.button1);
		send.setText("Enviar");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSent = true;
				dismiss();
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(content);
		layout.addView(send);
		setContentView(layout);

		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				complete();
			}
		});
	}

	private void complete() {
		if (mListener == null) {
			return;
		}
		if (mSent) {
			Bundle values = new Bundle(mParams);
			// Made-up ids, unlike Facebook's: one counter serves all dialogs, so a feed post after
			// one request gets "<user id>_2".
			values.putString(mResultKey, mResultPrefix + (++sLastId));
			mListener.onComplete(values, null);
		} else {
			// The SDK reports a cancel with FacebookOperationCanceledException; this stub uses
			// plain FacebookException.
			mListener.onComplete(null, new FacebookException("User canceled the dialog"));
		}
	}

	/** What the builders share. */
	public static class BuilderBase<T extends BuilderBase<T>> {
		private final Context mContext;
		private final Session mSession;
		private final Bundle mParams;
		private final String mTitle;
		private final String mResultKey;
		private OnCompleteListener mListener;

		BuilderBase(Context context, Session session, Bundle params, String title, String resultKey) {
			mContext = context;
			mSession = session;
			mParams = params;
			mTitle = title;
			mResultKey = resultKey;
		}

		@SuppressWarnings("unchecked")
		public T setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return (T) this;
		}

		public WebDialog build() {
			// A post id is "<user id>_<post>", as Facebook gives it.
			String prefix = "post_id".equals(mResultKey) && mSession != null ? mSession.getAccountId() + "_" : "";
			return new WebDialog(mContext, mTitle, mParams, mResultKey, prefix, mListener);
		}
	}

	/** Posts to the user's feed. */
	public static class FeedDialogBuilder extends BuilderBase<FeedDialogBuilder> {
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			super(context, session, params, "Publicar en Facebook", "post_id");
		}
	}

	/** Sends an app request to the users in "to". */
	public static class RequestsDialogBuilder extends BuilderBase<RequestsDialogBuilder> {
		public RequestsDialogBuilder(Context context, Session session, Bundle params) {
			super(context, session, params, "Solicitud de Facebook", "request");
		}
	}
}
