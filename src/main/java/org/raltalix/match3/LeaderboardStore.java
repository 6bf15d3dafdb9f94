/*
 * Contract for a leaderboard backend: activity lifecycle hooks, score submission, showing the
 * board and consuming activity results, with booleans reporting success.
 */
package org.raltalix.match3;

import android.content.Intent;

interface LeaderboardStore  {
	
	public void onCreate();
	public void onStart();
	public void onPause();
	public void onResume();
	public void onStop();
	public boolean commitResult(int res);
	public boolean showLeaderboard(); 
	public boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
