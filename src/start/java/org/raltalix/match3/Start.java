package org.raltalix.match3;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the host. It runs the stand-ins the game talks to (the FensaTia ad
 * server, the Play Store's billing service), launches MainActivity through create, start and
 * resume, acts as the GL thread for a few frames, then pauses and stops the activity. As the
 * Play Store, it answers a purchase screen with the billing stand-in's result.
 * Arguments, separated by ";", are what the engine and the player do meanwhile:
 * "GameEngineInterface.SetKeepScreenOn true", "touch 10 20", "back", "dialog Cancel".
 * It prints what the engine gets (stubs.Engine) and what the screen shows.
 */
public class Start {

	public static void main(String[] args) {
		System.setProperty("start.steps", String.join(" ", args));
		Result result = JUnitCore.runClasses(Game.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Registers the billing stand-in, with its catalogue, as the device's Play Store billing service. */
	static stubs.BillingService registerBilling(Application app, Map<String, String> prices) {
		stubs.BillingService billing = new stubs.BillingService(app, prices);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo store = new ResolveInfo();
		store.serviceInfo = new ServiceInfo();
		store.serviceInfo.packageName = "com.android.vending";
		store.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, store);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(store.serviceInfo.packageName, store.serviceInfo.name), billing);
		return billing;
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Game {
		private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class }, (proxy, method, args) -> null);
		private NewGLSurfaceView view;
		private final Map<Dialog, Boolean> dialogs = new IdentityHashMap<Dialog, Boolean>();
		private stubs.BillingService billing;
		private Object purchase;

		@Test
		public void run() throws Exception {
			Application app = RuntimeEnvironment.getApplication();
			stubs.AdServer server = stubs.AdServer.start(18321);
			billing = registerBilling(app, Map.of("trupuzzle.coins1000", "$0.99",
					"trupuzzle.coins3000", "$1.99", "trupuzzle.coins6000", "$2.99", "trupuzzle.remove_ad", "$1.49"));

			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			MainActivity activity = controller.get();
			view = (NewGLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			view.myRender.onSurfaceCreated(gl, null);
			view.myRender.onSurfaceChanged(gl, metrics.widthPixels, metrics.heightPixels);
			frames(3);
			show(activity);

			for (String step : System.getProperty("start.steps").split(";")) {
				if (step.isBlank()) {
					continue;
				}
				System.out.println("> " + step.trim());
				act(activity, step.trim().split("\\s+"));
				frames(1);
				show(activity);
			}

			controller.pause().stop();
			show(activity);
			server.stop();
		}

		private void act(MainActivity activity, String[] words) throws Exception {
			if (words[0].equals("touch")) {
				float x = Float.parseFloat(words[1]), y = Float.parseFloat(words[2]);
				view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
				view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
			} else if (words[0].equals("back")) {
				activity.onBackPressed();
			} else if (words[0].equals("dialog")) {
				android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
				int button = dialog.getButton(Dialog.BUTTON_POSITIVE).getText().equals(words[1])
						? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE;
				dialog.getButton(button).performClick();
			} else {
				int dot = words[0].lastIndexOf('.');
				Class<?> type = Class.forName("org.raltalix.match3." + words[0].substring(0, dot));
				for (Method method : type.getMethods()) {
					if (method.getName().equals(words[0].substring(dot + 1))
							&& method.getParameterCount() == words.length - 1) {
						Object[] values = new Object[words.length - 1];
						for (int i = 0; i < values.length; i++) {
							Class<?> p = method.getParameterTypes()[i];
							values[i] = p == boolean.class ? Boolean.valueOf(words[i + 1])
									: p == int.class ? Integer.valueOf(words[i + 1]) : words[i + 1];
						}
						Object returned = method.invoke(null, values);
						if (method.getReturnType() != void.class) {
							System.out.println("  returned " + returned);
						}
						break;
					}
				}
			}
		}

		/** Draws frames as the GL thread, letting the main looper and background work run between them. */
		private void frames(int count) throws InterruptedException {
			for (int i = 0; i < count * 10; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
				if (i % 10 == 0) {
					view.myRender.onDrawFrame(gl);
				}
			}
		}

		/** Prints what the screen shows: dialogs that came up or closed, activities started, the game view's state. */
		private void show(MainActivity activity) {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (Boolean.valueOf(dialog.isShowing()).equals(dialogs.put(dialog, dialog.isShowing()))) {
					continue;
				}
				Object shadow = shadowOf(dialog);
				String text = shadow instanceof ShadowAlertDialog
						? ((ShadowAlertDialog) shadow).getTitle() + ": " + ((ShadowAlertDialog) shadow).getMessage()
						: String.valueOf(shadowOf(dialog).getTitle());
				System.out.println("  screen: dialog " + dialog.getClass().getSimpleName() + " \"" + text + "\""
						+ (dialog.isShowing() ? " showing" : " closed"));
			}
			Intent started;
			while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				System.out.println("  screen: started " + started + (started.getExtras() == null ? ""
						: " " + Arrays.toString(started.getExtras().keySet().toArray())));
			}
			ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
			if (request != null && request != purchase) {
				purchase = request;
				System.out.println("  screen: store purchase screen, request " + request.requestCode + ", answered " + billing.resultCode());
				activity.onActivityResult(request.requestCode, billing.resultCode(), billing.result());
			}
			System.out.println("  screen: game view " + view.getWidth() + "x" + view.getHeight()
					+ ", keep screen on " + view.getKeepScreenOn() + (activity.isFinishing() ? ", finishing" : ""));
		}
	}
}
