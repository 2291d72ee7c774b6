/*
 * Robolectric tests drive the player activity started before each test through TestPlayer.call,
 * which sends a protocol name with JSON arguments and returns the answer string, then check the
 * answer and its effect on the activity: started intents, views and evaluated scripts.
 */
package com.ralnoro.game.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralnoro.game.TestPlayer;
import com.ralnoro.game.arfun.UnityPlayerActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolsTest {
    private UnityPlayerActivity player;

    @Before
    public void startPlayer() {
        player = TestPlayer.start().get();
    }

    @Test
    public void initTellsWhetherTheGameCanRun() throws Exception {
        // Each pair is a target version and the result Init must give: 2 gives -1, 3 gives 0 and 4
        // gives 1.
        int[][] targetAndResult = {{3, 0}, {2, -1}, {4, 1}};
        for (int[] pair : targetAndResult) {
            JSONObject answer = new JSONObject(TestPlayer.call("Init", "{\"targetVersion\": " + pair[0] + "}"));
            assertEquals(pair[1], answer.getInt("result"));
            // Language and debug stay the same whatever the target.
            assertEquals("en-US", answer.getString("language"));
            assertFalse(answer.getBoolean("debug"));
        }
    }

    @Test
    public void eachCallbackGetsTheAnswerToItsOwnRequest() throws Exception {
        // Plain calls first record each request's answer, used below as the payload its callback
        // must receive.
        String first = TestPlayer.call("Init", "{\"targetVersion\": 3}");
        String second = TestPlayer.call("Init", "{\"targetVersion\": 4}");
        TestPlayer.callTogether("Init", "{\"targetVersion\": 3, \"callback\": \"onFirst\"}",
                "{\"targetVersion\": 4, \"callback\": \"onSecond\"}");
        // onFirst must get the answer for target 3 and onSecond the one for 4, in request order,
        // with no swap between them.
        assertEquals(Arrays.asList(TestPlayer.callbackScript("onFirst", first), TestPlayer.callbackScript("onSecond", second)),
                TestPlayer.lastScripts(2));
    }

    @Test
    public void marketOpensTheStorePageOfTheNamedPackageOrOfThisApp() {
        assertEquals("{\"result\" : 0}", TestPlayer.call("Market", "{\"packageName\":\"com.example.other\"}"));
        // getNextStartedActivity takes the intent off Robolectric's queue, so the check below sees
        // only the intent from the second Market call.
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.other", intent.getDataString());

        // Without packageName the page is this app's own.
        TestPlayer.call("Market", "{}");
        assertEquals("market://details?id=com.ralnoro.game.littledoctor",
                shadowOf(player).getNextStartedActivity().getDataString());
    }

    @Test
    public void firstSceneRemovesTheLaunchImage() {
        FrameLayout frame = player.getFrameLayout();
        assertTrue(frame.getChildAt(0) instanceof ImageView);

        assertEquals("{\"result\" : 0}", TestPlayer.call("ApplicationSceneFirst", "{}"));
        assertEquals(0, frame.getChildCount());
        // A second call still answers 0 and leaves the frame empty.
        assertEquals("{\"result\" : 0}", TestPlayer.call("ApplicationSceneFirst", "{}"));
        assertEquals(0, frame.getChildCount());
    }
}
