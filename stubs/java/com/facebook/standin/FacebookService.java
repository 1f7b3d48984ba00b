/*
 * Stand-in for Facebook's sign-in and posting service, which can't be had here. Sign-in always
 * succeeds and lasts until signOut; a post is logged with every field it got and reported as
 * published. Nothing leaves the machine.
 */
package com.facebook.standin;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public final class FacebookService {
	private static boolean signedIn;

	private FacebookService() {
	}

	public static boolean signIn(Activity activity, String appId) {
		Log.i("FacebookService", "signed in to app " + appId + " from " + activity.getClass().getSimpleName());
		signedIn = true;
		return true;
	}

	public static boolean isSignedIn() {
		return signedIn;
	}

	public static void signOut() {
		signedIn = false;
	}

	/** Logs the post's fields and answers whether it was published. */
	public static boolean publish(Map<String, String> fields) {
		Log.i("FacebookService", (signedIn ? "published " : "not signed in, not published ") + fields);
		return signedIn;
	}
}
