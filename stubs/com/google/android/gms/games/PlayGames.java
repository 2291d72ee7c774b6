// Stand-in for Play Games: no games service or sign-in is reached; see LeaderboardsClient.
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {
    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }
}
