/*
 * Launches the game's activity under Robolectric and drives the GameLeaderboards object it
 * registers. Submitted scores are read from messages logged under the tag Games, and the
 * leaderboard screen from the next activity started for result. The tests fix four behaviours:
 * scores sent while signed in; a signed-out best score kept across a destroyed activity; a show
 * request that survives a stop and restart; and a show request dropped after a failed sign-in.
 */
package com.drasavia.games.leaderboards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zentafen.three.bubbleshooterclassic.free.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameLeaderboardsTest {
    static final String BOARD = "placeholder_leaderboard_high_levels";

    ActivityController<MainActivity> controller;

    /** Launches the game as Android does; Unity then finds the leaderboards object. */
    GameLeaderboards launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the tasks posted to the main looper during start-up before the static object is
        // read.
        ShadowLooper.idleMainLooper();
        return (GameLeaderboards) GameLeaderboards.getLeaderboardsObj();
    }

    static List<String> submitted() {
        List<String> scores = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Games")) {
            // Keeps the text before the first comma, so a message "a, b" yields "a". A message
            // without a comma makes indexOf return -1, and substring then throws.
            scores.add(item.msg.substring(0, item.msg.indexOf(',')));
        }
        return scores;
    }

    void assertLeaderboardScreenStarted() {
        // Takes and removes the oldest activity started for result. Each call checks one start,
        // and a call returns null once none is left.
        ShadowActivity.IntentForResult screen = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(BOARD, screen.intent.getStringExtra("leaderboardId"));
        assertEquals(5001, screen.requestCode);
    }

    @Test
    public void signedInScoresAreSubmittedUntilTheGameStops() {
        GameLeaderboards leaderboards = launch();
        leaderboards.onShowLeaderboardsRequested();
        ShadowLooper.idleMainLooper();
        assertLeaderboardScreenStarted();

        leaderboards.updateLeaderboards(150);
        // Both equal scores are expected, so repeated submissions are not merged while signed in.
        leaderboards.updateLeaderboards(150);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("submitScore " + BOARD + " 150", "submitScore " + BOARD + " 150"), submitted());

        controller.pause().stop();
        assertFalse(leaderboards.isSignedIn());
    }

    @Test
    public void signedOutBestScoreWaitsThroughARestartForSignIn() {
        GameLeaderboards first = launch();
        first.updateLeaderboards(120);
        // The lower 80 must not replace 120: only 120 is expected after the restart.
        first.updateLeaderboards(80);
        ShadowLooper.idleMainLooper();
        assertTrue(submitted().isEmpty());
        controller.pause().stop().destroy();

        GameLeaderboards second = launch();
        // This is a different instance, so the pending 120 cannot come from the first object's
        // instance fields.
        assertNotSame(first, second);
        second.onShowLeaderboardsRequested();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("submitScore " + BOARD + " 120"), submitted());
        assertLeaderboardScreenStarted();
    }

    @Test
    public void showRequestOutlivesTheGameReturningBeforeSignInCompletes() {
        GameLeaderboards leaderboards = launch();
        leaderboards.onShowLeaderboardsRequested();
        // The lifecycle goes through stop and restart before the looper idles, so the sign-in
        // begun by the request finishes only afterwards.
        controller.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();
        assertLeaderboardScreenStarted();
    }

    @Test
    public void failedSignInDropsTheShowRequest() {
        GameLeaderboards leaderboards = launch();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // No active network, which this test expects to make the sign-in fail.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        leaderboards.onShowLeaderboardsRequested();
        ShadowLooper.idleMainLooper();
        assertTrue(leaderboards.hasSignInError());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        leaderboards.beginUserInitiatedSignIn();
        ShadowLooper.idleMainLooper();
        assertTrue(leaderboards.isSignedIn());
        // Null means the dropped request was not replayed by the later successful sign-in.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }
}
