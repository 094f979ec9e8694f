package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (stubs/) for Facebook sign-in. No one is signed in: a session starts closed and a login
 * ends CLOSED_LOGIN_FAILED, unless a test has called setNextLogin, whose user and token the next
 * login returns. State reports are posted to the main thread, to the callbacks UiLifecycleHelper
 * registered and the one given to openActiveSession.
 */
public class Session {
	private static Session activeSession;
	private static GraphUser nextUser;
	private static String nextToken;

	/**
	 * Starts CLOSED, where a new SDK session starts CREATED.
	 */
	private SessionState state = SessionState.CLOSED;
	private String accessToken;
	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	GraphUser user;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;
		StatusCallback callback;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}

		public NewPermissionsRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	/**
	 * For tests only: the user and token the next login returns. It also forgets the active
	 * session, so the test starts with no one signed in; (null, null) just resets.
	 */
	public static void setNextLogin(GraphUser user, String accessToken) {
		nextUser = user;
		nextToken = accessToken;
		activeSession = null;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	static Session activeOrNew() {
		if (activeSession == null) {
			activeSession = new Session();
		}
		return activeSession;
	}

	/** Logs in on the active session (a new one when there is none). */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
			StatusCallback callback) {
		// Ignores allowLoginUI and shows no login screen; the SDK returns null when the login UI
		// is not allowed and no token is cached.
		Session session = activeOrNew();
		session.addCallback(callback);
		if (!session.isOpened()) {
			if (nextUser != null) {
				session.user = nextUser;
				session.accessToken = nextToken;
				session.permissions.addAll(permissions);
				session.state = SessionState.OPENED;
				nextUser = null;
				nextToken = null;
			} else {
				session.state = SessionState.CLOSED_LOGIN_FAILED;
			}
		}
		session.report(new ArrayList<StatusCallback>(session.callbacks), null);
		return session;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public SessionState getState() {
		return state;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	/** Granted while the session is open; otherwise the callback gets an exception. */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		Exception failure = null;
		if (isOpened()) {
			permissions.addAll(request.permissions);
		} else {
			// The SDK throws UnsupportedOperationException here; this stub hands it to the
			// request's callback instead, and an open session gets the permissions at once with no
			// prompt.
			failure = new UnsupportedOperationException("Session is not open");
		}
		List<StatusCallback> to = new ArrayList<StatusCallback>();
		to.add(request.callback);
		report(to, failure);
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		accessToken = null;
		user = null;
		permissions.clear();
		report(new ArrayList<StatusCallback>(callbacks), null);
	}

	void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	private void report(final List<StatusCallback> to, final Exception exception) {
		final SessionState reported = state;
		new Handler(Looper.getMainLooper()).post(() -> {
			for (StatusCallback callback : to) {
				if (callback != null) {
					callback.call(Session.this, reported, exception);
				}
			}
		});
	}
}
