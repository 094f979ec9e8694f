package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/**
 * Stand-in (stubs/) for Facebook sign-in: the "me" request answers the user the session logged in
 * with (null when the session is not open), on the main thread.
 */
public class Request {
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/**
	 * Makes no Graph API call and returns void, unlike the SDK's RequestAsyncTask.
	 */
	public void executeAsync() {
		final GraphUser user = session != null && session.isOpened() ? session.user : null;
		new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(user, new Response()));
	}
}
