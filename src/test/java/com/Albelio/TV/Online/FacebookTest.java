/*
 * Drives the Facebook screens under Robolectric: sharing from the main screen, logging out and
 * posting again, and signing in or out through links in the comments web view. Results are checked
 * through the latest toast, the FacebookService log lines and whether FacebookFacade reports a
 * signed-in user.
 */
package com.Albelio.TV.Online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.Albelio.TV.Online.Facebook.FacebookFacade;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Sharing on Facebook, and signing in and out from the comments. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	/**
	 * The store page address, expected as both the post's link and the value of its one action.
	 */
	private static final String STORE = "https://play.google.com/store/apps/details?id=com.Albelio.TV.Online";

	@Before
	public void signedOut() {
		// Sign-in state lives in the service and outlives each test's facades, so every test
		// starts signed out.
		com.facebook.standin.FacebookService.signOut();
	}

	@Test
	public void shareOpensTheScreenWhosePostPublishesTheMessageWithItsLinkAndCloses() {
		MainActivity main = Steps.start();
		main.findViewById(R.id.imvShareFacebook).performClick();
		// The share button starts FacebookActivity; the test builds that activity from the same
		// intent so its extras match.
		Intent share = shadowOf(main).getNextStartedActivity();
		FacebookActivity activity = Robolectric.buildActivity(FacebookActivity.class, share).setup().get();
		TextView message = activity.findViewById(R.id.message);
		// The message field starts filled with the app name and is edited before posting.
		assertEquals("TV Online", message.getText().toString());
		message.setText("Watching channel 3");
		activity.findViewById(R.id.post).performClick();
		assertEquals(activity.getString(R.string.facebook_post_published), ShadowToast.getTextOfLatestToast());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FacebookService");
		// The last FacebookService log line lists the fields in the order FacebookFacade put them,
		// with the action under its prefixed key.
		assertEquals("published {message=Watching channel 3, link=" + STORE + ", name=TV Online, "
				+ "description=Watch TV Online On Android. , picture=http://app.example/media/Android/ic_launcher-web.png, "
				+ "action App TV Online=" + STORE + "}", logs.get(logs.size() - 1).msg);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void logoutSignsOutAndSaysSoAndPostSignsInAgain() {
		FacebookActivity activity = Robolectric.buildActivity(FacebookActivity.class).setup().get();
		FacebookFacade facebook = new FacebookFacade(activity, "YOUR_FACEBOOK_APP_ID");
		// Already signed in right after setup, although the test began signed out, so opening this
		// screen signs in.
		assertTrue(facebook.isAuthorized());
		shadowOf(activity).clickMenuItem(R.id.item_logout);
		assertFalse(facebook.isAuthorized());
		assertEquals(activity.getString(R.string.facebook_logged_out), ShadowToast.getTextOfLatestToast());
		// Posting after logout signs in again and publishes, as both checks after the click show.
		activity.findViewById(R.id.post).performClick();
		assertTrue(facebook.isAuthorized());
		assertEquals(activity.getString(R.string.facebook_post_published), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFacebookLinkInTheCommentsSignsInAndALogoutLinkSignsOutEachReloadingTheComments() {
		MainActivity main = Steps.start();
		WebView comments = main.findViewById(R.id.wvcomments);
		String page = shadowOf(comments).getLastLoadedUrl();
		WebViewClient client = shadowOf(comments).getWebViewClient();
		FacebookFacade facebook = new FacebookFacade(main, "YOUR_FACEBOOK_APP_ID");
		// Loading a blank page first lets the later check on the last loaded URL prove that the
		// comments page was loaded again.
		comments.loadUrl("about:blank");
		// A login link is taken over by the app: it signs in, toasts success and reloads the
		// comments.
		assertTrue(client.shouldOverrideUrlLoading(comments, "https://www.facebook.com/login"));
		assertTrue(facebook.isAuthorized());
		assertEquals(main.getString(R.string.toast_facebook_auth_success), ShadowToast.getTextOfLatestToast());
		assertEquals(page, shadowOf(comments).getLastLoadedUrl());
		comments.loadUrl("about:blank");
		// Other Facebook links are left to the web view.
		assertFalse(client.shouldOverrideUrlLoading(comments, "https://www.facebook.com/profile"));
		// The logout link is taken over too; it signs out and reloads the comments.
		assertTrue(client.shouldOverrideUrlLoading(comments, "https://www.facebook.com/logout.php"));
		assertFalse(facebook.isAuthorized());
		assertEquals(page, shadowOf(comments).getLastLoadedUrl());
	}
}
