// Stand-in for Google Play Games (a sign-in service, not served by any registry): a submitted score
// is kept as the best per leaderboard and logged under the tag "Games"; the leaderboard screen is an
// intent that names the leaderboard.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Games {
    public static final class Leaderboards {
        public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
        private static final Map<String, Long> best = new HashMap<>();

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent(ACTION_SHOW_LEADERBOARD).putExtra("leaderboardId", leaderboardId);
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            best.merge(leaderboardId, score, Math::max);
            Log.i("Games", "submitScore " + leaderboardId + " " + score + ", best " + best.get(leaderboardId));
        }
    }
}
