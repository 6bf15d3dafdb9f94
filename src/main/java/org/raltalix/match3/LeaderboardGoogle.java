/*
 * Maps each LeaderboardStore call onto the GooglePlayServices singleton and hands it the activity
 * only in onCreate; onPause and onResume do nothing.
 */
package org.raltalix.match3;

import android.app.Activity;
import android.content.Intent;

class LeaderboardGoogle implements LeaderboardStore { 

	private Activity mActivity; 
	public LeaderboardGoogle(Activity activity)
	{
		mActivity = activity;
	} 
	
	@Override
	public void onCreate()
	{
		// Has to come before the other calls, since it builds the API client they all use.
		GooglePlayServices.getInstance().onCreate (mActivity);	
	}
 
	@Override
	public void onStart()
	{ 
		GooglePlayServices.getInstance().onStart (); 
	}
	
	@Override
	public void onPause()
	{
		 
	}
	
	@Override
	public void onResume() {
		
	}
	
	@Override
	public void onStop()
	{
		GooglePlayServices.getInstance().onStop (); 
	}
	
	@Override
	public boolean commitResult(int res)
	{
		return GooglePlayServices.getInstance().commitResult(res); 
	}
	
	@Override
	public boolean showLeaderboard()
	{
		return GooglePlayServices.getInstance().showLeaderboard(); 
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return GooglePlayServices.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
