/*
 * Checks the Leaderboard bridge protocol. A submitted score is kept per leaderboard id and shown
 * by starting an activity whose intent carries that id and score. An unknown action answers -1.
 */
package com.ralnoro.game.protocol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralnoro.game.TestPlayer;
import com.ralnoro.game.arfun.UnityPlayerActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardImpTest {

    @Test
    public void submittedScoreShowsOnTheNamedLeaderboard() throws Exception {
        UnityPlayerActivity player = TestPlayer.start().get();
        assertEquals("{\"result\" : 0}",
                TestPlayer.call("Leaderboard", "{\"action\":\"submit\",\"leaderboardId\":\"weekly\",\"score\":42}"));
        TestPlayer.call("Leaderboard", "{\"action\":\"show\",\"leaderboardId\":\"weekly\"}");

        // The show action can be seen as the activity the player started next.
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals("weekly", intent.getStringExtra("leaderboardId"));
        assertEquals(42L, intent.getLongExtra("score", 0));
        assertEquals("{\"result\" : -1}", TestPlayer.call("Leaderboard", "{\"action\":\"reset\"}"));

        // Two calls queued before any callback runs must each answer their own callback, in
        // request order.
        TestPlayer.callTogether("Leaderboard", "{\"action\":\"submit\",\"leaderboardId\":\"weekly\",\"callback\":\"onSubmit\"}",
                "{\"action\":\"reset\",\"callback\":\"onReset\"}");
        assertEquals(Arrays.asList(TestPlayer.callbackScript("onSubmit", "{\"result\" : 0}"),
                TestPlayer.callbackScript("onReset", "{\"result\" : -1}")), TestPlayer.lastScripts(2));
    }
}
