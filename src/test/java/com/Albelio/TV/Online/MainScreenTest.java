/*
 * Exercises MainActivity under Robolectric against the local server: the categories shown on
 * start, the side menu opened and closed by swipes, taps and back, the wake lock, quitting, one
 * open group at a time, retrying after a failed server check, the favorites switch and the ad
 * strip. Helpers read group names, tap group headers and send swipe gestures.
 */
package com.Albelio.TV.Online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

/** The main screen's start, side menu and server loads. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Joins group names with single spaces, e.g. "News Sport" for two groups.
	 */
	static String groupNames(MainActivity activity) {
		StringBuilder names = new StringBuilder();
		for (int g = 0; g < activity.expListAdapter.getGroupCount(); g++) {
			names.append(g == 0 ? "" : " ").append(activity.expListAdapter.getGroupName(g));
		}
		return names.toString();
	}

	static void tapGroup(ExpandableListView list, int group) {
		// The group's packed position is turned into its flat list position, so the click lands on
		// that group's header row as a tap would.
		long packed = ExpandableListView.getPackedPositionForGroup(group);
		list.performItemClick(new View(list.getContext()), list.getFlatListPosition(packed), 0);
	}

	private static void swipe(View view, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// Down at (150, 100), a move halfway and up at the full offset over 100 ms, giving
		// OnSwipeTouchListener a fling across the whole distance.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150 + dx / 2, 100 + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150 + dx, 100 + dy, 0));
	}

	@Test
	public void startShowsTheServersCategoriesThatHaveChannels() {
		MainActivity activity = Steps.start();
		// Only categories with channels are listed; the first has two channels, its first channel
		// three links, and no dialog means a server answered.
		assertEquals("News Sport", groupNames(activity));
		assertEquals(2, activity.expListAdapter.getChildrenCount(0));
		assertEquals(3, activity.expListAdapter.getChild(0, 0).getLink().size());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void sideMenuOpensOnRightSwipeAndChannelImageAndClosesOnLeftSwipeAndBack() {
		MainActivity activity = Steps.start();
		View panel = activity.findViewById(R.id.layoutToMove);
		// Mostly vertical, so the menu stays closed.
		swipe(panel, 40, 300);
		assertEquals(0, activity.state);
		swipe(panel, 300, 0);
		assertEquals(1, activity.state);
		// Lets the opening animation finish before the margin is read.
		Steps.idle(1000);
		// The open panel is pushed right by 30 percent of the screen width, e.g. 144 pixels on a
		// 480-pixel screen.
		int menuWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.3f);
		assertEquals(menuWidth, ((RelativeLayout.LayoutParams) panel.getLayoutParams()).leftMargin);
		swipe(panel, -300, 0);
		assertEquals(0, activity.state);
		assertEquals(0, ((RelativeLayout.LayoutParams) panel.getLayoutParams()).leftMargin);
		// Tapping the channel image opens the menu too, and back closes it.
		activity.findViewById(R.id.imageViewChannel).performClick();
		assertEquals(1, activity.state);
		activity.onBackPressed();
		assertEquals(0, activity.state);
	}

	@Test
	public void theScreenIsKeptOnOnlyWhileTheAppIsInFront() {
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
		// After setup, which runs create, start and resume, the wake lock must be held.
		assertTrue(screenOn.isHeld());
		// Leaving the foreground releases the wake lock and coming back takes it again; destroying
		// leaves it released.
		app.pause().stop();
		assertFalse(screenOn.isHeld());
		app.restart().resume();
		assertTrue(screenOn.isHeld());
		app.pause().stop().destroy();
		assertFalse(screenOn.isHeld());
	}

	@Test
	public void backWithTheMenuClosedQuits() {
		MainActivity activity = Steps.start();
		// Back with the menu closed ends with exit status 0 and finishes the activity.
		assertEquals(0, Steps.exitStatus(activity::onBackPressed));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void expandingACategoryClosesTheOneOpenBefore() {
		MainActivity activity = Steps.start();
		ExpandableListView list = activity.findViewById(R.id.expandableList);
		tapGroup(list, 0);
		tapGroup(list, 1);
		// Opening group 1 collapses group 0.
		assertFalse(list.isGroupExpanded(0));
		assertTrue(list.isGroupExpanded(1));
	}

	@Test
	public void withNoServerTheConnectDialogLoadsOnTryAgainOnceTheServerIsUp() {
		MainActivity activity = Steps.startWithNoServer();
		// A fresh ConnectServer reads the check URLs from resources; putting them on the
		// activity's connect object lets the retry reach the server.
		String[] servers = new ConnectServer(activity).urlChkOnline;
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cannot connect to server, Please try again later.", shadowOf(dialog).getMessage());
		activity.connect.urlChkOnline = servers;
		// Try again repeats the server check and the load without restarting the activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Steps.until(() -> "News Sport".equals(groupNames(activity)));
	}

	@Test
	public void favoritesSwitchShowsTheSavedFavoritesInOneOpenGroupAndSwitchesBack() {
		MainActivity activity = Steps.start();
		// Favorites are saved as a comma-separated id string with a leading comma; ",12,7" must
		// give channels 12 and 7 in that order.
		activity.prefs.edit().putString("favorite", ",12,7").commit();
		ExpandableListView list = activity.findViewById(R.id.expandableList);
		View favoritesSwitch = activity.findViewById(R.id.menu_imvBtn_favorite_channel);
		// The switch loads the favorites in the background; one group named favorite then replaces
		// the categories.
		favoritesSwitch.performClick();
		Steps.until(() -> activity.expListAdapter.getGroupCount() == 1);
		assertEquals("favorite", activity.expListAdapter.getGroupName(0));
		assertEquals("12", activity.expListAdapter.getChild(0, 0).getId());
		assertEquals("7", activity.expListAdapter.getChild(0, 1).getId());
		tapGroup(list, 0);
		assertTrue(list.isGroupExpanded(0));
		// Switching back restores the categories at once, with no wait.
		favoritesSwitch.performClick();
		assertEquals("News Sport", groupNames(activity));
	}

	@Test
	public void favoritesAreFetchedAgainOnceTheSavedListChanged() {
		MainActivity activity = Steps.start();
		activity.prefs.edit().putString("favorite", ",12,7").commit();
		View favoritesSwitch = activity.findViewById(R.id.menu_imvBtn_favorite_channel);
		favoritesSwitch.performClick();
		Steps.until(() -> activity.expListAdapter.getGroupCount() == 1);
		favoritesSwitch.performClick();
		// Changing the saved list makes the next switch load again, so the group now holds only
		// channel 12.
		activity.prefs.edit().putString("favorite", ",12").commit();
		favoritesSwitch.performClick();
		Steps.until(() -> activity.expListAdapter.getGroupCount() == 1);
		assertEquals(1, activity.expListAdapter.getChildrenCount(0));
	}

	@Test
	public void noSavedFavoritesGiveAnEmptyFavoriteGroup() {
		MainActivity activity = Steps.start();
		// With nothing saved the favorite group still appears, empty.
		activity.findViewById(R.id.menu_imvBtn_favorite_channel).performClick();
		Steps.until(() -> activity.expListAdapter.getGroupCount() == 1);
		assertEquals("favorite", activity.expListAdapter.getGroupName(0));
		assertEquals(0, activity.expListAdapter.getChildrenCount(0));
	}

	@Test
	public void theAdKeyIsKeptAndABannerGoesIntoTheAdStrip() {
		MainActivity activity = Steps.start();
		LinearLayout ads = activity.findViewById(R.id.LinearLayoutAds);
		// A banner view must end up in the ad strip, and AdsKeys must return the key read from the
		// server.
		Steps.until(() -> ads.findViewById(R.id.adView) instanceof AdView);
		assertEquals("stand-in-admob-key", new AdsKeys(activity).getAdmobKeys());
	}
}
