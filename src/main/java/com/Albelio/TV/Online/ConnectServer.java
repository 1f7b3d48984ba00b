/*
 * Chooses a server by asking each online-check URL in turn and returning the matching entry of a
 * second list, either the categories URL or the ad-keys URL. All three lists come from
 * string-array resources and are paired by index, so the i-th check decides whether the i-th data
 * URL is used. The checks run on a separate thread that the caller blocks on, so a call lasts as
 * long as every failed check before the first success.
 */
package com.Albelio.TV.Online;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Picks the first server that answers its online check. The arrays Url_ChkOnline,
 * Url_GetCategorysData and Url_GetAdmobKeys hold one URL per server, in the same order.
 */
public class ConnectServer {
	/**
	 * Index i here pairs with index i of urlCategorys and urlAdmobKeys.
	 */
	String[] urlChkOnline;
	String[] urlCategorys;
	String[] urlAdmobKeys;
	private JSONParser jParser = new JSONParser();

	public ConnectServer(Context context) {
		urlChkOnline = context.getResources().getStringArray(R.array.Url_ChkOnline);
		urlCategorys = context.getResources().getStringArray(R.array.Url_GetCategorysData);
		urlAdmobKeys = context.getResources().getStringArray(R.array.Url_GetAdmobKeys);
	}

	public String getServerUrl() {
		return onlineUrl(urlCategorys);
	}

	public String getServerAdsUrl() {
		return onlineUrl(urlAdmobKeys);
	}

	/**
	 * MainActivity asks from its main thread, where Android refuses network access, so the
	 * checks run on another thread that the caller waits for.
	 */
	private String onlineUrl(final String[] urls) {
		// A one-element array lets the worker hand back its result; it stays null when no server
		// answers.
		final String[] found = new String[1];
		Thread check = new Thread(new Runnable() {
			public void run() {
				// Stops at the shorter list, so a check URL with no data URL beside it is never
				// tried.
				for (int i = 0; i < urlChkOnline.length && i < urls.length; i++) {
					JSONObject json = jParser.makeHttpRequest(urlChkOnline[i], "GET", new ArrayList<NameValuePair>());
					// Only a JSON reply whose success field is 1 counts; a failed request gives
					// null and moves on to the next server.
					if (json != null && json.optInt("success") == 1) {
						found[0] = urls[i];
						return;
					}
				}
			}
		});
		check.start();
		try {
			check.join();
		} catch (InterruptedException e) {
			// If the caller is interrupted, its interrupt flag is restored and whatever was found
			// so far is returned, possibly null.
			Thread.currentThread().interrupt();
		}
		return found[0];
	}
}
