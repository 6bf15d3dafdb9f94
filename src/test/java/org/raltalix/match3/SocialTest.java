/*
 * Tests sharing and page opening from MainActivity. A Facebook share goes to the Facebook app when
 * com.facebook.katana is installed, using a score message or text sent through
 * MainActivity.handler, and logs success or error from its result. Without the app, the share
 * opens the web sharer. OpenFacebookPage starts an activity only when the app is present, while
 * OpenWebPage opens the page in the browser. A VK share starts SocialManagerActivity, which signs
 * in with the wall scope, confirms the post in a dialog, then tells the engine and finishes.
 */
package org.raltalix.match3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.Engine;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	private static final String STORE = "http://play.google.com/store/apps/details?id=org.raltalix.match3";

	private static ShadowActivity start(boolean facebookApp) {
		Engine.calls.clear();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The package is added after the activity is built, so the app is looked for when sharing,
		// not at startup.
		if (facebookApp) installFacebook();
		return shadowOf(a);
	}

	private static void installFacebook() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage("com.facebook.katana");
	}

	private static void send(int what, String key, String text) {
		// Sends the handler a message with the given what and the text under key; idling delivers
		// it.
		Message m = Message.obtain(MainActivity.handler, what);
		m.getData().putString(key, text);
		m.sendToTarget();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SocialManagerActivity signedInToVk(Intent open, int requestCode) {
		SocialManagerActivity s = Robolectric.buildActivity(SocialManagerActivity.class, open).setup().get();
		Intent login = shadowOf(s).getNextStartedActivityForResult().intent;
		assertArrayEquals(new String[] {"wall"}, login.getStringArrayExtra("scope"));
		// Answers the login screen as signed in with an access token under the given request code;
		// only VKSdk.LOGIN_REQUEST_CODE counts as the sign-in result.
		shadowOf(s).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra("access_token", "t"));
		idle();
		return s;
	}

	private static boolean logged(String start) {
		// Share results are logged under the Activity tag; this looks for an entry by how it
		// starts.
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Activity")) if (i.msg.startsWith(start)) return true;
		return false;
	}

	@Test
	public void facebookShareThroughTheAppReportsBack() {
		ShadowActivity a = start(true);
		GameEngineInterface.fbShare(7);
		Intent share = a.getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.katana", share.getPackage());
		assertEquals(STORE, share.getStringExtra("link"));
		assertEquals("I scored 7 points at 'match3!'", share.getStringExtra("name"));
		a.receiveResult(share, Activity.RESULT_OK, null);
		// RESULT_OK logs a message starting with "Success!", and RESULT_CANCELED one starting with
		// "Error:".
		assertTrue(logged("Success!"));
		send(MainActivity.FB_SHARE, MainActivity.FB_MESSAGE_ID, "Level 3 done");
		share = a.getNextStartedActivityForResult().intent;
		assertEquals("Level 3 done", share.getStringExtra("name"));
		a.receiveResult(share, Activity.RESULT_CANCELED, null);
		assertTrue(logged("Error:"));
	}

	@Test
	public void facebookShareWithoutTheAppOpensTheWebSharer() {
		ShadowActivity a = start(false);
		GameEngineInterface.fbShare(7);
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + STORE, a.getNextStartedActivity().getDataString());
	}

	@Test
	public void pagesOpenInTheFacebookAppOnlyWhenPresentAndInTheBrowser() {
		ShadowActivity a = start(false);
		assertFalse(GameEngineInterface.OpenFacebookPage("https://facebook.com/match3"));
		assertNull(a.getNextStartedActivity());
		GameEngineInterface.OpenWebPage("https://example.org/");
		assertEquals("https://example.org/", a.getNextStartedActivity().getDataString());
		installFacebook();
		assertTrue(GameEngineInterface.OpenFacebookPage("https://facebook.com/match3"));
		assertEquals("https://facebook.com/match3", a.getNextStartedActivity().getDataString());
	}

	@Test
	public void vkShareSignsInPostsAndTellsTheEngine() {
		ShadowActivity a = start(false);
		send(MainActivity.VK_SHARE, MainActivity.VK_MESSAGE_ID, "Hi VK");
		Intent open = a.getNextStartedActivity();
		assertEquals(SocialManagerActivity.class.getName(), open.getComponent().getClassName());
		SocialManagerActivity s = signedInToVk(open, com.vk.sdk.VKSdk.LOGIN_REQUEST_CODE);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation message starts with the shared text, then Match3 and the store link on
		// the next line.
		assertTrue(shadowOf(d).getMessage().toString().startsWith("Hi VK\nMatch3: " + STORE + "\n[photo275516523_35819680"));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(Engine.calls.contains("nativeOnAppShared()"));
		// Confirming posts, tells the engine the app was shared and closes SocialManagerActivity.
		assertTrue(s.isFinishing());
	}

	@Test
	public void vkIgnoresResultsOfOtherRequests() {
		Intent open = new Intent().putExtra(SocialManagerActivity.MESSAGE_TO_SHARE, "Hi VK");
		SocialManagerActivity s = signedInToVk(open, 1);
		// A result under request code 1 is not the VK login, so no confirmation appears and the
		// activity stays open.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(s.isFinishing());
	}
}
