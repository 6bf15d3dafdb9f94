/*
 * Eager singleton that owns the active LeaderboardStore, always a Google one created in onCreate,
 * and forwards calls to it. Score, leaderboard and activity-result calls turn any exception into
 * false. Lifecycle calls do not catch, so onStart before onCreate throws on the null store.
 */
package org.raltalix.match3;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class LeaderboardManager {
	LeaderboardStore m_leaderboard;
	private static LeaderboardManager m_ldrboardMan = new LeaderboardManager();
	public void onCreate(Activity activity){
		try{
			// If the store's onCreate throws, the error is logged but the store stays assigned.
			m_leaderboard = new LeaderboardGoogle(activity);
			m_leaderboard.onCreate();
		} catch (Exception e) {
			Log.e("leaderboard", "onCreate failed", e);
		}
	}
	
	public void onStart() { 
		m_leaderboard.onStart(); 
	}
	
	public void onPause() {
		m_leaderboard.onPause();
	}
	public void onResume() {
		m_leaderboard.onResume();
	}
	
	public void onStop() { 
		m_leaderboard.onStop(); 
	}
 
	public static LeaderboardManager instance()
	{
		return m_ldrboardMan;
	}
	
	
	public boolean commitResult(int res)
	{
		boolean r = false;
		Log.i("leaderboard","commitResult("+res+")"); 
		try
		{
			// The catch is silent, so a thrown error and a refused submission both return false.
			r = m_leaderboard.commitResult(res);
		}catch (Exception e) {
			
		}
		return r;
	}
	
	public boolean showLeaderboard()
	{
		boolean r = false;
		Log.i("leaderboard","showLeaderboard"); 
		try
		{
			r = m_leaderboard.showLeaderboard();
		}catch (Exception e) {
			
		}
		return r; 
	}

	public boolean onActivityResult (int requestCode, int resultCode, Intent data)
	{
		boolean r = false;
		 
		try
		{
			r = m_leaderboard.onActivityResult(requestCode, resultCode, data);
		}catch (Exception e) {
			
		}
		return r; 
	}
}
