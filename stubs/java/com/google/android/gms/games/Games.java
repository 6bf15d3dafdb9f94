/*
 * Stand-in for Google Play Games (not rebuilt): leaderboards keep the best score submitted to
 * each; the leaderboard screen's intent names the leaderboard and carries that score.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Games {
	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "games";

	public static final class Leaderboards {
		public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARD";
		private static final Map<String, Long> best = new HashMap<String, Long>();

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			if (!client.isConnected()) throw new IllegalStateException("not connected");
			Long old = best.get(leaderboardId);
			if (old == null || score > old) best.put(leaderboardId, score);
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			if (!client.isConnected()) throw new IllegalStateException("not connected");
			Long score = best.get(leaderboardId);
			return new Intent(ACTION_SHOW).putExtra("leaderboard_id", leaderboardId)
					.putExtra("score", score == null ? -1 : score);
		}
	}
}
