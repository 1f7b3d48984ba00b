/*
 * Wraps FacebookService calls for sign-in, sign-out and posting, and reports each result as a
 * toast through FacebookEventObserver. The facade holds only the activity and app id; whether a
 * user is signed in is asked of the service every time, so separate facades always agree.
 */
package com.Albelio.TV.Online.Facebook;

import android.app.Activity;

import com.Albelio.TV.Online.R;
import com.facebook.standin.FacebookService;
import com.nostra13.socialsharing.common.AuthListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Signs in to Facebook and posts for this app. The signed-in state belongs to the service, so it
 * outlives one facade. Each outcome is shown through the registered FacebookEventObservers.
 */
public class FacebookFacade {
	private Activity activity;
	private String appId;

	public FacebookFacade(Activity activity, String appId) {
		this.activity = activity;
		this.appId = appId;
	}

	public boolean isAuthorized() {
		return FacebookService.isSignedIn();
	}

	public void authorize() {
		authorize(null);
	}

	/**
	 * The outcome is toasted first, then passed to the listener if one is given; the no-argument
	 * form passes none.
	 */
	public void authorize(AuthListener listener) {
		if (FacebookService.signIn(activity, appId)) {
			FacebookEventObserver.show(R.string.toast_facebook_auth_success);
			if (listener != null) listener.onAuthSucceed();
		} else {
			FacebookEventObserver.show(R.string.toast_facebook_auth_fail);
			if (listener != null) listener.onAuthFail("Facebook sign-in failed");
		}
	}

	public void logout() {
		FacebookService.signOut();
		FacebookEventObserver.show(R.string.facebook_logged_out);
	}

	public void publishMessage(String message, String link, String linkName, String linkDescription,
			String picture, Map<String, String> actionsMap) {
		// A LinkedHashMap keeps insertion order, so the service receives message, link, name,
		// description and picture first, then the actions in the order the actions map yields
		// them.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("message", message);
		fields.put("link", link);
		fields.put("name", linkName);
		fields.put("description", linkDescription);
		fields.put("picture", picture);
		if (actionsMap != null) {
			for (Map.Entry<String, String> action : actionsMap.entrySet()) {
				// Each action is stored under its name prefixed with "action ", e.g. key App TV
				// Online becomes "action App TV Online". Fields are put even when their value is
				// null.
				fields.put("action " + action.getKey(), action.getValue());
			}
		}
		if (FacebookService.publish(fields)) {
			FacebookEventObserver.show(R.string.facebook_post_published);
		} else {
			FacebookEventObserver.show(R.string.facebook_post_publishing_failed);
		}
	}
}
