package com.Albelio.TV.Online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** JSONParser's requests and ConnectServer's choice of server, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {
	private static final String SERVER = "http://localhost:8089/";

	@Test
	public void postSendsTheParamsAsItsBody() throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", ",9"));
		params.add(new BasicNameValuePair("like", "1"));
		JSONObject json = new JSONParser().makeHttpRequest(SERVER + "categorys", "POST", params);
		assertEquals("9", json.getJSONArray("categorys").getJSONObject(0).getJSONArray("channels").getJSONObject(0).getString("id"));
	}

	@Test
	public void noReplyOrOneThatIsNotJsonGivesNullAndIsNotRead() {
		JSONParser parser = new JSONParser();
		assertNull(parser.makeHttpRequest(SERVER + "images/ch3.png", "GET", new ArrayList<NameValuePair>()));
		JSONObject none = parser.makeHttpRequest(Steps.NOBODY, "GET", new ArrayList<NameValuePair>());
		assertNull(none);
		assertFalse(parser.readjson(RuntimeEnvironment.getApplication(), none));
	}

	@Test
	public void theFirstServerThatAnswersSuccessIsChosenAndNoneGivesNull() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectServer connect = new ConnectServer(app);
		connect.urlChkOnline = new String[] { Steps.NOBODY, SERVER + "categorys?like=1&id=0", SERVER + "chk_online" };
		connect.urlCategorys = new String[] { "categorys 1", "categorys 2", "categorys 3" };
		connect.urlAdmobKeys = new String[] { "keys 1", "keys 2", "keys 3" };
		assertEquals("categorys 3", connect.getServerUrl());
		assertEquals("keys 3", connect.getServerAdsUrl());
		connect.urlChkOnline = new String[] { Steps.NOBODY };
		assertNull(connect.getServerUrl());
	}
}
