/*
 * Stand-in for the Play Store's in-app billing service (not rebuilt). It answers unpaid: billing is
 * supported, prices come from the catalogue its starter gives, nothing is owned, and a purchase comes
 * back cancelled. Only a test's own call (own, buy) gives it an owned or bought purchase. The starter
 * registers it as the device's service and hands result()/resultCode() to the activity, as the
 * store's purchase screen would.
 */
package stubs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BillingService extends IInAppBillingService.Stub {
	private final Context mContext;
	private final Map<String, String> mPrices;
	private final ArrayList<String> mOwnedSkus = new ArrayList<String>();
	private final ArrayList<String> mOwnedData = new ArrayList<String>();
	private final ArrayList<String> mOwnedSignatures = new ArrayList<String>();
	private Intent mBought;
	// times the owned purchases were asked for
	public volatile int asked;

	public BillingService(Context context, Map<String, String> prices) {
		mContext = context;
		mPrices = prices;
	}

	public synchronized void own(String sku, String data, String signature) {
		mOwnedSkus.add(sku);
		mOwnedData.add(data);
		mOwnedSignatures.add(signature);
	}

	// Purchases from now on come back bought with this data and signature.
	public void buy(String data, String signature) {
		mBought = response(0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
	}

	public int resultCode() {
		return mBought == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
	}

	public Intent result() {
		return mBought == null ? response(1) : mBought;
	}

	private static Intent response(int code) {
		return new Intent().putExtra("RESPONSE_CODE", code);
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (mPrices.containsKey(sku)) {
				Map<String, String> item = new HashMap<String, String>();
				item.put("productId", sku);
				item.put("type", type);
				item.put("price", mPrices.get(sku));
				details.add(new JSONObject(item).toString());
			}
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("sku", sku);
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buy, PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		asked++;
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(mOwnedSkus));
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mOwnedData));
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(mOwnedSignatures));
		return b;
	}
}
