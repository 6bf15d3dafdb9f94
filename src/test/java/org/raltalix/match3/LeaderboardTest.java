/*
 * Tests MainActivity's Google Play games sign-in through a GoogleApiClient whose connection result
 * comes from the static deviceStatus. A signed-in device commits scores, keeps the best one for
 * the leaderboard screen and signs out on stop. A declined sign-in is not retried on restart, only
 * when the leaderboard is asked for. A pending sign-in is not started twice, and a failure with no
 * resolution shows an error dialog.
 */
package org.raltalix.match3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {
	private static ActivityController<MainActivity> start(int deviceStatus) {
		// Set before the activity is built, so its first connection attempt sees this status.
		GoogleApiClient.deviceStatus = deviceStatus;
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return c;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void signedInDevice() {
		// deviceStatus is static, so it is reset for the next test.
		GoogleApiClient.deviceStatus = ConnectionResult.SUCCESS;
		// A sign-in screen left open answers signed in, as the singleton outlives the test.
		GooglePlayServices services = GooglePlayServices.getInstance();
		services.onActivityResult(services.CONNECTION_RESOLUTION_REQUIRED, Activity.RESULT_OK, null);
	}

	@Test
	public void signsInOnStartKeepsTheBestScoreAndSignsOutOnStop() {
		ActivityController<MainActivity> c = start(ConnectionResult.SUCCESS);
		assertTrue(GameEngineInterface.CommitResultLeaderboard(50));
		assertTrue(GameEngineInterface.CommitResultLeaderboard(30));
		assertTrue(GameEngineInterface.ShowLeaderboard());
		Intent board = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		assertEquals("YOUR_LEADERBOARD_ID", board.getStringExtra("leaderboard_id"));
		// Committing 50 and then 30 leaves 50 as the score passed to the leaderboard screen.
		assertEquals(50, board.getLongExtra("score", 0));
		c.stop();
		// After stop the client is signed out, so committing fails.
		assertFalse(GameEngineInterface.CommitResultLeaderboard(60));
	}

	@Test
	public void declinedSignInIsRetriedOnlyWhenTheLeaderboardIsAsked() {
		ActivityController<MainActivity> c = start(ConnectionResult.SIGN_IN_REQUIRED);
		ShadowActivity a = shadowOf(c.get());
		Intent signIn = a.getNextStartedActivityForResult().intent;
		assertEquals(GoogleApiClient.ACTION_SIGN_IN, signIn.getAction());
		// Cancelling the sign-in screen declines sign-in; the restart below must not ask again.
		a.receiveResult(signIn, Activity.RESULT_CANCELED, null);
		c.stop().restart();
		idle();
		assertNull(a.getNextStartedActivityForResult());
		// ShowLeaderboard fails while signed out but starts a new sign-in, which is seen after
		// idling.
		assertFalse(GameEngineInterface.ShowLeaderboard());
		idle();
		assertEquals(GoogleApiClient.ACTION_SIGN_IN, a.getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void pendingSignInIsNotStartedAgainOnRestart() {
		ActivityController<MainActivity> c = start(ConnectionResult.SIGN_IN_REQUIRED);
		ShadowActivity a = shadowOf(c.get());
		assertEquals(GoogleApiClient.ACTION_SIGN_IN, a.getNextStartedActivityForResult().intent.getAction());
		c.stop().restart();
		idle();
		assertNull(a.getNextStartedActivityForResult());
	}

	@Test
	public void failureWithoutResolutionShowsTheErrorDialog() {
		start(ConnectionResult.SERVICE_MISSING);
		// With no resolution to start, the failure shows in a dialog naming the status code.
		assertEquals("Google Play services error 1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
