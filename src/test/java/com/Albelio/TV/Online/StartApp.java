package com.Albelio.TV.Online;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts MainActivity in Robolectric, lets its start-up loads finish and prints what the main
 * screen shows. Run through the README's start command, with the backend stand-in up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		MainActivity activity = Steps.start();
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
