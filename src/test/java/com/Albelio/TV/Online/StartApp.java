package com.Albelio.TV.Online;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts MainActivity in Robolectric, lets its start-up loads finish and prints what the main
 * screen shows. Run through the README's start command, with the backend stand-in up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View loading = activity.findViewById(R.id.rtload);
		for (int i = 0; i < 5 || i < 100 && loading.getVisibility() != View.GONE; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		System.out.println("== " + activity.getString(R.string.app_name) + ": side menu ==");
		MainActivity.ExpandableListAdapter list = activity.expListAdapter;
		for (int g = 0; g < list.getGroupCount(); g++) {
			MainActivity.Group group = (MainActivity.Group) list.getGroup(g);
			System.out.println(group.name_en + " (" + group.name_th + ")");
			for (int c = 0; c < list.getChildrenCount(g); c++) {
				System.out.println("  " + list.getChild(g, c).getId() + " " + list.getChild(g, c).getName()
						+ ", links: " + list.getChild(g, c).getLink().size());
			}
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
		}
	}
}
