/*
 * Adapts the in-app billing helper to the PurchaseStore interface as a lazily created singleton.
 * Initialize builds the IabHelper and, once setup succeeds and the helper reports a connection,
 * runs an inventory query; the restore and QueryInventory methods rerun that same query. The
 * inventory listener caches SKU prices for GetPrice and reports an owned remove-ads purchase to
 * the game engine. The purchase listener records a bought SKU through PurchaseManager and then
 * notifies the engine. DoPurchase(sku), the restore and query methods and onActivityResult use
 * mHelper without a null check, so Initialize must run first, and the host must forward activity
 * results here.
 */
package org.raltalix.match3;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.raltalix.match3.util.IabHelper;
import org.raltalix.match3.util.IabResult;
import org.raltalix.match3.util.Inventory;
import org.raltalix.match3.util.Purchase;

public class PurchaseGoogle extends PurchaseStore {

	private final String TAG = "PurchaseGoogle";
	/**
	 * Shared instance, created on the first call to getOrCreateInstance and returned by every
	 * later call.
	 */
	private static PurchaseGoogle instance = null;
	// request code for the purchase flow
	private final int PURCHASE_REQUEST_CODE = 101021;
	// SKU of the remove-ads purchase
 	private final String REMOVE_ADS_SKU = "trupuzzle.remove_ad";
	// The helper object
	private IabHelper mHelper;
	/**
	 * Price text per SKU, filled by the inventory listener; it stays null until the first
	 * successful query, and GetPrice returns "" while it is null.
	 */
	private Map<String, String> mPrices = null;
	
	/**
	 * Activity given to Initialize; it launches the purchase flow and supplies the package name
	 * for the price lookup.
	 */
	private Activity m_activity;


	@Override
	public void Initialize(Activity activity)
	{
		// Stored before getPublicKey runs, because that method checks it.
		m_activity = activity;
		
		// RSA public key here 
		String base64EncodedPublicKey = getPublicKey();
		
		// Initialize billing service
		mHelper = new IabHelper(activity, base64EncodedPublicKey);
		
		// Setup finishes asynchronously; the listener goes on to the inventory query only if setup
		// succeeded and the helper reports a connection, otherwise it just logs.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Log.d(TAG, "Problem setting up In-app Billing: " + result);
					return;
				}

				Log.d(TAG, "Purchase helper initialization is success: " + result);

				if (!mHelper.IsConnected())
				{
					Log.d(TAG, "Purchase helper not connected");
					return;
				}
				
				// Running the query right after setup loads prices and restores an owned
				// remove-ads purchase at startup.
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	/**
	 * Supplies the base64 key handed to the IabHelper constructor; a missing activity is only
	 * logged, and the key is still returned.
	 */
	private String getPublicKey()
	{
		if (m_activity == null)
		{
			Log.e(TAG, "PurchaseGoogle.getPublicKey: m_activity == null");
		}
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		return base64EncodedPublicKey;
	}
	/**
	 * Billing needs no pause or resume work here; these bodies only satisfy PurchaseStore.
	 */
	@Override
	public void Resume()
	{
	}

	@Override
	public void Pause()
	{
	}
	
	/**
	 * Disposes the helper only while it is connected, but drops the reference in every case, so
	 * Initialize must run again before any purchase or restore.
	 */
	public void Destroy()
	{
		if(mHelper!=null && mHelper.IsConnected())
			mHelper.dispose();
		mHelper = null;
	}

	@Override
	public void DoPurchase()
	{
		// The no-argument form only logs; callers must pass a SKU.
		Log.e(TAG, "DoPurchase() without params - sku!");
	}
	@Override
	public void DoPurchase(String sku)
	{
		// When the helper is not connected the request ends with a log, and the game engine gets
		// no failure callback from this path.
		if (!mHelper.IsConnected())
		{
			Log.e(TAG, "DoPurchase(sku): mHelper not connected!");
			return;
		}
		Log.e(TAG, "DoPurchase start launchPurchaseFlow");
		// The outcome comes back through onActivityResult, which hands it to the helper, and then
		// through mPurchaseFinishedListener.
		mHelper.launchPurchaseFlow(m_activity, sku, PURCHASE_REQUEST_CODE, mPurchaseFinishedListener);
	}
	
	@Override
	public void DoRestore(String sku)
	{
		 // Both restore forms ignore the SKU and rerun the full inventory query;
		 // mGotInventoryListener then reports only the remove-ads SKU.
		 if(mHelper.IsConnected()) {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		}
	}

	@Override
	public void DoRestore()
	{
		 if(mHelper.IsConnected()) {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		}
	}
	
	/**
	 * Runs the same inventory query as DoRestore; the prices cached afterwards come from the fixed
	 * list in mGotInventoryListener.
	 */
	public void QueryInventory(ArrayList<String> sku_list)
	{
		if (mHelper.IsConnected())
		{
			mHelper.queryInventoryAsync(mGotInventoryListener);
		}
	}

