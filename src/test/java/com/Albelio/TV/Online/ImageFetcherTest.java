/*
 * Checks that a paused fetcher shows only the placeholder until released, and that loads started
 * while tasks are exiting are dropped for good.
 */
package com.Albelio.TV.Online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.Albelio.TV.Online.Image.ImageCache;
import com.Albelio.TV.Online.Image.ImageFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ImageFetcher's held and stopped loads, on the app's own cache. */
@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {

	@Test
	public void heldLoadsWaitUntilReleasedAndStoppedLoadsAreDropped() throws Exception {
		MainActivity activity = Steps.start();
		ImageFetcher fetcher = new ImageFetcher(activity, 100);
		fetcher.setLoadingImage(R.drawable.empty_photo);
		fetcher.addImageCache(activity.getSupportFragmentManager(), new ImageCache.ImageCacheParams(activity, "thumbs"));
		ImageView held = new ImageView(activity);
		fetcher.setPauseWork(true);
		fetcher.loadImage("http://localhost:8089/images/ch9.png", held);
		// Gives the worker time to reach its wait and lets posted main-thread work run; the
		// placeholder must still be shown.
		Thread.sleep(300);
		Steps.idle(10);
		assertEquals(R.drawable.empty_photo, shadowOf(held.getDrawable()).getCreatedFromResId());
		fetcher.setPauseWork(false);
		// Once released, the view must end up with the image's 120-pixel-wide bitmap.
		Steps.until(() -> ImagesTest.width(held) == 120);

		ImageView stopped = new ImageView(activity);
		fetcher.setExitTasksEarly(true);
		// The worker sees the exit flag and returns without fetching.
		fetcher.loadImage("http://localhost:8089/images/ch12.png", stopped);
		Thread.sleep(1000);
		Steps.idle(10);
		// Clearing the flag does not restart the dropped load, so the view keeps the placeholder.
		fetcher.setExitTasksEarly(false);
		Thread.sleep(300);
		Steps.idle(10);
		assertEquals(R.drawable.empty_photo, shadowOf(stopped.getDrawable()).getCreatedFromResId());
	}
}
