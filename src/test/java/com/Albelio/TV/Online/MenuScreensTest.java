package com.Albelio.TV.Online;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.Albelio.TV.Online.Defaults.AboutActivity;
import com.Albelio.TV.Online.Defaults.FeedbackActivity;
import com.Albelio.TV.Online.Defaults.HowtouseActivity;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** The menu's items, from the options menu and the popup menu, and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	private static void choose(MainActivity activity, boolean popup, int item) {
		if (popup) {
			ArrayList<View> menuControl = new ArrayList<View>();
			activity.getWindow().getDecorView().findViewsWithText(menuControl, "Menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
			menuControl.get(0).performClick();
			PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
			shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
		} else {
			shadowOf(activity).clickMenuItem(item);
		}
	}

	private static String opened(MainActivity activity, boolean popup, int item) {
		choose(activity, popup, item);
		Intent started = shadowOf(activity).getNextStartedActivity();
		return started.getComponent() != null ? started.getComponent().getClassName() : started.getDataString();
	}

	@Test
	public void eachItemDoesItsPartFromTheOptionsMenuAndThePopupMenu() {
		MainActivity activity = Steps.start();
		File disk = new File(activity.getCacheDir(), "thumbs");
		ExpandableListView list = activity.findViewById(R.id.expandableList);
		for (boolean popup : new boolean[] { false, true }) {
			assertEquals(HowtouseActivity.class.getName(), opened(activity, popup, R.id.howtouse));
			assertEquals(AboutActivity.class.getName(), opened(activity, popup, R.id.about));
			assertEquals(FeedbackActivity.class.getName(), opened(activity, popup, R.id.feedback));
			assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper", opened(activity, popup, R.id.update));
			activity.expListAdapter.getGroupView(0, false, null, list);
			Steps.until(() -> ImagesTest.files(disk) > 0);
			choose(activity, popup, R.id.clear_cache);
			assertEquals(0, ImagesTest.files(disk));
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutAndHowToUseShowTheirContentAndClose() {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		assertEquals("Version 1.0", text(about, R.id.about_txt_version));
		assertEquals(about.getString(R.string.about_txt_name_company), text(about, R.id.about_txt_name_company));
		assertEquals(about.getString(R.string.about_txt_email), text(about, R.id.about_txt_email));
		about.findViewById(R.id.about_close).performClick();
		assertTrue(about.isFinishing());
		HowtouseActivity howtouse = Robolectric.setupActivity(HowtouseActivity.class);
		assertEquals(howtouse.getString(R.string.howtouse), text(howtouse, R.id.textView2));
		howtouse.findViewById(R.id.htu_close).performClick();
		assertTrue(howtouse.isFinishing());
	}

	@Test
	public void feedbackHandsWhatWasTypedToAMailAppAndCancelCloses() {
		FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.fb_email)).setText("viewer@mail.example");
		((EditText) feedback.findViewById(R.id.fb_message)).setText("Channel 9 stutters");
		feedback.findViewById(R.id.fb_sent).performClick();
		Intent mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { feedback.getString(R.string.about_txt_email) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("viewer@mail.example"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Channel 9 stutters"));
		FeedbackActivity cancelled = Robolectric.setupActivity(FeedbackActivity.class);
		cancelled.findViewById(R.id.fb_cancel).performClick();
		assertTrue(cancelled.isFinishing());
	}
}
