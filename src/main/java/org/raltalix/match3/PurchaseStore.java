/*
 * Defines the billing backend contract that PurchaseManager drives: lifecycle calls, purchase and
 * restore requests, price lookup and forwarding of activity results.
 */
package org.raltalix.match3;

import android.app.Activity;
import android.content.Intent;

public abstract class PurchaseStore 
{
	final String TAG = "PurchaseStore";

	/**
	 * Returns null here; subclasses such as PurchaseGoogle hide it with their own static
	 * getInstance.
	 */
	public static PurchaseStore getInstance()
	{
		return null;
	}
	public abstract void Initialize(Activity activity);
	public abstract void Destroy();
	public abstract void Pause();
	public abstract void Resume(); 
	public abstract void DoPurchase(String sku);
	public abstract void DoPurchase();
	public abstract void DoRestore();
	public abstract void DoRestore(String sku);
	public abstract String GetSku();
	public abstract String GetPrice(String sku);
	/**
	 * By default declines every activity result, so the caller can pass it on.
	 */
	public boolean onActivityResult(int requestCode,int resultCode, Intent data){return false;}

	public boolean IsLocalRestored()
	{
		return false;
	}

	public void SetLocalRestore()
	{
		
	}

}
