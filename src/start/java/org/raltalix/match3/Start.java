package org.raltalix.match3;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.vk.sdk.VKSdk;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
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
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the host. It runs the stand-ins the game talks to (the FensaTia ad
 * server, the Play Store's billing service), launches MainActivity through create, start and
 * resume, acts as the GL thread for a few frames, then pauses and stops the activity. The game's
 * own activities it starts are launched as Android would. As the Play Store, it answers a purchase
 * screen with the billing stand-in's result; as the VK app, VK's sign-in as signed in.
 * Arguments, separated by ";", are what the engine and the player do meanwhile:
 * "GameEngineInterface.SetKeepScreenOn true", "MainActivity.vkShareMessage Hi", "touch 10 20",
 * "touch 10 20 30 40" (a drag), "back", "dialog Cancel", "wait 5" (seconds).
 * Touches and dialog buttons go to what shows on top. A text of several words goes to a method's last String.
 * The device's language is the system property start.language (English when none is given). It prints what the engine gets
 * (stubs.Engine) and what the screen shows.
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
		private final Map<Object, String> screens = new IdentityHashMap<Object, String>();
		private final List<Activity> launched = new ArrayList<Activity>();
		private stubs.BillingService billing;
		private Object purchase;

		@Test
		public void run() throws Exception {
			Application app = RuntimeEnvironment.getApplication();
			stubs.AdServer server = stubs.AdServer.start(18321);
			billing = registerBilling(app, Map.of("trupuzzle.coins1000", "$0.99",
					"trupuzzle.coins3000", "$1.99", "trupuzzle.coins6000", "$2.99", "trupuzzle.remove_ad", "$1.49"));

			// The device's language (-Dlanguage); Robolectric's qualifiers set the default locale too.
			String language = System.getProperty("start.language", "");
			RuntimeEnvironment.setQualifiers(language.isEmpty() ? "en" : language);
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
				// An alert or none on top leaves the game view; other dialogs (the FensaTia ad) get the tap on their page.
				Dialog top = top();
				View target = top == null || top instanceof android.app.AlertDialog ? view
						: views(top.getWindow().getDecorView(), WebView.class).get(0);
				float x = Float.parseFloat(words[1]), y = Float.parseFloat(words[2]);
				float x2 = words.length > 3 ? Float.parseFloat(words[3]) : x, y2 = words.length > 3 ? Float.parseFloat(words[4]) : y;
				target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
				if (words.length > 3) {
					target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x2, y2, 0));
				}
				target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x2, y2, 0));
			} else if (words[0].equals("back")) {
				activity.onBackPressed();
			} else if (words[0].equals("wait")) {
				frames(2 * Integer.parseInt(words[1]));
			} else if (words[0].equals("dialog")) {
				Dialog top = top();
				Button button = null;
				for (Button each : top == null ? List.<Button>of() : views(top.getWindow().getDecorView(), Button.class)) {
					if (each.getText().toString().equals(words[1])) {
						button = each;
						break;
					}
				}
				if (button == null) {
					System.out.println("  no button " + words[1] + (top == null ? ": no dialog on top" : " on the dialog on top"));
				} else if (button.isEnabled()) {
					button.performClick();
				} else {
					System.out.println("  " + words[1] + " is disabled");
				}
			} else {
				int dot = words[0].lastIndexOf('.');
				Class<?> type;
				try {
					type = Class.forName("org.raltalix.match3." + words[0].substring(0, Math.max(dot, 0)));
				} catch (ClassNotFoundException e) {
					System.out.println("  no class for " + words[0]);
					return;
				}
				// A method taking as many arguments as the step gives; else one whose last String takes the rest as one text.
				Method found = null;
				for (Method method : type.getMethods()) {
					int count = method.getParameterCount();
					if (method.getName().equals(words[0].substring(dot + 1)) && (count == words.length - 1 || found == null
							&& count > 0 && count < words.length - 1 && method.getParameterTypes()[count - 1] == String.class)) {
						found = method;
					}
				}
				if (found == null) {
					System.out.println("  no method " + words[0] + " taking " + (words.length - 1) + " argument(s)");
					return;
				}
				Object[] values = new Object[found.getParameterCount()];
				for (int i = 0; i < values.length; i++) {
					Class<?> p = found.getParameterTypes()[i];
					String word = i == values.length - 1 ? String.join(" ", Arrays.copyOfRange(words, i + 1, words.length)) : words[i + 1];
					values[i] = p == boolean.class ? Boolean.valueOf(word) : p == int.class ? Integer.valueOf(word) : word;
				}
				// Instance methods (MainActivity's) run on the activity the engine reaches through GetActivity.
				Object returned = found.invoke(Modifier.isStatic(found.getModifiers()) ? null
						: GameEngineInterface.GetActivity(), values);
				if (found.getReturnType() != void.class) {
					System.out.println("  returned " + returned);
				}
			}
		}

		/** Draws frames as the GL thread, letting the main looper and background work run between them. */
		private void frames(int count) throws InterruptedException {
			for (int i = 0; i < count * 10; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(50);
				if (i % 10 == 0) {
					view.myRender.onDrawFrame(gl);
				}
			}
		}

		/** The dialog shown last that still shows, or null. */
		private static Dialog top() {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			for (int i = shown.size() - 1; i >= 0; i--) {
				if (shown.get(i).isShowing()) {
					return shown.get(i);
				}
			}
			return null;
		}

		/** The views of a type under a root, in the tree's order. */
		private static <T extends View> List<T> views(View root, Class<T> type) {
			List<T> found = new ArrayList<T>();
			if (type.isInstance(root)) {
				found.add(type.cast(root));
			} else if (root instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
					found.addAll(views(((ViewGroup) root).getChildAt(i), type));
				}
			}
			return found;
		}

		/** The page each web view under the root shows and the texts of its buttons, disabled ones marked. */
		private static String describe(View root) {
			StringBuilder text = new StringBuilder();
			for (WebView web : views(root, WebView.class)) {
				ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
				text.append(" page ").append(data != null ? data.data : shadowOf(web).getLastLoadedUrl());
			}
			for (Button button : views(root, Button.class)) {
				text.append(" button \"").append(button.getText()).append(button.isEnabled() ? "\"" : "\" (disabled)");
			}
			return text.toString();
		}

		/** Prints a screen line for a dialog or activity when it differs from the one printed last for it. */
		private void screen(Object shown, String line) {
			if (!line.equals(screens.put(shown, line))) {
				System.out.println("  screen: " + line);
			}
		}

		/**
		 * Prints what the screen shows: activities started (the game's own are launched), dialogs that came up,
		 * changed or closed, the game view's state.
		 */
		private void show(MainActivity activity) throws Exception {
			Application app = RuntimeEnvironment.getApplication();
			Intent started;
			while ((started = shadowOf(app).getNextStartedActivity()) != null) {
				System.out.println("  screen: started " + started + (started.getExtras() == null ? ""
						: " " + Arrays.toString(started.getExtras().keySet().toArray())));
				if (VKSdk.ACTION_LOGIN.equals(started.getAction())) {
					System.out.println("  screen: VK sign-in, answered signed in");
					shadowOf(launched.get(launched.size() - 1)).receiveResult(started, Activity.RESULT_OK,
							new Intent().putExtra(VKSdk.EXTRA_TOKEN, "vk-token"));
				} else if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
					launched.add(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
							.asSubclass(Activity.class), started).setup().get());
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				Object shadow = shadowOf(dialog);
				String text = shadow instanceof ShadowAlertDialog
						? " \"" + ((ShadowAlertDialog) shadow).getTitle() + ": " + ((ShadowAlertDialog) shadow).getMessage() + "\""
						: describe(dialog.getWindow().getDecorView());
				screen(dialog, "dialog " + dialog.getClass().getSimpleName() + text + (dialog.isShowing() ? " showing" : " closed"));
			}
			for (Activity own : launched) {
				screen(own, "activity " + own.getClass().getSimpleName() + describe(own.getWindow().getDecorView())
						+ (own.isFinishing() ? " finishing" : ""));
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
