/*
 * Chooses the billing backend and keeps a status per SKU in a JSON file in the app's files
 * directory. A singleton holds the chosen PurchaseStore and the host MainActivity, so Initialize
 * must run before the instance methods that use them. Static entry points let the game engine
 * start purchases, restores and price lookups. RestoreSKU posts a message to MainActivity.handler
 * instead of calling DoRestore itself. DoRestore answers from the stored status when it can and
 * queries the store only for an unverified SKU.
 */
package org.raltalix.match3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager {
	/**
	 * Store type codes passed to Initialize; only STORE_GOOGLE maps to a PurchaseStore, and the
	 * other codes yield null.
	 */
	public static final int STORE_GOOGLE = 1;
	public static final int STORE_AMAZON = 2;
	public static final int STORE_WILDTANGENT = 3;

	/**
	 * Status codes stored per SKU; GetPurchaseStatus also returns the first one when the file or
	 * the key can't be read.
	 */
	public static final int SKU_PURCHASE_NOT_VERRIFIED = 10000; //not purchased, go to verification
	public static final int SKU_NOT_PURCHASED = 10001;
	public static final int SKU_PURCHASED = 10002;

	private final static String TAG = "PurchaseManager";

	private static final String PURCHASE_STATUS_FILE_NAME = "PurchaseStatus.json";

	private PurchaseStore m_purchaser;
	static private PurchaseManager m_instance;
	private MainActivity m_activity;

	/**
	 * Instance shortcut that ignores the store chosen at Initialize and always returns the Google
	 * store.
	 */
	public PurchaseStore getPurchaser()
	{
		return getPurchaser(STORE_GOOGLE);
	}
	
	/**
	 * Static, so it works before any manager exists; an unknown type gives null, which Initialize
	 * logs.
	 */
	public static PurchaseStore getPurchaser(int purchaserType)
	{
		PurchaseStore purchaser = null;
		switch (purchaserType)
		{
		case STORE_GOOGLE:
			purchaser = PurchaseGoogle.getOrCreateInstance();
			break;

		default:
			purchaser = null;
			break;
		}
		return purchaser;
	}
	private PurchaseManager()
	{
		
	}
	public static PurchaseManager getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new PurchaseManager();
		}
		return m_instance;
	}
	/**
	 * Needs m_purchaser to be set by Initialize, and returns the store's answer on whether it
	 * consumed the result.
	 */
	public boolean onActivityResult(int requestCode,int resultCode, Intent data)
	{
		return m_purchaser.onActivityResult(requestCode, resultCode, data);
	}

	public void Initialize(int storeType, Activity activity)
	{
		// The cast requires the host to be a MainActivity; any other Activity throws
		// ClassCastException.
		m_activity = (MainActivity)activity;
		
		m_purchaser = getPurchaser(storeType);
		
		Log.i(TAG, "storeType == " + storeType + ", m_purchaser == " + m_purchaser);
		
		if (m_purchaser == null)
		{
			Log.e(TAG, "Can't initialize purchaser!");
		}
		else
		{
			m_purchaser.Initialize(activity);
		}
	}

	public void Initialize(Activity activity)
	{
		m_activity = (MainActivity)activity;
		int storeType = GetStoreType(activity);

		Initialize(storeType, activity);								
	}
	
	/**
	 * IsGoogle returns true, so this yields STORE_GOOGLE and IsAmazon is not reached.
	 */
	private int GetStoreType(Activity activity)
	{
		return (IsGoogle() ? PurchaseManager.STORE_GOOGLE :
			(IsAmazon() ? PurchaseManager.STORE_AMAZON : 0));
	}

	public void Pause()
	{
		if (m_purchaser != null)
		{
			m_purchaser.Pause();
		}
	}
	public void Resume()
	{
		if (m_purchaser != null)
		{
			m_purchaser.Resume();
		}
	}

	/**
	 * Requires Initialize to have found a store, because m_purchaser is used directly.
	 */
	public void Destroy()
	{
		m_purchaser.Destroy();
	}

	void DoPurchase(String sku)
	{
		if (m_purchaser != null)
		{
			m_purchaser.DoPurchase(sku);
		}
		else
		{
			Log.e(TAG, "m_purchaser IS null");
		}
	}
	
	/**
	 * Example: a stored SKU_PURCHASED gives RestoreSuccess at once. A missing file reads as
	 * SKU_PURCHASE_NOT_VERRIFIED and triggers a store inventory query. SKU_NOT_PURCHASED does
	 * nothing, so no callback reaches the engine.
	 */
	void DoRestore(String sku)
	{
		if (m_purchaser != null)
		{
			int pur_status = GetPurchaseStatus(sku);
			
			switch (pur_status)
			{
			case SKU_PURCHASE_NOT_VERRIFIED:
				m_purchaser.DoRestore(sku);
				break;
			case SKU_PURCHASED:
				GameEngineInterface.RestoreSuccess(sku);
				break;
			case SKU_NOT_PURCHASED:
			default:
				break;
			}
		}
	}
	
    boolean IsGoogle()
    {
    	return true;
    }
    
    boolean IsAmazon()
    {
    	Log.i(TAG, " is not amazon");
		return false;
    }
	
    /**
     * Always returns true; the real outcome reaches the engine later through GameEngineInterface
     * callbacks.
     */
    public static boolean PurchaseSKU(String sku)
    {
    	PurchaseManager.getInstance().DoPurchase(sku);
    	
    	Log.i(TAG, "SKU: " + sku);

		return true;
    }
    
    public static boolean RestoreSKU(String sku)
    {
    	// Passes the restore to MainActivity's handler with the SKU in the bundle under
    	// RESTORE_SKU_ID, so it runs on that handler's thread instead of the caller's.
    	Message msg = MainActivity.handler.obtainMessage();
		Bundle b = new Bundle();
		b.putString(MainActivity.RESTORE_SKU_ID, sku);
		msg.setData(b);
		msg.what = MainActivity.DO_RESTORE_PURCHASE;
		
		
		MainActivity.handler.sendMessage(msg);
		
		
    	Log.i(TAG, "SKU: " + sku);
    	Log.i(TAG, "RestoreSKU("+sku+")");
		
		return true;
    	
    }	
	
	/**
	 * Returns "" when no store is set, and otherwise whatever the store's GetPrice returns.
	 */
	public static String GetPrice(String sku)
	{
		String price = "";
		if (PurchaseManager.getInstance().m_purchaser == null)
		{
			Log.e(TAG, "PurchaserStore not initialized!");
		}
		else
		{
			price = PurchaseManager.getInstance().m_purchaser.GetPrice(sku);
		}
		return price;
	}
	
	/**
	 * Reads line by line and appends "\n" after each line, so any non-empty input comes back
	 * ending in a newline.
	 */
	private static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
		  sb.append(line).append("\n");
		}
		reader.close();
		return sb.toString();
		}

	/**
	 * Reads the whole file as text; a missing file throws FileNotFoundException, which
	 * GetPurchaseStatus catches.
	 */
	private static String getStringFromFile (String filePath) throws Exception {
	    File fl = new File(filePath);
	    FileInputStream fin = new FileInputStream(fl);
	    String ret = convertStreamToString(fin);
	    //Make sure you close all streams.
	    fin.close();        
	    return ret;
	}
	
	/**
	 * Replaces the file's contents with the given text; IO errors are only logged.
	 */
	public static void WriteString(String status, String path)
	{
		FileWriter file;
		try
		{
			file = new FileWriter(new File(path));
			file.write(status);
			file.close();
	  	}
	  	catch(IOException e)
	  	{
			Log.e(TAG,e.toString());
	  	}
	}

	public int GetPurchaseStatus(String sku_name)
	{
			return GetPurchaseStatus(m_activity, sku_name);
	}
	
	/**
	 * Example: with the file holding {"sku":10002}, asking for "sku" gives 10002. A missing file,
	 * unparsable JSON or an absent key all fall back to SKU_PURCHASE_NOT_VERRIFIED.
	 */
	public static int GetPurchaseStatus(Activity activity, String sku_name)
	{
		String jsonData = null;
		try
		{
			jsonData = getStringFromFile(activity.getFilesDir() + "/" + PURCHASE_STATUS_FILE_NAME);

			JSONObject jObj = new JSONObject(jsonData);
			return jObj.getInt(sku_name);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		catch(FileNotFoundException ee)
		{
			
		}
		catch(Exception eee)
		{
			Log.e(TAG, "Some exception. Maybe reason is: " );
			Log.e(TAG, "Purchase file is not exist" );
		}
		
		return SKU_PURCHASE_NOT_VERRIFIED;
	}
	
	public void SetPurchaseStatus(String sku_name, int status)
	{
		SetPurchaseStatus(m_activity, sku_name, status);
	}
	
	/**
	 * Builds an object holding only this one key and writes it over the file, so statuses saved
	 * earlier for other SKUs are not kept.
	 */
	public static void SetPurchaseStatus(Activity activity, String sku_name, int status)
	{
		JSONObject statusObj = new JSONObject();
		try
		{
			statusObj.put(sku_name, status);
			WriteString(statusObj.toString(), activity.getFilesDir() + "/" + PURCHASE_STATUS_FILE_NAME);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets the SKU to the unverified state, so the next DoRestore queries the store.
	 */
	public static void CreateEmptyPurchaseStatus(Activity activity, String sku_name)
	{
		SetPurchaseStatus(activity, sku_name, SKU_PURCHASE_NOT_VERRIFIED);
	}
}
