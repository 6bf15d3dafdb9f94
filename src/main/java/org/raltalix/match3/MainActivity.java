/*
 * Hosts the game by loading the native libraries, starting the native engine with the APK assets
 * and the private files directory, and showing it in a full-screen GL view that receives touches
 * through a listener. Lifecycle callbacks are forwarded to Chartboost, Unity Ads, the Facebook
 * helper, LeaderboardManager and the native side. Pause and resume either fully pause the native
 * engine or only deactivate it, depending on UseFastRestore. Other code reaches the UI through the
 * static handler, which turns integer message codes into screen, spinner, ad, share and restore
 * actions on the static mActivity. Activity results are offered in turn to purchases, leaderboards
 * and Facebook.
 */
package org.raltalix.match3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.io.File;

import org.raltalix.match3.util.Gamelog;

public class MainActivity extends Activity {

	private static final String TAG = "MainActivity";


	
	/**
	 * Codes sent as Message.what to handler; handleMessage tests them in an if-chain, so a new
	 * code must differ from every existing one or an earlier branch would take it.
	 */
	public static final int KEEP_SCREEN_ON_TRUE   = 100274;
	public static final int KEEP_SCREEN_ON_FALSE  = 100275;
	
	public static final int SHOW_RESTORE_SPINNER  = 100301;
	public static final int HIDE_RESTORE_SPINNER = 100302;
	
	
	public static final int VK_SHARE = 7102;
	/**
	 * Bundle key under which a VK_SHARE message carries the text to share.
	 */
	public static final String VK_MESSAGE_ID = "VK_MESSAGE_ID";
	public static final int FB_SHARE = 7104;
	/**
	 * Bundle key under which an FB_SHARE message carries the link name passed to fbShareLink.
	 */
	public static final String FB_MESSAGE_ID = "FB_MESSAGE_ID";
	public static final int DO_RESTORE_PURCHASE = 7115;
	/**
	 * Bundle key under which a DO_RESTORE_PURCHASE message carries the SKU handed to
	 * PurchaseManager.DoRestore.
	 */
	public static final String RESTORE_SKU_ID = "RESTORE_SKU_ID";
	
	
	public static final int SHOW_AD = 100401;
	
	
	/**
	 * Set at the start of onCreate; every handler branch dereferences it, so messages must only be
	 * sent after the activity has been created.
	 */
	private static MainActivity mActivity;

	private NewGLSurfaceView glView;
	private UiLifecycleHelper uiHelper;
	private InterstitialAd interstitial;
	private InterstitialAd mBanner;
	/**
	 * Read only through UseFastRestore, which also requires Honeycomb or later; when it is in
	 * effect the EGL context survives pauses and native code is deactivated rather than fully
	 * paused.
	 */
	boolean mFastRestore = true;
	
	/**
	 * Uses the no-argument Handler constructor, so it is bound to the looper of the thread that
	 * first initializes MainActivity, and handleMessage runs there.
	 */
	public static Handler handler = new Handler() {
		
		
		@Override
		public void handleMessage(Message msg)
		{
			// Codes not matched by any branch are silently ignored here.
			if (msg.what == KEEP_SCREEN_ON_TRUE)
			{
				mActivity.glView.setKeepScreenOn(true);
			}
			else if (msg.what == KEEP_SCREEN_ON_FALSE)
			{
				mActivity.glView.setKeepScreenOn(false);
			}
			
			
			else if (msg.what == SHOW_RESTORE_SPINNER)
			{
				GameEngineInterface.ShowDialogProgress(true);
			}
			else if (msg.what == HIDE_RESTORE_SPINNER)
			{
				GameEngineInterface.ShowDialogProgress(false);
			}
			else if (msg.what == SHOW_AD)
			{
				 // Prefers a loaded AdMob interstitial; otherwise shows the Chartboost "Level
				 // Complete" location, which onStart caches. On Amazon builds
				 // isGoogleAdInterstialLoaded is always false, so Chartboost is always used.
				 if (mActivity.isGoogleAdInterstialLoaded())
			     {
					 Log.i(TAG, "AD: Google ad show");
			    	 mActivity.displayInterstitial();
			     }
			     else
			     {
			    	 Log.i(TAG, "AD: CHARTBOOST show");
			         /* DISPLAY CHARTBOOST INTERSTIAL */
			         Chartboost.showInterstitial("Level Complete");
			    
			     }
			}
			
			
			else if (msg.what == VK_SHARE)
			{
				// Does the same as vkShareMessage, but takes the text from the message bundle.
				Intent i1 = new Intent(mActivity, SocialManagerActivity.class);
				String  message = msg.getData().getString(VK_MESSAGE_ID);
				i1.putExtra(SocialManagerActivity.MESSAGE_TO_SHARE, message);
				mActivity.startActivity(i1);
			}
			else if (msg.what == FB_SHARE)
			{
				String  message = msg.getData().getString(FB_MESSAGE_ID);
				mActivity.fbShareLink(message);
			}
			else if (msg.what == DO_RESTORE_PURCHASE)
			{
				PurchaseManager.getInstance().DoRestore(msg.getData().getString(RESTORE_SKU_ID));
			}
		
		    
		}
	};

