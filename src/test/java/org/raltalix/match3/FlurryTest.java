/*
 * Checks that FlurryInterface logs a session start under the FlurryAgent tag, and that stopping
 * the activity logs a session end carrying the key, version, age, user id and error ids set during
 * the session.
 */
package org.raltalix.match3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlurryTest {
	@Test
	public void sessionCarriesWhatTheEngineSetsAndEndsOnStop() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		FlurryInterface.setShowErrorInLogEnabled(true);
		FlurryInterface.startSession("KEY");
		FlurryInterface.setAppVersion("1.2");
		FlurryInterface.setAge(30);
		FlurryInterface.setUserID("u7");
		FlurryInterface.logError("E1", "boom", "IOException");
		// Stopping the activity ends the session, so the last FlurryAgent entry is the summary
		// line.
		c.stop();
		List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("FlurryAgent");
		assertEquals("session started, key KEY", log.get(0).msg);
		assertEquals("session ended, key KEY, version 1.2, age 30, user u7, errors [E1]", log.get(log.size() - 1).msg);
	}
}
