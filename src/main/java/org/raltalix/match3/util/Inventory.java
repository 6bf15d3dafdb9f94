/*
 * Maps each SKU to a purchase: IabHelper's inventory query adds every verified purchase, and a
 * later one with the same SKU replaces the earlier.
 */
package org.raltalix.match3.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Owned purchases whose signatures verified, by SKU.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	/**
	 * Null when no verified purchase has this SKU.
	 */
	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}
}