	/**
	 * Maps down, move and up to event types 0, 1 and 2 and queues them on the GL view; the
	 * renderer drains them on the GL thread each frame. Any other action, such as cancel, is
	 * dropped. Locking glView matches onPause and onResume, so no event is queued while the view
	 * is pausing or resuming.
	 */
	View.OnTouchListener MyOnTouchListener = new View.OnTouchListener() {

		public synchronized boolean onTouch(View view, MotionEvent event) {

			synchronized (MainActivity.this.glView) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					MainActivity.this.glView.AddEvent(0, event.getX(),
							event.getY());
					break;
				case MotionEvent.ACTION_MOVE:
					MainActivity.this.glView.AddEvent(1, event.getX(),
							event.getY());
					break;
				case MotionEvent.ACTION_UP:
					MainActivity.this.glView.AddEvent(2, event.getX(),
							event.getY());
					break;
				}
			}
			// The listener consumes every event by returning true, so performClick is called here
			// to keep the view's click handling.
			view.performClick();

			return true;
		}

	};
	 /**
	  * Implemented in the native libraries loaded in onCreate; none of these may be called before
	  * System.loadLibrary has run.
	  */
	 native void androidMain(AssetManager am, String media_path);
		native void androidSetData(Context data);
		native void androidSetLocale(String locale);
		native void nativeOnPause();
		native void nativeResume();
		native void nativeAppActivate(boolean is_foreground);
	
	
	
	/**
	 * Only this pair is passed to Chartboost.startWithAppId in onCreate.
	 */
	private final String AppChartboostId_google = "YOUR_CHARTBOOST_APP_ID";
	private final String AppChartboostSignature_google = "YOUR_CHARTBOOST_APP_SIGNATURE";
	private final String AppChartboostId_amazon = "";
	private final String AppChartboostSignature_amazon = "";
	     
	private final String MY_AD_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
	private final String MY_AD_BANNER_UNIT_ID = "YOUR_ADMOB_BANNER_UNIT_ID";
	private final String UNITY_GAME_ID = "YOUR_UNITY_GAME_ID";

	/**
	 * Required by UnityAds.init; every callback is empty, so Unity Ads events have no effect on
	 * the game.
	 */
	private IUnityAdsListener unityAdListener = new IUnityAdsListener() {
		@Override
		public void onVideoStarted() {}

		@Override
		public void onVideoCompleted(String rewardItemKey, boolean skipped) {}

		@Override
		public void onShow() {}

		@Override
		public void onHide() {}

		@Override
		public void onFetchFailed() {}

		@Override
		public void onFetchCompleted() {}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, which is why this
		// precedes super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
        mActivity = this;
        // Every library is loaded before any native method below, including the one behind
        // SetLocale, is called; match3 is loaded last.
        System.loadLibrary("fmodex");
        System.loadLibrary("vorbis");
        System.loadLibrary("openal");
        System.loadLibrary("match3");
        
        
        SetLocale();
        
        LeaderboardManager.instance().onCreate(this);
        
        // Set your Chartboost app id and signature
		Chartboost.startWithAppId(this, AppChartboostId_google, AppChartboostSignature_google);

		
		// Set delegate to receive callbacks from the Chartboost API
		Chartboost.setDelegate(delegate);

		// Notify the beginning of a user session.
		Chartboost.onCreate(this);
		UnityAds.init(this, UNITY_GAME_ID, unityAdListener);
		
		interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId(MY_AD_UNIT_ID);
	    
	    // Amazon builds make no request here, in line with requestNewInterstitial returning null
	    // for that store.
	    if (!GameEngineInterface.nativeIsAmazonStore()) 
	    {
	    	interstitial.loadAd(requestNewInterstitial());
	    }
	    

	    // Reloads after each close so that a later SHOW_AD can find a loaded AdMob ad again.
	    interstitial.setAdListener(new AdListener() {
	      public void onAdClosed() {
	        interstitial.loadAd(requestNewInterstitial());
	      }
	    });
	    
	    
	    
	    uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);

        
        // Both managers receive this activity before androidMain starts the native engine.
        GameEngineInterface.Initialize(this);
        PurchaseManager.getInstance().Initialize(this);

        
        AssetManager assetM = this.getAssets();
        File f = this.getApplicationContext().getFilesDir();
        // The native engine gets the APK assets and the app's private files directory path as its
        // media path.
        androidMain(assetM, f.toString());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        this.glView = new NewGLSurfaceView(this);

        DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Height is passed first and width second; NewGLSurfaceView.SetDisplay swaps them back
        // into SetDev(width, height).
        this.glView.SetDisplay(metrics.heightPixels, metrics.widthPixels);
        glView.setOnTouchListener(MyOnTouchListener);
        
        setContentView(this.glView);
        
        // With fast restore the GL context is kept across pauses, so onResume only reactivates
        // native code instead of rebuilding state.
        if (UseFastRestore())
        {
        	this.glView.setPreserveEGLContextOnPause(true);
        }
        
        
	}
	

	@Override
	public void onPause() {
		
		super.onPause();
		Log.i(TAG, "onStop");
		Gamelog.debug("onPause 1");
		Chartboost.onPause(this);
		Gamelog.debug("onPause 2");
		uiHelper.onPause();
		Gamelog.debug("onPause 3");

	      // Holding the glView lock keeps the touch listener from queuing events while the view
	      // pauses. The else branch only marks the native app as backgrounded, matching
	      // nativeAppActivate(true) in onResume.
	      synchronized (this.glView) {
	          this.glView.onPause();
	          Gamelog.debug("onPause 4");
	          if (!UseFastRestore()) {
	              MainActivity.this.nativeOnPause();
	          } else {
	        	  Gamelog.debug("onPause 5");
	              MainActivity.this.nativeAppActivate(false);
	              Gamelog.debug("onPause 6");
	          }
	      }
	      Gamelog.debug("onPause 7. OUT");
	}

	 @Override
	    protected void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        uiHelper.onSaveInstanceState(outState);
	    }
	
	@Override
	public void onResume() {
		 super.onResume();
	     Gamelog.debug("onResume 1");
	 	 Chartboost.onResume(this);
		 UnityAds.changeActivity(this);
	     uiHelper.onResume();
	     
	     LeaderboardManager.instance().onResume();

	      // Mirrors onPause: a full nativeResume without fast restore, and otherwise only
	      // reactivation of the still-live native state.
	      synchronized (this.glView) {
	          this.glView.onResume();
	          if (!UseFastRestore()) {
	              MainActivity.this.nativeResume();
	          } else {
	              MainActivity.this.nativeAppActivate(true);
	          }
	      }
	      
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		LeaderboardManager.instance().onStart();

		Gamelog.debug("onStart 1");
		Chartboost.onStart(this);
		
	    // Cache the videos
	    Chartboost.cacheInterstitial("Level Complete");
	    Chartboost.cacheRewardedVideo("Level Complete");
	    // GameEngineInterface._cbShowAdAtStartup shows "Startup" only once it is cached.
	    Chartboost.cacheInterstitial("Startup");
	    Chartboost.cacheMoreApps("Home Screen");
	}
       

	@Override
	protected void onStop() {
		super.onStop();
		
		Gamelog.debug("onStop 1");
		LeaderboardManager.instance().onStop();
		Gamelog.debug("onStop 2");
		Chartboost.onStop(this);
		Gamelog.debug("onStop 3");
		FlurryInterface.stopSession();
		Gamelog.debug("onStop 4. OUT");
		Log.i(TAG, "onStop");
	}

	public void onDestroy() {
		
		super.onDestroy();
		Chartboost.onDestroy(this);
		uiHelper.onDestroy();
		PurchaseManager.getInstance().Destroy();
	
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // PurchaseManager, then LeaderboardManager get first claim on the result; Facebook sees
        // it only when both return false.
        if (!PurchaseManager.getInstance().onActivityResult(requestCode, resultCode, data)
        		&& !LeaderboardManager.instance().onActivityResult(requestCode, resultCode, data)) {
        	   uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
        	            @Override
        	            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
        	                Log.e("Activity", String.format("Error: %s", error.toString()));
        	            }

        	            @Override
        	            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
        	                Log.i("Activity", "Success!");
        	            }
        	        });
        }
     
    }
	
	   private void SetLocale() {
	        String lang = "en";
	        // The language name is requested in English so that the comparisons below do not
	        // depend on the device's own language; for example, a German device reports "German"
	        // and gets en.
	        String display_lang = java.util.Locale.getDefault().getDisplayLanguage(java.util.Locale.ENGLISH);
	        // Only the exact English names "Russian" and "Ukrainian" select ru; every other language
	        // falls back to en.
	        if( display_lang.compareTo("Russian") == 0 ) {
	            lang = "ru";
	        } else if( display_lang.compareTo("Ukrainian") == 0 ) {
	            lang = "ru";
	        }
	        GameEngineInterface.nativeSetLocale(lang);
	    }
	   
	   
	   
	   /**
	    * Returns null on Amazon builds; otherwise it builds a request that includes a test-device
	    * entry.
	    */
	   private AdRequest requestNewInterstitial()
	   {
		   if (GameEngineInterface.nativeIsAmazonStore()) 
		   {
			   return null;
		   }
		   else 
		   {
		    	return new AdRequest.Builder().
		    			addTestDevice("YOUR_TEST_DEVICE_ID"). 
		    			build();
		   }
		   
	   }
	   
	  /**
	   * SHOW_AD uses this to choose between AdMob and Chartboost; on Amazon builds it returns
	   * false without touching the interstitial.
	   */
	  public boolean isGoogleAdInterstialLoaded() 
	   {
		  if (GameEngineInterface.nativeIsAmazonStore()) 
		   {
			   return false;
		   }
		  else
		  {
		    	return interstitial.isLoaded();
		  }
	   }
	   
	   /**
	    * Does nothing when no ad is loaded.
	    */
	   public void displayInterstitial() {
		    if (interstitial.isLoaded()) 
		    {
		      interstitial.show();
		    }
	}
	   
	   
		 /**
		  * Most callbacks only log and defer to the default behaviour; didCompleteRewardedVideo
		  * passes the reward amount to the native engine.
		  */
		 private ChartboostDelegate delegate = new ChartboostDelegate()
		 {
		       @Override
		       public boolean shouldDisplayInterstitial(String location) {
		    	   Log.i(TAG, "shouldDisplayInterstitial: "+location);
		           return super.shouldDisplayInterstitial(location);
		       }

		       @Override
		       public boolean shouldRequestInterstitial(String location) {
		    	   Log.i(TAG, "shouldRequestInterstitial: "+location);
		           return super.shouldRequestInterstitial(location);
		       }
		       
		       @Override
		       public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
		           super.didFailToLoadInterstitial(location, error);

		           Log.i(TAG, "didFailToLoadInterstitial, error: "+error);
		       }
		       
		       
		       @Override
		       public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {
		           super.didFailToLoadInPlay(location, error);

		           Log.i(TAG, "didFailToLoadInPlay error= "+error);
		       }
		       

		       @Override
		       public void didCompleteRewardedVideo(String location, int reward) {
		    	   GameEngineInterface.nativeOnCompleteRewardedVideo(reward);
		       }

		   };
		   
		   public void shareLink(int score)
		   {
			   Log.i(TAG, "Share facebook link, score == " + score);
			
			   // Check if the Facebook app is installed and we can present the share dialog
	        if (FacebookDialog.canPresentShareDialog(getApplicationContext(), 
	                FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
	          
	        	FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
	        			.setLink("http://play.google.com/store/apps/details?id=org.raltalix.match3")
	        			.setName("I scored " + score + " points at 'match3!'")
	        			.build();
				uiHelper.trackPendingDialogCall(shareDialog.present());
	        } else {
	            
	        	String LinkString = "http://play.google.com/store/apps/details?id=org.raltalix.match3";
	        	
	        	String appurl = "https://www.facebook.com/sharer/sharer.php?u=" + LinkString;
	        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appurl));
	    		startActivity(intent);
	        	

				
	        }
	        
		   }
		   
		   @Override
		   public void onBackPressed() {

				// Chartboost gets the back press first, for example to close an ad it is showing;
				// the exit dialog appears only when it returns false.
				if(Chartboost.onBackPressed())
				{
				}
				else
				{
		  // Exit
		
		  PackageManager pm = getPackageManager();
		  ApplicationInfo ai = null;
		  try {
		   ai = pm.getApplicationInfo(MainActivity.this.getPackageName(), 0);
		  } catch (final PackageManager.NameNotFoundException e) {
		   ai = null;
		   e.printStackTrace();
		  }
		  // Uses the app's label as the dialog title, or "Finishing..." when the package lookup
		  // failed.
		  final String appName = (String) ((ai != null) ? pm.getApplicationLabel(ai) : "Finishing...");
		  String msg = "Would you like to exit the game?"; 

		  AlertDialog.Builder ExitDialog = new AlertDialog.Builder(MainActivity.this);
		  ExitDialog.setTitle(appName);
		  ExitDialog.setMessage(msg);
		  ExitDialog.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which)
		   {
			   
			   // The native engine is notified before System.exit ends the process directly, so
			   // onPause, onStop and onDestroy do not run on this path.
			   GameEngineInterface.nativeBackPressed();
			   
			   System.exit(0);
			   
		        return;
		   }
		  });
		  ExitDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
		        return;
		   }
		  });
		  ExitDialog.setCancelable(true);
		  ExitDialog.show();
		 }
		  
		   }
		   
		   
		   /**
		    * Called from the FB_SHARE branch of handler. It always presents the Facebook share
		    * dialog, with the given message as the link name, and tracks it like shareLink does.
		    */
		   public void fbShareLink(String message)
		   {
			   Log.i("social", "Share facebook link, message == " + message);
			
			   
	        FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
	                .setLink("http://play.google.com/store/apps/details?id=org.raltalix.match3")
	                 .setName(message)
	                .build();
	        
	        uiHelper.trackPendingDialogCall(shareDialog.present());
	                
		   }
		   
		   
		   /**
		    * Starts SocialManagerActivity with the message under its MESSAGE_TO_SHARE extra.
		    */
		   public void vkShareMessage(String message)
		   {
			   Log.i("social", "Share vk link, message == " + message);
			
			  Intent i1 = new Intent(this, SocialManagerActivity.class);
			  i1.putExtra(SocialManagerActivity.MESSAGE_TO_SHARE, message);
			  startActivity(i1);  
		 	   
		   }
		   
		/**
		 * True only on API 11 or later, where setPreserveEGLContextOnPause exists, and only while
		 * mFastRestore is set.
		 */
		private boolean UseFastRestore() {
	        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mFastRestore;
	    }
	
}
