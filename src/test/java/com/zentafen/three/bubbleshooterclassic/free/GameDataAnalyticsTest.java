/*
 * Calls each analytics entry point that Unity uses, after launching the activity and passing it to
 * init. It then reads the um_g_cache preferences once the activity has paused and checks the
 * stored game level and player level.
 */
package com.zentafen.three.bubbleshooterclassic.free;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class GameDataAnalyticsTest {
    @Test
    public void unityCallsReachUmengGameAgent() {
        ActivityController<MainActivity> controller = MainActivityTest.launch();
        GameDataAnalytics.init(controller.get());
        GameDataAnalytics.OnEvent("share");
        GameDataAnalytics.OnEvent("share", new HashMap<>());
        GameDataAnalytics.OnEventValue("score", new HashMap<>(), 5);
        GameDataAnalytics.OnUserEvent("login");
        GameDataAnalytics.UserPay(1, 100, 2);
        GameDataAnalytics.UserPayProp(1, "bomb", 2, 50, 2);
        GameDataAnalytics.EntryLevel("level 1");
        GameDataAnalytics.PassLevel("level 1");
        GameDataAnalytics.EntryLevel("level 2");
        GameDataAnalytics.FailLevel("level 2");
        // Level 2 is entered again after failing, so it is the game level expected in the cache.
        // The player level set below is expected as 7.
        GameDataAnalytics.EntryLevel("level 2");
        GameDataAnalytics.ExtraBonus(10, 1);
        GameDataAnalytics.ExtraBonus("bomb", 1, 50, 1);
        GameDataAnalytics.SetPlayerLevel("7");
        GameDataAnalytics.BuyPropByCoin("bomb", 1, 50);
        GameDataAnalytics.UseProp("bomb", 1, 50);
        controller.pause();

        SharedPreferences cache = controller.get().getSharedPreferences("um_g_cache", Context.MODE_PRIVATE);
        assertEquals("level 2", cache.getString("stat_game_level", null));
        assertEquals("7", cache.getString("stat_player_level", null));
    }
}
