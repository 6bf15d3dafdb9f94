/*
 * Tests in-app purchases: PurchaseManager and PurchaseGoogle as the engine calls them, and
 * IabHelper directly, against a BillingService registered with the application. A purchase whose
 * signature fails reports nativePurchaseFailed and leaves the SKU not verified. A restore follows
 * the stored purchase status, and a price appears once billing is set up. The helper accepts only
 * purchases signed by its key. settle bridges the helper's background inventory query and the main
 * looper.
 */
package org.raltalix.match3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;
import java.util.HashMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltalix.match3.util.*;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.BillingService;
import stubs.Engine;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * DATA is the purchase JSON naming SKU; BAD is a signature these tests expect to fail
	 * verification.
	 */
	static final String SKU = "trupuzzle.remove_ad", DATA = "{\"productId\":\"" + SKU + "\"}", BAD = "c2ln";
	final HashMap<String, String> prices = new HashMap<>();
	BillingService svc;

	// a fresh process: no PurchaseGoogle yet
	@Before
	public void fresh() throws Exception {
		// PurchaseGoogle keeps a static instance; clearing it by reflection lets each test build
		// it anew.
		Field f = PurchaseGoogle.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		Engine.calls.clear();
	}

	// the device's Play Store billing service
	void register() {
		// svc answers the billing calls of helpers set up after this, taking SKU prices from the
		// prices map.
		svc = Start.registerBilling(RuntimeEnvironment.getApplication(), prices);
	}

	static MainActivity start() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return a;
	}

	// waits for the inventory thread's answer on the main thread
	static void settle() throws Exception {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		main.idle();
		// Waits up to 300 × 10 ms (3 s) while the looper has nothing queued, so the background
		// thread's result can be posted; the final idle runs it.
		for (int i = 0; i < 300 && main.isIdle(); i++)
			Thread.sleep(10);
		main.idle();
	}

	@Test
	public void purchaseFailsUnlessVerified() throws Exception {
		register();
		MainActivity a = start();
		PurchaseManager.PurchaseSKU(SKU);
		assertEquals(101021, shadowOf(a).getLastIntentSenderRequest().requestCode);
		// Feeds the service's answer back as the purchase result. The first attempt has no
		// prepared buy and the second is signed with BAD, so both fail.
		a.onActivityResult(101021, svc.resultCode(), svc.result());
		svc.buy(DATA, BAD);
		PurchaseManager.PurchaseSKU(SKU);
		a.onActivityResult(101021, svc.resultCode(), svc.result());
		assertEquals(2, Collections.frequency(Engine.calls, "nativePurchaseFailed()"));
		assertEquals(PurchaseManager.SKU_PURCHASE_NOT_VERRIFIED, PurchaseManager.GetPurchaseStatus(a, SKU));
	}

	@Test
	public void restoreFollowsStatusFile() throws Exception {
		register();
		svc.own(SKU, DATA, BAD);
		MainActivity a = start();
		String restored = "nativeRestoreSuccess(" + SKU + ")";
		assertEquals(PurchaseManager.SKU_PURCHASE_NOT_VERRIFIED, PurchaseManager.GetPurchaseStatus(a, SKU));
		PurchaseManager.RestoreSKU(SKU);
		settle();
		// A not-verified status makes the restore query the service again.
		assertEquals(2, svc.asked);
		PurchaseManager.SetPurchaseStatus(a, SKU, PurchaseManager.SKU_NOT_PURCHASED);
		PurchaseManager.RestoreSKU(SKU);
		shadowOf(Looper.getMainLooper()).idle();
		// With status not purchased, the restore neither queries the service nor reports success;
		// with purchased, it reports success without waiting on the service.
		assertEquals(2, svc.asked);
		assertFalse(Engine.calls.contains(restored));
		PurchaseManager.SetPurchaseStatus(a, SKU, PurchaseManager.SKU_PURCHASED);
		PurchaseManager.RestoreSKU(SKU);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Engine.calls.contains(restored));
	}

	@Test
	public void priceOnceBillingIsSetUp() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("", PurchaseManager.GetPrice(SKU));
		prices.put(SKU, "$0.99");
		register();
		start();
		assertEquals("$0.99", PurchaseManager.GetPrice(SKU));
	}

	@Test
	public void helperCountsOnlyVerifiedPurchases() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		IabResult[] r = new IabResult[1];
		// With an empty key and no service registered, setup reports failure before the call
		// returns.
		new IabHelper(a, "").startSetup(x -> r[0] = x);
		assertTrue(r[0].isFailure());
		// Signs DATA with a new RSA key using SHA1withRSA, then gives the helper the matching
		// public key in base64.
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		KeyPair k = g.generateKeyPair();
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(k.getPrivate());
		s.update(DATA.getBytes());
		String good = Base64.encodeToString(s.sign(), 0);
		register();
		IabHelper h = new IabHelper(a, Base64.encodeToString(k.getPublic().getEncoded(), 0));
		h.startSetup(x -> r[0] = x);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(r[0].isSuccess());
		Purchase[] p = new Purchase[1];
		for (String sig : new String[] {BAD, good}) {
			svc.buy(DATA, sig);
			h.launchPurchaseFlow(a, SKU, 7, (x, y) -> p[0] = y);
			// A result with another request code is not the helper's and returns false. Code 7 is
			// handled, and the listener gets a purchase only for the good signature.
			assertFalse(h.handleActivityResult(8, svc.resultCode(), svc.result()));
			assertTrue(h.handleActivityResult(7, svc.resultCode(), svc.result()));
			assertEquals(good.equals(sig), p[0] != null);
		}
		svc.own(SKU, DATA, good);
		// Both owned items carry the good signature, but it was made over DATA and not over x's
		// own JSON, so the inventory drops x.
		svc.own("x", "{\"productId\":\"x\"}", good);
		Inventory[] inv = new Inventory[1];
		h.queryInventoryAsync((x, y) -> inv[0] = y);
		settle();
		assertEquals(SKU, inv[0].getPurchase(SKU).getSku());
		assertNull(inv[0].getPurchase("x"));
	}
}
