/*
 * Handles script leaderboard requests through Play Games. Submit posts the given score to the
 * named leaderboard, and show fetches the leaderboard intent and starts it. Both answer success as
 * soon as the call is issued, before the Play Games task finishes; any other action fails.
 */
package com.ralnoro.game.protocol;

import android.app.Activity;

import com.google.android.gms.games.PlayGames;
import com.ralnoro.bridging.AbstractProtocol;
import com.ralnoro.game.arfun.UnityPlayerActivity;
import com.ralnoro.util.Proxy;

public class LeaderboardImp extends AbstractProtocol {
    private final Activity activity;

    public LeaderboardImp() {
        activity = Proxy.getProxy(UnityPlayerActivity.getPlayerActivityName());
    }

    @Override
    protected String handle() {
        String leaderboardId = getDataJsonObject().optString("leaderboardId");
        switch (getDataJsonObject().optString("action")) {
            case "submit":
                // optLong reads a missing score as 0, and optString reads a missing leaderboardId
                // as an empty string.
                PlayGames.getLeaderboardsClient(activity).submitScore(leaderboardId, getDataJsonObject().optLong("score"));
                return SUCCESS_JSON;
            case "show":
                PlayGames.getLeaderboardsClient(activity).getLeaderboardIntent(leaderboardId)
                        .addOnSuccessListener(intent -> activity.startActivity(intent));
                return SUCCESS_JSON;
            default:
                return FAILED_JSON;
        }
    }

    @Override
    protected void handleAsynchronous() {
        sendCallback(getHandleResult());
    }

    @Override
    public String getProtocolName() {
        return "Leaderboard";
    }
}
