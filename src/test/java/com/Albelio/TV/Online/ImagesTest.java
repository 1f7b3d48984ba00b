/*
 * Checks that category headers and channel thumbnails end up showing the server's images, and that
 * Clear cache empties both the memory and the disk cache so the next header load downloads again.
 */
package com.Albelio.TV.Online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Category and channel images from the server, and the menu's Clear cache. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

	/** Width of the bitmap that the view shows, faded in or not. */
	static int width(ImageView view) {
		Drawable drawable = view.getDrawable();
		// With fade-in the bitmap is layer 1 of the transition; a placeholder or empty view gives
		// 0.
		if (drawable instanceof TransitionDrawable) drawable = ((TransitionDrawable) drawable).getDrawable(1);
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : 0;
	}

	/** How many files the disk cache holds; none before its first write. */
	static int files(File disk) {
		// list gives null until the folder exists, which is before the first write.
		String[] names = disk.list();
		return names == null ? 0 : names.length;
	}

	@Test
	public void categoryHeadersAndChannelThumbnailsShowTheServersImages() {
		MainActivity activity = Steps.start();
		ExpandableListView list = activity.findViewById(R.id.expandableList);
		ImageView header = list.getChildAt(0).findViewById(R.id.imageViewCategorys);
		Steps.until(() -> width(header) == 200); // news.png
		list.expandGroup(0);
		Steps.idle(50);
		// With group 0 expanded, list position 1 is its first channel row.
		ImageView thumbnail = list.getChildAt(1).findViewById(R.id.imvChannel);
		Steps.until(() -> width(thumbnail) == 120); // ch3.png
	}

	@Test
	public void clearCacheEmptiesTheCacheSoTheNextLoadReadsTheServerAgain() {
		MainActivity activity = Steps.start();
		ExpandableListView list = activity.findViewById(R.id.expandableList);
		ImageView header = list.getChildAt(0).findViewById(R.id.imageViewCategorys);
		Steps.until(() -> width(header) == 200);
		File disk = new File(activity.getCacheDir(), "thumbs");
		// Two downloaded images must be written to disk before the cache is cleared.
		Steps.until(() -> files(disk) == 2);
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.clear_cache));
		// Checked at once, because clearing waits for queued writes before deleting.
		assertEquals(0, files(disk));
		View again = activity.expListAdapter.getGroupView(0, false, null, list);
		ImageView image = again.findViewById(R.id.imageViewCategorys);
		// A fresh group view misses the emptied memory cache and shows the placeholder first.
		assertEquals(R.drawable.empty_photo, shadowOf(image.getDrawable()).getCreatedFromResId());
		// The header is then downloaded again and written back as one file.
		Steps.until(() -> width(image) == 200 && files(disk) == 1);
	}
}