	/**
	 * Wraps a single SKU in a list for the list overload.
	 */
	public void QueryInventory(String sku)
	{
		ArrayList<String> sku_list = new ArrayList<String>();
		sku_list.add(sku);
		QueryInventory(sku_list);
	}
	/**
	 * Returns true only for a PURCHASE_REQUEST_CODE result that the helper accepted. For that
	 * code, a disconnected helper or a rejected result reports a failure to the engine. Any other
	 * request code returns false with no side effects, so the caller can route it elsewhere.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Pass on the activity result to the helper for handling

		boolean ok = false;
		if (requestCode == PURCHASE_REQUEST_CODE) // Purchase code
		{
			if (!mHelper.IsConnected()) {
				GameEngineInterface.PurchaseAnswerFailed();
			} else {
				if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
					GameEngineInterface.PurchaseAnswerFailed();
				} else {
					// 	IN-APP BILLING: handled this activity result - no need to allow other guys to do it
					ok = true;
				}
			}
		}
		return ok;
	}
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "onQueryInventoryFinished");
			// A failed query reports a purchase failure to the engine; a successful one only logs.
			if (result.isFailure()) {
				Log.d(TAG, "onQueryInventoryFinished isFailure");
				GameEngineInterface.PurchaseAnswerFailed();
			}
			else if (result.isSuccess())
			{
				Log.d(TAG, "onQueryInventoryFinished isSuccess");
			}
		}
	};
	// Listener that's called when we finish a purchase
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "onIabPurchaseFinished");
			// A failure returns after telling the engine, so no purchase status is written.
			if (result.isFailure()) {
				Log.d(TAG, "onIabPurchaseFinished. result.isFailure");
				GameEngineInterface.PurchaseAnswerFailed();
				return;
			}			
			
			Log.d(TAG, "onIabPurchaseFinished. result.isSucces");
			// Saving before notifying the engine means a later DoRestore for this SKU reads
			// SKU_PURCHASED from the file and answers without querying the store.
			PurchaseManager.getInstance().SetPurchaseStatus(purchase.getSku(), PurchaseManager.SKU_PURCHASED);

			GameEngineInterface.PurchaseAnswerSuccess(purchase.getSku());
		}
	};
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.i(TAG, "onConsumeFinished");
			result.isSuccess();
		}
	};
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.i(TAG, "onQueryInventoryFinished");
			if (result.isFailure()) {
				Log.i(TAG, "onQueryInventoryFinished, result: isFailure " );
				return;
			}
			
			// Price lookup errors are only printed; mPrices keeps its previous value, and the
			// ownership check below still runs.
			try {
				ArrayList<String> sku_list = new ArrayList<String>();
				// Only SKUs in this list get cached prices, so a new product must be added here
				// before GetPrice can return a price for it.
				sku_list.add("trupuzzle.coins1000");
				sku_list.add("trupuzzle.coins3000");
				sku_list.add("trupuzzle.coins6000");
				sku_list.add("trupuzzle.remove_ad");
				mPrices = mHelper.getPricesDev(sku_list, m_activity.getPackageName());
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Only the remove-ads SKU is checked for ownership; coin purchases in the inventory
			// are not reported here.
			Purchase premiumPurchase = inventory.getPurchase(REMOVE_ADS_SKU);
			boolean save_to_disk_status = (premiumPurchase != null);
			
			if (premiumPurchase != null) {
				Log.i(TAG, "restore: premiumPurchase.getSku: " + premiumPurchase.getSku());
				Log.i(TAG, "restore: premiumPurchase.getPurchaseState: " + premiumPurchase.getPurchaseState());
			}
			
			Log.i(TAG, "restore: mIsPremium purchased == " + save_to_disk_status );
			if (save_to_disk_status)
			{
				// Only notifies the engine; this path writes nothing to the purchase status file.
				GameEngineInterface.RestoreSuccess(REMOVE_ADS_SKU);
			}
			Log.d(TAG, "IabHelper.QueryInventoryFinishedListener mGotInventoryListener ");
		}
	};
	/**
	 * Always returns null for this store.
	 */
	public String GetSku() {
		Log.e(TAG, "GetSku for Google");
		return null;
	}
	@Override
	public String GetPrice(String sku) {
		// Returns "" before prices load, and the map's result for the SKU once they have loaded.
		if (mPrices == null)
			return "";
		else
			return mPrices.get(sku);
	}

	
	/**
	 * Hides PurchaseStore.getInstance, which returns null, so calls made through this class get
	 * the real singleton.
	 */
	public static PurchaseStore getInstance()
	{
		return getOrCreateInstance();
	}
	
	public static PurchaseGoogle getOrCreateInstance()
	{
		if (instance == null)
		{
			instance = new PurchaseGoogle();
		}
		return instance;
	}
	/**
	 * Private, so getOrCreateInstance is the only way to obtain an instance.
	 */
	private PurchaseGoogle()
	{
	}

}
