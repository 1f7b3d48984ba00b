package com.Albelio.TV.Online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.VideoView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

/** Watching a channel from the main screen's own controls. */
@RunWith(RobolectricTestRunner.class)
public class WatchingTest {
	private static final String SERVER = "http://localhost:8089/";

	private static void waitForStream(MainActivity activity, String link) {
		VideoView video = activity.findViewById(R.id.videoView);
		Steps.until(() -> (SERVER + "live/" + link).equals(shadowOf(video).getVideoURIString()));
	}

	private static int image(MainActivity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String comments(MainActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.wvcomments)).getLastLoadedUrl();
	}

	@Test
	public void pickingAChannelShowsItsLinksImageAndCommentsAndPlaysItsLinks() {
		MainActivity activity = Steps.start();
		Steps.pickChannel(activity, 0, 0); // Channel 3
		waitForStream(activity, "3/1.m3u8");
		Spinner links = activity.findViewById(R.id.sSelectChannel);
		assertEquals(3, links.getCount());
		assertEquals(R.drawable.favorit_b, image(activity, R.id.imvFavorite));
		assertEquals(SERVER + "comment?channel=3", comments(activity));
		ImageView channelImage = activity.findViewById(R.id.imageViewChannel);
		Steps.until(() -> ImagesTest.width(channelImage) == 120);
		links.setSelection(1);
		waitForStream(activity, "3/2.m3u8");
		VideoView video = activity.findViewById(R.id.videoView);
		View progress = activity.findViewById(R.id.pBar);
		MediaPlayer.OnPreparedListener prepared = shadowOf(video).getOnPreparedListener();
		prepared.onPrepared(null);
		assertEquals(View.GONE, progress.getVisibility());
		assertTrue(video.isPlaying());
		channelImage.performClick(); // restarts the stream: set up anew, with its progress bar
		assertEquals(View.VISIBLE, progress.getVisibility());
		Steps.until(() -> shadowOf(video).getOnPreparedListener() != prepared);
		assertEquals(SERVER + "live/3/2.m3u8", shadowOf(video).getVideoURIString());
	}

	@Test
	public void aFailedLinkShowsItsErrorAndTryAgainMovesOnAndFromTheLastBackToTheFirstOrReplaysALoneLink() {
		MainActivity activity = Steps.start();
		Steps.pickChannel(activity, 0, 0);
		waitForStream(activity, "3/1.m3u8");
		failAndTryAgain(activity, "Link 1 Error");
		waitForStream(activity, "3/2.m3u8");
		((Spinner) activity.findViewById(R.id.sSelectChannel)).setSelection(2);
		waitForStream(activity, "3/3.m3u8");
		failAndTryAgain(activity, "Link 3 Error");
		waitForStream(activity, "3/1.m3u8");
		Steps.pickChannel(activity, 1, 2); // Channel 5, whose one link is tried again
		waitForStream(activity, "5/1.m3u8");
		VideoView video = activity.findViewById(R.id.videoView);
		MediaPlayer.OnErrorListener failed = shadowOf(video).getOnErrorListener();
		failAndTryAgain(activity, "Link 1 Error");
		Steps.until(() -> shadowOf(video).getOnErrorListener() != failed);
		assertEquals(View.VISIBLE, video.getVisibility());
	}

	private static void failAndTryAgain(MainActivity activity, String title) {
		VideoView video = activity.findViewById(R.id.videoView);
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Steps.idle(1000);
	}

	@Test
	public void theStarAddsAndRemovesTheChannelInTheSavedFavorites() {
		MainActivity activity = Steps.start();
		activity.prefs.edit().putString("favorite", ",12").commit();
		Steps.pickChannel(activity, 0, 1); // Channel 7
		View star = activity.findViewById(R.id.imvFavorite);
		star.performClick();
		assertEquals(",12,7", activity.prefs.getString("favorite", null));
		assertEquals(R.drawable.favorit_f, image(activity, R.id.imvFavorite));
		star.performClick();
		assertEquals(",12", activity.prefs.getString("favorite", null));
		assertEquals(R.drawable.favorit_b, image(activity, R.id.imvFavorite));
	}

	@Test
	public void fullScreenNeedsAChannelHidesTheCommentsAndBackOrTheButtonLeavesIt() {
		MainActivity activity = Steps.start();
		View full = activity.findViewById(R.id.imvFullScreen);
		full.performClick();
		assertFalse(activity.fullScreen);
		Steps.pickChannel(activity, 1, 1); // Channel 12
		full.performClick();
		Steps.idle(1000);
		assertTrue(activity.fullScreen);
		View commentsView = activity.findViewById(R.id.lnViewComments);
		assertEquals(0f, ((LinearLayout.LayoutParams) commentsView.getLayoutParams()).weight, 0f);
		assertEquals(SERVER + "comment_full?channel=12", comments(activity));

		View scale = activity.findViewById(R.id.imvFixScreen);
		assertEquals(View.VISIBLE, ((View) scale.getParent()).getVisibility());
		int before = activity.prefs.getInt("scale", 0);
		scale.performClick();
		assertEquals(1 - before, activity.prefs.getInt("scale", 0));
		RelativeLayout.LayoutParams placement = (RelativeLayout.LayoutParams) activity.findViewById(R.id.videoView).getLayoutParams();
		assertEquals(before == 1 ? RelativeLayout.TRUE : 0, placement.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);

		activity.onBackPressed();
		assertFalse(activity.fullScreen);
		assertEquals(SERVER + "comment?channel=12", comments(activity));
		full.performClick();
		full.performClick();
		assertFalse(activity.fullScreen);
	}

	@Test
	public void speedTestAndPopupLinksOpenTheClosableDialogAndOtherAdLinksOpenOutside() {
		MainActivity activity = Steps.start();
		activity.findViewById(R.id.imvSpeedTest).performClick();
		assertDialogShowsAndCloses(SERVER + "speedtest");
		WebView comments = activity.findViewById(R.id.wvcomments);
		assertTrue(shadowOf(comments).getWebViewClient().shouldOverrideUrlLoading(comments, SERVER + "popup?id=1"));
		assertDialogShowsAndCloses(SERVER + "popup?id=1");
		WebView ads = activity.findViewById(R.id.wvAds);
		shadowOf(ads).getWebViewClient().shouldOverrideUrlLoading(ads, SERVER + "popup?id=2");
		assertDialogShowsAndCloses(SERVER + "popup?id=2");
		shadowOf(ads).getWebViewClient().shouldOverrideUrlLoading(ads, SERVER + "promo");
		Intent outside = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(SERVER + "promo", outside.getDataString());
	}

	private static void assertDialogShowsAndCloses(String url) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(url, shadowOf((WebView) dialog.findViewById(R.id.webView1)).getLastLoadedUrl());
		dialog.findViewById(R.id.imageViewCloseDialog).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theExitControlAndExitOnTheConnectDialogStopPlaybackAndEndTheApp() {
		MainActivity activity = Steps.start();
		Steps.pickChannel(activity, 0, 0);
		waitForStream(activity, "3/1.m3u8");
		VideoView video = activity.findViewById(R.id.videoView);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		ArrayList<View> exit = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(exit, "Exit", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertEquals(0, Steps.exitStatus(exit.get(0)::performClick));
		assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
		assertTrue(activity.isFinishing());

		MainActivity offline = Steps.startWithNoServer();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(0, Steps.exitStatus(dialog.getButton(AlertDialog.BUTTON_NEGATIVE)::performClick));
		assertTrue(offline.isFinishing());
	}
}
