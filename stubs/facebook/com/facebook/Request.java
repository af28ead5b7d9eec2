// Stand-in for the Facebook Android SDK 3.0 Request: the "me" and "my friends" Graph requests are
// answered from the session's account (see Session) instead of Facebook's servers.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Graph requests; the callbacks run later on the main looper, never inside the call. Without a
 * session the callback gets null and a response with an error.
 */
public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private Request() {
	}

	/** The signed-in user's profile. */
	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
		// Returns nothing, unlike the SDK, whose executeMeRequestAsync returns the started
		// RequestAsyncTask.
		post(new Runnable() {
			@Override
			public void run() {
				if (session == null) {
					callback.onCompleted(null, new Response());
				} else {
					callback.onCompleted(new GraphUser(session.mAccount), new Response());
				}
			}
		});
	}

	/** The signed-in user's friends. */
	public static void executeMyFriendsRequestAsync(final Session session, final GraphUserListCallback callback) {
		post(new Runnable() {
			@Override
			public void run() {
				if (session == null) {
					callback.onCompleted(null, new Response());
					return;
				}
				List<GraphUser> users = new ArrayList<GraphUser>();
				JSONArray friends = session.mAccount.optJSONArray("friends");
				for (int i = 0; friends != null && i < friends.length(); i++) {
					users.add(new GraphUser(friends.optJSONObject(i)));
				}
				callback.onCompleted(users, new Response());
			}
		});
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
