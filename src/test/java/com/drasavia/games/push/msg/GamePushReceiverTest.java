/*
 * Tests the push receiver through broadcasts delivered under Robolectric and through its static
 * API. The checks cover reminders posted with notification id 1, the half-hour alarm, and
 * countdown values kept in the GAME_PUSH_FILE preferences. Before each test the receiver's static
 * context and cached preferences are reset and the Unity activity is cleared. localHour fixes the
 * local hour by moving the default time zone, which is restored after each test. The assertions
 * tie the countdown indexes to 0 for lives, 1 for the lucky roll, 2 for the discount and 3 for the
 * stage unlock, and reminders carry the matching PushType.
 */
package com.drasavia.games.push.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.unity3d.player.UnityPlayer;
import com.zentafen.three.bubbleshooterclassic.free.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class GamePushReceiverTest {
    Application app;
    /**
     * Read when the test object is built, before any test changes the process-wide default zone.
     */
    TimeZone zone = TimeZone.getDefault();

    @Before
    public void newProcess() {
        app = RuntimeEnvironment.getApplication();
        GamePushReceiver.mContext = null;
        GamePushReceiver.mSharedPreferences = null;
        UnityPlayer.currentActivity = null;
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Sets the default time zone so that the local time is now half past the given hour, whatever the clock says. */
    static void localHour(int hour) {
        // The minutes since midnight UTC are the clock value modulo 1440, and the offset turns
        // them into half past the given hour. Example: at 20:10 UTC the value is 1210. For hour 12
        // the offset is 750 - 1210 = -460, so the zone is GMT-07:40 and local time is 12:30.
        int offset = hour * 60 + 30 - (int) (System.currentTimeMillis() / 60000 % 1440);
        // Builds a custom ID GMT+hh:mm, with the sign taken from the offset and the fields from
        // its absolute value. Offsets run from -23:29 to +23:30.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before the
        // test asserts.
        ShadowLooper.idleMainLooper();
    }

    SharedPreferences preferences() {
        return app.getSharedPreferences(GamePushReceiver.GAME_PUSH_FILE, Context.MODE_PRIVATE);
    }

    void startedAgo(String key, long ago) {
        // Backdates a start time. Countdown plus 1000 puts the end one second in the past, and
        // countdown minus 60000 puts it one minute ahead.
        preferences().edit().putLong(key, System.currentTimeMillis() - ago).commit();
    }

    Notification posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    void assertReminder(String text, int pushType) {
        Notification notification = posted();
        assertEquals(app.getString(com.facebook.android.R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // With -1 as the default, a missing PushType extra fails the check.
        assertEquals(pushType, opens.getIntExtra("PushType", -1));
    }

    @Test
    public void halfHourTickPostsStageReminderAndSchedulesAlarmOnce() {
        localHour(12);
        // The stage countdown ended one second ago, and 12:30 lies inside the stage hours.
        startedAgo(UnlockStagePushHandler.RECORD_TIME_KEY, UnlockStagePushHandler.STAGE_COUNTDOWN_TIME + 1000);
        broadcast(GamePushReceiver.ACTION_MYSELF_HALFHOUR);
        broadcast(GamePushReceiver.ACTION_MYSELF_HALFHOUR);

        assertReminder("A new stage is ready to play.", 3);
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void bootSchedulesAgainTheAlarmThatTheRebootDropped() {
        // Marks the alarm as started, which is the state a reboot leaves when it clears registered
        // alarms.
        preferences().edit().putBoolean(GamePushReceiver.ALARM_TIME_START, true).commit();
        broadcast(GamePushReceiver.ACTION_BOOT_COMPLETED);
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void reminderHoursFollowTheirWindows() {
        GamePushReceiver receiver = new GamePushReceiver();
        String stage = "", luckyRoll = "";
        for (int hour = 0; hour < 24; hour++) {
            localHour(hour);
            // Appends 1 or 0 for each hour. The expected strings give stage reminders from 08 to
            // 23 and lucky-roll reminders at 12 to 14 and 18 to 22, each at half past.
            stage += receiver.isUserFreeTime(GamePushReceiver.PushType.UNLOCK_STAGE) ? 1 : 0;
            luckyRoll += receiver.isUserFreeTime(GamePushReceiver.PushType.LUCKY_ROLL) ? 1 : 0;
        }
        assertEquals("000000001111111111111111", stage);
        assertEquals("000000000000111000111110", luckyRoll);
    }

    @Test
    public void noStageReminderInForegroundBeforeCountdownEndsOrAfterClearing() {
        startedAgo(UnlockStagePushHandler.RECORD_TIME_KEY, UnlockStagePushHandler.STAGE_COUNTDOWN_TIME + 1000);
        localHour(10);
        // A current Unity activity counts as the game being in the foreground. buildActivity
        // without setup runs no lifecycle callbacks.
        UnityPlayer.currentActivity = Robolectric.buildActivity(MainActivity.class).get();
        broadcast(GamePushReceiver.ACTION_MYSELF_HALFHOUR);
        assertNull(posted());
        // The tick still keeps an alarm scheduled although it posts nothing.
        assertFalse(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());

        UnityPlayer.currentActivity = null;
        startedAgo(UnlockStagePushHandler.RECORD_TIME_KEY, UnlockStagePushHandler.STAGE_COUNTDOWN_TIME - 60000);
        broadcast(GamePushReceiver.ACTION_MYSELF_HALFHOUR);
        assertNull(posted());

        GamePushReceiver.StartCountdown(3);
        // Clearing after starting stores 0, which reads as no countdown.
        GamePushReceiver.CleanPushRecordTime(3);
        assertEquals(0, GamePushReceiver.GetRecordTime(3));
        broadcast(GamePushReceiver.ACTION_MYSELF_HALFHOUR);
        assertNull(posted());
    }

    @Test
    public void connectivityChangePostsLuckyRollReminder() {
        startedAgo(LuckRollPushHandler.RECORD_TIME_KEY, LuckRollPushHandler.LUCKY_ROLL_COUNTDOWN_TIME + 1000);
        // 22:30 lies in the lucky-roll hours, and a network change alone is expected to post.
        localHour(22);
        broadcast(GamePushReceiver.ACTION_NETWORK_CHANGE);
        assertReminder("Your lucky roll is ready. Come and spin it!", 1);
    }

    @Test
    public void dismissingAReminderMarksItClearedUntilTheNext() {
        localHour(13);
        startedAgo(LuckRollPushHandler.RECORD_TIME_KEY, LuckRollPushHandler.LUCKY_ROLL_COUNTDOWN_TIME + 1000);
        broadcast(GamePushReceiver.ACTION_NETWORK_CHANGE);
        // The notification's delete intent, sent as a broadcast the way dismissing the
        // notification would send it.
        Intent delete = shadowOf(posted().deleteIntent).getSavedIntent();

        app.sendBroadcast(delete);
        ShadowLooper.idleMainLooper();
        assertTrue(preferences().getBoolean(GamePushReceiver.NOTIFICATION_CLEARED_KEY, false));

        broadcast(GamePushReceiver.ACTION_NETWORK_CHANGE);
        // The default is true, so only a stored false passes: posting the next reminder resets the
        // flag.
        assertFalse(preferences().getBoolean(GamePushReceiver.NOTIFICATION_CLEARED_KEY, true));
    }

    @Test
    public void livesAreCountedAndSurviveARestart() {
        // The static API is used without any broadcast, so the context is set directly.
        GamePushReceiver.mContext = app;
        GamePushReceiver.SetHealthCount(5);
        // 5 - 2 leaves 3 and starts the lives countdown, since none ran.
        GamePushReceiver.ConsumeHealth(2);
        long started = GamePushReceiver.GetRecordTime(0);
        assertTrue(Math.abs(System.currentTimeMillis() - started) < 60000);
        // Taking 9 from 3 must stop at 0 for AddHealth(2) to give 2. The start time stays because
        // a countdown already runs.
        GamePushReceiver.ConsumeHealth(9);
        assertEquals(started, GamePushReceiver.GetRecordTime(0));
        GamePushReceiver.AddHealth(2);
        assertEquals(HeartPushHander.HEALTH_COUNTDOWN_TIME, GamePushReceiver.GetCountdownTime(0));

        // Dropping the cached preferences makes the count be read back from the file.
        GamePushReceiver.mSharedPreferences = null;
        assertEquals(2, GamePushReceiver.GetHealthCount());
        GamePushReceiver.CleanHealthPushRecordTime();
        assertEquals(0, GamePushReceiver.GetRecordTime(0));
    }

    @Test
    public void countdownsRecordTheirStartAndLength() {
        GamePushReceiver.mContext = app;
        GamePushReceiver.StartCountdown(1);
        GamePushReceiver.StartCountdown(3);
        GamePushReceiver.SetStageIdx(7);

        assertTrue(Math.abs(System.currentTimeMillis() - GamePushReceiver.GetRecordTime(1)) < 60000);
        assertTrue(Math.abs(System.currentTimeMillis() - GamePushReceiver.GetRecordTime(3)) < 60000);
        assertEquals(LuckRollPushHandler.LUCKY_ROLL_COUNTDOWN_TIME, GamePushReceiver.GetCountdownTime(1));
        assertEquals(UnlockStagePushHandler.STAGE_COUNTDOWN_TIME, GamePushReceiver.GetCountdownTime(3));
        assertEquals(7, preferences().getInt(UnlockStagePushHandler.STAGE_IDX_KEY, 0));
        assertFalse(LuckRollPushHandler.isOverTime());
    }

    @Test
    public void discountOfferRunsForItsDuration() {
        GamePushReceiver.mContext = app;
        GamePushReceiver.RecordIsMoneyPlayer(true);
        GamePushReceiver.SetConsumeLevel(3);
        // Spending data alone is no offer. Only a started discount countdown is.
        assertFalse(GamePushReceiver.HaveDiscountInfo());

        GamePushReceiver.StartCountdown(2);
        assertTrue(GamePushReceiver.HaveDiscountInfo());
        assertTrue(Math.abs(System.currentTimeMillis() - GamePushReceiver.GetRecordTime(2)) < 60000);
        assertEquals(DiscountPushHandler.DISCOUNT_DURATION_TIME, GamePushReceiver.GetCountdownTime(2));

        // One second past the 24-hour duration the offer is gone, while the level and the payer
        // flag remain.
        startedAgo(DiscountPushHandler.RECORD_TIME_KEY, DiscountPushHandler.DISCOUNT_DURATION_TIME + 1000);
        assertFalse(GamePushReceiver.HaveDiscountInfo());
        assertEquals(3, GamePushReceiver.GetConsumeLevel());
        assertTrue(preferences().getBoolean(DiscountPushHandler.CONSUME_PLAYER_KEY, false));
    }

    @Test
    public void networkStatusFollowsTheActiveNetwork() {
        GamePushReceiver.mContext = app;
        // The default Robolectric network reads as connected. Removing the active network turns
        // the result false.
        assertTrue(GamePushReceiver.IsConnectToNet());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(GamePushReceiver.IsConnectToNet());
    }
}
