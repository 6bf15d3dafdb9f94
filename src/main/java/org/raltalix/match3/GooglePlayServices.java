/*
 * Singleton, created lazily, that manages one GoogleApiClient with Plus and Games access for a
 * leaderboard. onCreate builds the client, onStart connects it and onStop disconnects it. A
 * failure with a fixable cause launches a resolution flow, whose result returns through
 * onActivityResult; that method either reconnects or clears mTryConnect so onStart stops trying.
 * mResolvingError keeps a second resolution from starting while one is open. showLeaderboard sets
 * mTryConnect again and asks for a connection.
 */
package org.raltalix.match3;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

import org.raltalix.match3.util.Gamelog;

public class GooglePlayServices 
	implements	GoogleApiClient.OnConnectionFailedListener,
				GoogleApiClient.ConnectionCallbacks{
	/**
	 * Request codes for the error dialog, the resolution flow and the leaderboard screen;
	 * onActivityResult acts only on the resolution code.
	 */
	final int GOOGLE_RESULT_ERROR = 145270;
	final int CONNECTION_RESOLUTION_REQUIRED = 145280;
	final int REQUEST_LEADERBOARD = 145290;
    /* Client used to interact with Google APIs. */
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * True from the launch of a resolution flow until its result arrives in onActivityResult.
     */
    private boolean mResolvingError = false;
    /**
     * Gates automatic connects from onStart and after a resolution; cleared when a resolution is
     * not completed.
     */
    boolean mTryConnect = true;
    private final String TAG = "GooglePlayServices";
    Activity mActivity = null; 
    private static GooglePlayServices mServices = null;
    private GooglePlayServices()
    {
		mGoogleApiClient = null;
		mServices = null;
		mTryConnect = true;
    }
    
    /**
     * Has to run before the other calls: until then the client is null, and connect, disconnect
     * and isConnected log the resulting exception instead of throwing.
     */
    public void onCreate(Activity activity)
    {
    	mActivity = activity;
    	 
    	// Create the Google API Client with access to Plus and Games.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
    }
    
    public void onStart() {
    	try {
            if (mTryConnect)
            {
            	// Skipping while a resolution is open or a connect is under way keeps repeated
            	// onStart calls from stacking connects.
            	if (!mResolvingError && mGoogleApiClient != null &&
	            		!mGoogleApiClient.isConnecting() && 
	            		!isConnected()) {
	                connect();
	            }
            }
    	}catch (NullPointerException e){
    		Log.e(TAG, "GooglePlayServices1010: mGoogleApiClient is null!");
		}catch (Exception e){
			Gamelog.debug("GooglePlayServices.onStart() error! Details:\n " + e.getMessage()) ;
		} 
    }

    public  void onStop() {
        if (isConnected()) {
        	disconnect();
        }
    }
    
    public static GooglePlayServices getInstance()
    {
    	if (mServices == null)
    	{
    		mServices = new GooglePlayServices();
    	}
    	return mServices;
    }
    
    
    /**
     * Returns true only for the resolution code, meaning this call handled the result. Example:
     * 145280 with RESULT_OK clears mResolvingError and reconnects, 145280 with RESULT_CANCELED
     * sets mTryConnect to false, and REQUEST_LEADERBOARD returns false.
     */
    public boolean onActivityResult (int requestCode, int resultCode, Intent data) 
    {
    	boolean rv = true;
    	Log.i(TAG,"onActivityResult. requestCode == " + requestCode + ", resultCode == " + resultCode);
    			
    	if (requestCode == CONNECTION_RESOLUTION_REQUIRED) {
            mResolvingError = false;
            if (resultCode == Activity.RESULT_OK) {
                // The error resolution was successful, so try connecting again.
                if (mTryConnect && !mGoogleApiClient.isConnecting() &&
                		!isConnected()) 
                {
                    connect();
                }
            }
            else { 
            	// If the error resolution was not successful we should not resolve further.
            	mTryConnect = false; 
            }
        } else
        	rv = false;
    	
    	return rv;
    }
    
    public void connect()
    {
		try
		{  
			// GoogleApiClient.connect is asynchronous; the outcome arrives later in onConnected or
			// onConnectionFailed.
			mGoogleApiClient.connect();
		} 
		catch (Exception e)
		{
			Gamelog.debug("GooglePlayServices.connect() error! Details:\n " + e.getMessage()) ;
		} 
    }

    public void disconnect()
    {
		try {
			mGoogleApiClient.disconnect(); 
		} catch (Exception e) {
			Gamelog.debug("GooglePlayServices.disconnect() error! Details:\n " + e.getMessage()) ;
		}
    }
    
    public boolean isConnected()
    {
    	boolean r = false;
    	try 
    	{
    		r = mGoogleApiClient.isConnected() ; 
		} catch (Exception e)
		{
			Gamelog.debug("GooglePlayServices.disconnect() error! Details:\n " + e.getMessage()) ;
		} 
    	return r;
    }

	@Override
	public void onConnected(Bundle arg0) {
		Gamelog.debug("onConnected");
		Log.i(TAG, "onConnected");
	}

	@Override
	public void onConnectionSuspended(int arg0) { 
		Log.i(TAG, "onConnectionSuspended: "+arg0);
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Gamelog.debug("onConnectionFailed: "+result);
		Log.i(TAG, "onConnectionFailed: "+result);
		if (!mResolvingError) 
        {
            if (result.hasResolution()) {
                try {
                    result.startResolutionForResult(
                    		mActivity, CONNECTION_RESOLUTION_REQUIRED);
                    // Set only after the launch succeeds, so after a SendIntentException a later
                    // failure may try to resolve again.
                    mResolvingError = true;
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent.
                	Log.i(TAG, "onConnectionFailed: SendIntentException");
                }
            } else {
            	// With no resolution available, Play Services' own error dialog is shown and
            	// mResolvingError stays false.
            	GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),mActivity, GOOGLE_RESULT_ERROR).show();
            }
        }
			
	}
	
	/**
	 * Submits only over an existing connection; true means the score was handed to the client, not
	 * that the server accepted it.
	 */
	public boolean commitResult(int res)
	{
		boolean r = false ;
		if (this.isConnected()) 
		{   
			if (!this.isConnected()) 
			{
				mTryConnect = true;
				connect();
			}
			if (this.isConnected()) 
			{
			    Games.Leaderboards.submitScore(mGoogleApiClient, 
			    		mActivity.getResources().getString(R.string.leaderboard_id), res);
				r = true; 
			} 
		}
		return r;
	}
	
	public boolean showLeaderboard()
	{
		boolean r = true; 
		// Because connect is asynchronous, the second check right after it is normally still
		// false, so the first call made while disconnected returns false and a later call shows
		// the board.
		if (!this.isConnected())
		{
			mTryConnect = true;
			connect();
    	}
		if (!this.isConnected())
    	{
			r = false;
    	}
		else 
		{
		    mActivity.startActivityForResult(
		            Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
		            mActivity.getResources().getString(R.string.leaderboard_id)),
		            REQUEST_LEADERBOARD);
		}
		return r;
	}
}
