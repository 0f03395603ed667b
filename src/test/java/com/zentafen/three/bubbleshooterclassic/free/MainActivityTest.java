/*
 * Launches MainActivity under Robolectric and checks start-up, push-reminder intents and the back
 * key. SDK and Unity calls are observed as messages logged under the tags SDK and Unity. These are
 * gathered by logs, which the other game tests reuse together with launch. Before each test the
 * receiver's static context, cached preferences and quit permission are reset, and the Unity
 * activity is cleared.
 */
package com.zentafen.three.bubbleshooterclassic.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;

import com.drasavia.games.leaderboards.GameLeaderboards;
import com.drasavia.games.push.msg.GamePushReceiver;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Static state of the game's own classes outlives a test; a new run starts without it. */
    @Before
    public void newProcess() {
        GamePushReceiver.mContext = null;
        GamePushReceiver.mSharedPreferences = null;
        // Quitting is allowed again here, because one test turns it off and the static value would
        // carry over.
        GamePushReceiver.AllowGameQuit(true);
        UnityPlayer.currentActivity = null;
    }

    static ActivityController<MainActivity> launch(Intent intent) {
        // Targets MainActivity whatever intent the test passes, including one built with only an
        // extra.
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup drives create, start, post-create, resume and the visible state.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static ActivityController<MainActivity> launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void launchSetsUpSdkLeaderboardsAndHalfHourAlarm() {
        MainActivity activity = launch().get();

        // The exact order of SDK calls from creation to resume, so any added or moved call fails
        // the test.
        assertEquals(Arrays.asList("setNativeAdType SQUARE", "useUmengGame true", "onCreate", "showFullScreen",
                "adRequestBanner CENTER_BOTTOM", "setSmallBanner false", "setRewardListener", "onResume"), logs("SDK"));
        assertTrue(logs("Unity").isEmpty());
        assertSame(activity, UnityAdvertisement.mContext);
        assertFalse(UnityAdvertisement.isNoAd());
        assertNotNull(activity.mLeaderboardObj);
        assertSame(activity.mLeaderboardObj, GameLeaderboards.getLeaderboardsObj());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // A repeating wake-up alarm every 30 minutes. Its intent carries the half-hour action the
        // receiver handles.
        assertEquals(30 * 60 * 1000L, alarm.getIntervalMs());
        assertEquals(GamePushReceiver.ACTION_MYSELF_HALFHOUR, shadowOf(alarm.operation).getSavedIntent().getAction());
        // The started flag is stored so that a boot broadcast can schedule the alarm again.
        assertTrue(activity.getSharedPreferences(GamePushReceiver.GAME_PUSH_FILE, 0).getBoolean(GamePushReceiver.ALARM_TIME_START, false));
        // Prints a summary to the test log and asserts nothing.
        Log.i("Launch", "GameLeaderboards running: " + activity.mLeaderboardObj + "; half-hour alarm every "
                + alarm.getIntervalMs() + " ms");
    }

    @Test
    public void reminderExtraReachesUnityOnceOnLaunchAndOnNewIntent() {
        ActivityController<MainActivity> controller = launch(new Intent().putExtra("PushType", 3));
        MainActivity activity = controller.get();
        assertEquals(Arrays.asList("JavaMessage.onPushNotifyCallback(3)"), logs("Unity"));
        // The extra is removed once delivered, so the same intent is not handled twice.
        assertFalse(activity.getIntent().hasExtra("PushType"));
        // Opening from a reminder also marks the notification as cleared.
        assertTrue(activity.getSharedPreferences(GamePushReceiver.GAME_PUSH_FILE, 0).getBoolean("NotificationCleared", false));

        controller.newIntent(new Intent().putExtra("PushType", 1));
        // An intent without PushType adds no callback, so only 3 and 1 appear.
        controller.newIntent(new Intent());
        assertEquals(Arrays.asList("JavaMessage.onPushNotifyCallback(3)", "JavaMessage.onPushNotifyCallback(1)"), logs("Unity"));
    }

    @Test
    public void backKeyShowsExitDialogWhoseConfirmKillsTheProcess() {
        MainActivity activity = launch().get();
        // The back key is consumed and only shows the exit dialog. The process stays alive until
        // the exit is confirmed.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the click posts. After it, exitExtra is logged and the process
        // is killed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs("SDK").contains("exitExtra"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backKeyWhileQuitIsNotAllowedGoesBack() {
        MainActivity activity = launch().get();
        GamePushReceiver.AllowGameQuit(false);
        // Down and then up through dispatchKeyEvent, so the activity's default back handling can
        // run when quitting is not allowed.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // No exit dialog appears, and the default back handling finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
