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

	private String onlineUrl(String[] urls) {
		for (int i = 0; i < urlChkOnline.length && i < urls.length; i++) {
			JSONObject json = jParser.makeHttpRequest(urlChkOnline[i], "GET", new ArrayList<NameValuePair>());
			if (json != null && json.optInt("success") == 1) {
				return urls[i];
			}
		}
		return null;
	}
}
