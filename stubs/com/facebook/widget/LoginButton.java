package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (stubs/) for Facebook sign-in: a click logs in on the active session with the read
 * permissions; the session reports to the callbacks UiLifecycleHelper handed it.
 */
public class LoginButton extends Button {
	private List<String> readPermissions = new ArrayList<String>();

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getText().length() == 0) {
			setText("Log in with Facebook");
		}
		// Every click logs in; the SDK's button logs out when the session is already open.
		setOnClickListener(v -> Session.openActiveSession(
				context instanceof Activity ? (Activity) context : null, true, readPermissions, null));
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = permissions;
	}
}
