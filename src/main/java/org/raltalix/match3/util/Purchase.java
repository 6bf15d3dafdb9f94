/*
 * Parses one purchase's JSON into its SKU and state; IabHelper builds it only from data whose
 * signature verified.
 */
package org.raltalix.match3.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from the store's INAPP_PURCHASE_DATA JSON.
 */
public class Purchase {
	private final String mSku;
	private final int mPurchaseState;

	/**
	 * A missing productId throws JSONException, and a missing purchaseState reads as 0.
	 */
	Purchase(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		mPurchaseState = o.optInt("purchaseState");
	}

	public String getSku() {
		return mSku;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}
}
