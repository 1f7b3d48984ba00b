/*
 * Keeps a static list of observers, each tied to one activity, so FacebookFacade can toast an
 * outcome on every registered screen without holding them itself.
 */
package com.Albelio.TV.Online.Facebook;

import android.app.Activity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * While registered, shows FacebookFacade's events (sign-in, post, logout) as toasts on its
 * activity.
 */
public class FacebookEventObserver {
	/**
	 * Static, so it lives as long as the process; an observer stays here, holding its activity,
	 * until unregisterListeners runs.
	 */
	private static final List<FacebookEventObserver> registered = new ArrayList<FacebookEventObserver>();
	private Activity activity;

	public static FacebookEventObserver newInstance() {
		return new FacebookEventObserver();
	}

	public void registerListeners(Activity activity) {
		this.activity = activity;
		// Registering again only swaps in the new activity; the list never holds the same observer
		// twice.
		if (!registered.contains(this)) registered.add(this);
	}

	public void unregisterListeners() {
		registered.remove(this);
		activity = null;
	}

	static void show(int messageId) {
		// With nobody registered, an outcome shows no toast.
		for (FacebookEventObserver observer : registered) {
			Toast.makeText(observer.activity, messageId, Toast.LENGTH_SHORT).show();
		}
	}
}
