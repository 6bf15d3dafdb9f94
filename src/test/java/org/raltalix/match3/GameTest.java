/*
 * Tests MainActivity's game screen through Engine.calls, the record of native engine calls.
 * Starting hands the engine its assets and files directory and shows the NewGLSurfaceView
 * fullscreen. Touches are queued and passed to the engine on the next drawn frame. Pause, resume,
 * back, locale, keep-screen-on and the wait spinner each map to an engine call or a change in a
 * view or dialog. Each test begins from a new activity built in start.
 */
package org.raltalix.match3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.Engine;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private ActivityController<MainActivity> controller;
	private NewGLSurfaceView view;

	@Before
	public void start() {
		Engine.calls.clear();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The game view is the first child of the content frame; the tests reach its renderer and
		// keep-screen-on flag through it.
		view = (NewGLSurfaceView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startHandsTheEngineItsFilesAndShowsTheGameFullscreen() {
		MainActivity activity = controller.get();
		assertTrue(Engine.calls.contains("androidMain(assets, " + activity.getFilesDir() + ")"));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, view.getWidth());
	}

	@Test
	public void touchesReachTheEngineOnceEachBeforeTheNextFrame() {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 15, 25, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 15, 25, 0));
		// Touch events only queue, and none reaches the engine until a frame is drawn.
		assertFalse(Engine.calls.contains("androidTouch(10.0, 20.0)"));

		// A GL10 proxy whose every call returns null lets onDrawFrame run without a real GL
		// context.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> null);
		Engine.calls.clear();
		view.myRender.onDrawFrame(gl);
		view.myRender.onDrawFrame(gl);
		// The first frame drains the queue in order (down, move, up) before rendering. The second
		// frame has nothing queued, so calls 3 and 4 are both renders and no touch is sent twice.
		assertEquals(Arrays.asList("androidTouch(10.0, 20.0)", "androidTouchDrag(15.0, 25.0)", "androidUntouch(15.0, 25.0)"),
				Engine.calls.subList(0, 3));
		assertTrue(Engine.calls.get(3).startsWith("androidRender") && Engine.calls.get(4).startsWith("androidRender"));
	}

	@Test
	public void pauseAndResumeTellTheEngine() {
		controller.pause();
		assertTrue(Engine.calls.contains("nativeAppActivate(false)"));
		controller.resume();
		assertTrue(Engine.calls.contains("nativeAppActivate(true)"));
	}

	@Test
	public void backAsksBeforeLeavingAndCancelGoesOn() {
		// Back asks before leaving; cancel dismisses the dialog, and the engine never gets
		// nativeBackPressed.
		controller.get().onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Match3", shadowOf(dialog).getTitle());
		assertEquals("Would you like to exit the game?", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(Engine.calls.contains("nativeBackPressed()"));
	}

	@Test
	public void russianAndUkrainianGiveRuOthersEn() {
		// Each pair gives the default locale's language and the locale the engine must get: ru and
		// uk give ru, and de gives en.
		for (String[] lang : new String[][] { { "ru", "ru" }, { "uk", "ru" }, { "de", "en" } }) {
			Locale.setDefault(new Locale(lang[0]));
			Engine.calls.clear();
			// Creating the activity is enough here, since the locale reaches the engine during
			// onCreate.
			Robolectric.buildActivity(MainActivity.class).create();
			assertTrue(lang[0], Engine.calls.contains("nativeSetLocale(" + lang[1] + ")"));
		}
	}

	@Test
	public void engineKeepsTheScreenOnAndOff() {
		// The main looper is idled before each check, so work the call queued for the main thread
		// has run.
		GameEngineInterface.SetKeepScreenOn(true);
		idle();
		assertTrue(view.getKeepScreenOn());
		GameEngineInterface.SetKeepScreenOn(false);
		idle();
		assertFalse(view.getKeepScreenOn());
	}

	@Test
	public void engineShowsAndHidesTheWaitSpinner() {
		GameEngineInterface.SetShowDialogProgress(true);
		idle();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Please wait", shadowOf(dialog).getTitle());
		GameEngineInterface.SetShowDialogProgress(false);
		idle();
		assertFalse(dialog.isShowing());
	}
}
