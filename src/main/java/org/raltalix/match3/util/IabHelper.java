/*
 * Binds to the Play Store's in-app billing service, then reads owned items, prices and new
 * purchases through it, turning each outcome into an IabResult for the caller's listener.
 * startSetup must finish with success before the other calls, because only then is mService set,
 * and those calls use it directly. A purchase started by launchPurchaseFlow completes when the
 * activity passes its result to handleActivityResult, which matches the stored request code and
 * listener. Owned and new purchases are kept only when verify accepts their signature against the
 * Base64 public key.
 */
package org.raltalix.match3.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks in-app billing v3 to the Play Store's billing service. A purchase counts only when its
 * signature verifies against the public key given here.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";
	/**
	 * Package-private so IabResult can treat this code as success.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Negative codes mark failures found by this helper rather than codes reported by the service.
	 */
	private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	private static final int IABHELPER_VERIFICATION_FAILED = -1003;
	private static final String ITEM_TYPE_INAPP = "inapp";

	private final Context mContext;
	private final String mPublicKey;
	/**
	 * Set only after a successful setup and cleared on disconnect or dispose; IsConnected reports
	 * whether it is set.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mConnection;
	/**
	 * Request code and listener of the purchase flow in progress; handleActivityResult answers
	 * only while the listener is set and clears it, so one result is delivered once.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
		// The application context is what binding, unbinding and the package name calls use.
		mContext = context.getApplicationContext();
		mPublicKey = base64PublicKey;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When no service answers the bind intent, the listener hears BILLING_UNAVAILABLE at once
		// on the calling thread and nothing is bound.
		if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
			return;
		}
		mConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				try {
					// Asks whether API version 3 supports in-app items; any nonzero response is a
					// setup failure, and the service is then not kept.
					int response = service.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Setup successful." : "In-app billing v3 not supported.");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up billing.");
				}
				if (result.isSuccess()) {
					mService = service;
				}
				// Android calls onServiceConnected on the main thread, so the setup listener runs
				// there.
				listener.onIabSetupFinished(result);
			}

			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	public boolean IsConnected() {
		return mService != null;
	}

	/**
	 * After this a late activity result is ignored, since handleActivityResult needs the purchase
	 * listener.
	 */
	public void dispose() {
		if (mConnection != null) {
			mContext.unbindService(mConnection);
		}
		mConnection = null;
		mService = null;
		mPurchaseListener = null;
	}

	// Owned purchases are read on a background thread; the listener runs on the main thread.
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Read once, so a dispose during the query does not change the service this thread uses.
		final IInAppBillingService service = mService;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result;
				try {
					Bundle owned = service.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = owned.getInt("RESPONSE_CODE");
					ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					if (response != BILLING_RESPONSE_RESULT_OK) {
						result = new IabResult(response, "Error querying owned items.");
					} else if (items == null || data == null || signatures == null) {
						result = new IabResult(IABHELPER_BAD_RESPONSE, "Owned items response lacks its lists.");
					} else {
						// Walks the data and signature lists by the same index; an entry that
						// fails verification is logged and left out, while JSON that fails to
						// parse ends the query with BAD_RESPONSE, though the listener still gets
						// the purchases added before it.
						for (int i = 0; i < data.size(); i++) {
							if (verify(data.get(i), signatures.get(i))) {
								inventory.addPurchase(new Purchase(data.get(i)));
							} else {
								Log.w(TAG, "Purchase signature does not verify: " + items.get(i));
							}
						}
						result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while querying owned items.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data.");
				}
				// A final copy, so the main-thread runnable can read the result.
				final IabResult done = result;
				main.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(done, inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Runs on the calling thread and queries the package passed in; a SKU the store does not list
	 * is absent from the map, so asking for two SKUs when one is known gives a one-entry map.
	 */
	public Map<String, String> getPricesDev(ArrayList<String> skus, String packageName)
			throws RemoteException, JSONException {
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		Bundle details = mService.getSkuDetails(3, packageName, ITEM_TYPE_INAPP, query);
		Map<String, String> prices = new HashMap<String, String>();
		ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
		if (list != null) {
			for (String json : list) {
				JSONObject o = new JSONObject(json);
				prices.put(o.getString("productId"), o.getString("price"));
			}
		}
		return prices;
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		try {
			// Asks for a buy intent with an empty developer payload; a nonzero response reaches
			// the listener at once with no purchase.
			Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buy.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			// Stored before the purchase screen starts, so handleActivityResult can match its
			// result.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			// Cleared so that a later result with this request code is not delivered after the
			// failure was reported.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to start purchase flow."), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// False tells the caller that the result belongs to another request.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// For example, RESULT_OK with no RESPONSE_CODE extra reads as 0 and goes on to
		// verification, a canceled screen gives 1, and RESULT_OK with null data gives -1002.
		int response = resultCode != Activity.RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED
				: data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		Purchase purchase = null;
		IabResult result;
		if (response != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response, "Purchase not completed.");
		} else if (!verify(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
			result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
		} else {
			try {
				purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful.");
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data.");
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	// SHA1withRSA against the X.509 public key; a key or signature that does not decode verifies nothing.
	private boolean verify(String data, String signature) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
			// getBytes uses the platform's default charset, so the signature is checked over that
			// encoding of the purchase JSON.
			sig.update(data.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(TAG, "Signature does not verify: " + e);
			return false;
		}
	}
}
