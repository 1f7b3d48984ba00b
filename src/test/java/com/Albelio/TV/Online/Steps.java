package com.Albelio.TV.Online;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Shared steps of the tests: start the app, let time pass, pick a channel, catch System.exit. */
final class Steps {
	static final String NOBODY = "http://localhost:9/chk_online"; // nothing listens there

	private Steps() {
	}

	/** MainActivity once its start-up loads are done (the loading overlay is gone). */
	static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(150);
		until(() -> activity.findViewById(R.id.rtload).getVisibility() == View.GONE);
		return activity;
	}

	/** Lets ms of the main thread's time pass. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** MainActivity whose servers' online check reaches no one, before it runs. */
	static MainActivity startWithNoServer() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.connect.urlChkOnline = new String[] { NOBODY };
		idle(150);
		return activity;
	}

	/** Runs the main thread, with time for background loads, until done holds. */
	static void until(BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idle(10);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Taps a channel in the side menu, as the user does, and lets its first link start. */
	static void pickChannel(MainActivity activity, int group, int child) {
		ExpandableListView list = activity.findViewById(R.id.expandableList);
		list.expandGroup(group);
		long packed = ExpandableListView.getPackedPositionForChild(group, child);
		list.performItemClick(new View(activity), list.getFlatListPosition(packed), 0);
		idle(100);
	}

	/** The status that action, or what it posts, passes to System.exit; -1 when none. */
	@SuppressWarnings("removal")
	static int exitStatus(Runnable action) {
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new ExitCalled(status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			action.run();
			idle(10);
			return -1;
		} catch (RuntimeException e) {
			for (Throwable cause = e; cause != null; cause = cause.getCause()) {
				if (cause instanceof ExitCalled) return ((ExitCalled) cause).status;
			}
			throw e;
		} finally {
			System.setSecurityManager(before);
		}
	}

	private static final class ExitCalled extends SecurityException {
		final int status;

		ExitCalled(int status) {
			this.status = status;
		}
	}
}
