/*
 * Static bridge between the native game engine and the Android side. The engine calls these static
 * methods to show dialogs and ads, share, open pages and reach the leaderboard. The declared
 * native methods carry purchase, restore and reward results back into the engine. Screen changes
 * are either posted to MainActivity.handler as message codes or made on the activity directly.
 * Every method that uses mActivity relies on Initialize having stored it; until then the field is
 * null.
 */
package org.raltalix.match3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fensatia.sdk.FensaTiaFullscreenAd;
import com.chartboost.sdk.Chartboost;
import com.unity3d.ads.android.UnityAds;

public class GameEngineInterface{
	public static final String TAG = "GameEngineInterface";
	private static ProgressDialog mDialogLoading; 
	private static MainActivity mActivity;	
	/**
	 * Created eagerly and reached only through getInstance, for the Unity Ads call.
	 */
	private static GameEngineInterface	m_instance		= new GameEngineInterface();
		
	public static native void nativeOnCompleteRewardedVideo(int gold);
	public static native void nativeOnAppShared();
	public static native boolean nativeIsGoogleStore();
	public static native boolean nativeIsAmazonStore();
	public static native void	nativeRestoreSuccess(String sku);
	public static native void nativeSetLocale(String locale); 
	public static native void nativeBackPressed();
	/**
	 * Builds the dialog on the calling thread, so it has to run on the UI thread;
	 * SetShowDialogProgress is the variant that posts a message instead.
	 */
	public static void ShowDialogProgress(boolean show)
	{
		if (show)
		{
			// Each show replaces the earlier dialog with a new one.
			if (mDialogLoading != null) mDialogLoading.dismiss();
			mDialogLoading = new ProgressDialog(mActivity);
			mDialogLoading.setCancelable(false);
			mDialogLoading.setTitle("Please wait");
			mDialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialogLoading.show();
		}
		else
		{
			// Hiding when nothing was shown does nothing; a dismissed dialog stays referenced and
			// is dismissed again by the next show.
			if (mDialogLoading != null)
			{
				mDialogLoading.dismiss();
			}
		}
	}
	
	/**
	 * Shows or hides the progress dialog by posting a message to the main thread handler.
	 */
	public static void SetShowDialogProgress(boolean show)
	{
		if (show)	
			MainActivity.handler.sendEmptyMessage(MainActivity.SHOW_RESTORE_SPINNER);		
		else		
			MainActivity.handler.sendEmptyMessage(MainActivity.HIDE_RESTORE_SPINNER);	 
	}
	
	public static void SetKeepScreenOn(boolean value)
	{
		if (value)
		{
			// Both messages are handled on the handler's thread.
			MainActivity.handler.sendEmptyMessage(MainActivity.KEEP_SCREEN_ON_TRUE); 
		}
		else
		{
			MainActivity.handler.sendEmptyMessage(MainActivity.KEEP_SCREEN_ON_FALSE);
		}
	}
	

	public static void PurchaseAnswerSuccess(String sku) {
		Log.i(TAG,"PurchaseAnswerSuccess: " + sku);
		nativePurchaseSuccess(sku);
	}
	private static native void nativePurchaseSuccess(String sku);
	private static native void nativePurchaseFailed();
	
	public static void PurchaseAnswerFailed() {
		Log.i(TAG,"nativePurchaseFailed");
		nativePurchaseFailed();
	}
	
	public static void Initialize(MainActivity activity) {
		mActivity = activity; 
	}
	
	public static Activity GetActivity() 
	{
		return mActivity;
	}
	
	public static void _cbShowInterstitial(){
		MainActivity.handler.sendEmptyMessage(MainActivity.SHOW_AD);
	}

	public static void _cbShowRewardedVideo(){
		// Uses the same "Level Complete" location that CanShowVideoAd checks, so the check and the
		// show refer to one cached video.
		Chartboost.showRewardedVideo ("Level Complete");
	}
	
	public static void _cbShowAdAtStartup(){
		if (Chartboost.hasInterstitial("Startup")){
			Chartboost.showInterstitial("Startup");
		}
	}
	
	public static boolean CanShowVideoAd(){
		return Chartboost.hasRewardedVideo ("Level Complete");
	}
	
	public static boolean CanShowInterstitialAd()
	{
		// True if either the activity's Google interstitial is loaded or Chartboost has one cached
		// for "Level Complete"; the result does not say which network would show.
		return mActivity.isGoogleAdInterstialLoaded() || Chartboost.hasInterstitial ("Level Complete");
	}
	
	public static void ShowFensatia(){
		FensaTiaFullscreenAd.showFullscreenAd(mActivity);
	}
	
	public static void _cbShowMoreGames(){
		Chartboost.showMoreApps("Home Screen"); 
	}
	
	
	public static void s_showUnityAds()
	{

		getInstance().showUnityAds (); 
	}

	/**
	 * @return the m_instance
	 */
	private static GameEngineInterface getInstance() {
		return m_instance;
	}

	public  void showUnityAds () {
		if(UnityAds.canShow()){
			UnityAds.show();
		}
	}     
	
	public static void fbShare(int level)
	{
		mActivity.shareLink(level);
	}
	
	public static Intent getOpenFacebookIntent(String facebookUrl) {
	    
		Intent intent = null;   

		try {

			// getPackageInfo throws when the Facebook app is absent, and the catch returns null;
			// when the app is installed, the intent is a plain ACTION_VIEW on the URL, not one
			// bound to that app.
			mActivity.getPackageManager().getPackageInfo("com.facebook.katana", 0);  
			intent =  new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
		} catch (Exception e) { 
			return intent;
		}

		return intent;
	}  
 
	
	/**
	 * Returns true only when an intent was built and started; with the app absent it opens nothing
	 * and returns false.
	 */
	public static boolean OpenFacebookPage(String pageUrl)
	{
		Intent browserIntent;
		boolean r = false; 
		browserIntent = getOpenFacebookIntent(pageUrl);
		if (browserIntent == null) 
		{
			r = false;
		}
		else 
		{
			mActivity.startActivity(browserIntent); 
			r = true;
		}
		
		return r;
	}
	
	public static void OpenWebPage(String pageUrl)
	{
		Intent browserIntent;
 
		browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse (pageUrl));

		// If no activity can view the URI, startActivity's ActivityNotFoundException reaches the
		// caller.
		mActivity.startActivity(browserIntent);
	}
	
	public static boolean CommitResultLeaderboard(int res) 
	{
		// LeaderboardManager turns any exception from the store into false.
		return LeaderboardManager.instance().commitResult(res); 
	}
  
	public static boolean ShowLeaderboard() 
	{
		return LeaderboardManager.instance().showLeaderboard(); 
	}
	
	public static void RestoreSuccess(String sku) {
		Log.i(TAG,"nativeRestoreSuccess");
		nativeRestoreSuccess(sku);
	}
	
	
	
}
