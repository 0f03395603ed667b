/*
 * Drives the static ad bridge that Unity calls, after a full launch of MainActivity. Results are
 * checked through SDK and Unity log messages, toasts, started activities and the exit dialog. Logs
 * are cleared after the launch so that only the calls a test makes are seen. The dialog's buttons
 * are clicked and the main looper idled so the work they post runs before the checks.
 */
package com.zentafen.three.bubbleshooterclassic.free;

import static com.zentafen.three.bubbleshooterclassic.free.MainActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityAdvertisementTest {
    MainActivity activity;

    @Before
    public void launch() {
        // Cleared before launching so that an activity from an earlier test is not current.
        UnityPlayer.currentActivity = null;
        activity = MainActivityTest.launch().get();
        ShadowLog.clear();
    }

    void offline() {
        // The free-ad test relies on this to have no video available.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    void answerExitDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void watchedVideoIsRewardedInUnity() {
        assertTrue(UnityAdvertisement.getVideoAdAvailable());
        UnityAdvertisement.playVideoAds();
        // Completion reaches Unity as exactly one callback, and no toast is shown.
        assertEquals(List.of("JavaMessage.adsVideoPlayCompletedCallback()"), logs("Unity"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freeAdWithoutVideoShowsToastAndNoReward() {
        offline();
        UnityAdvertisement.freeAd();
        assertEquals("Waitting the video available.", ShadowToast.getTextOfLatestToast());
        // No reward message reaches Unity.
        assertTrue(logs("Unity").isEmpty());
    }

    @Test
    public void otherAdCallsReachTheSdk() {
        // -1 is expected to log showGameAd with no number, while 3 logs its value.
        UnityAdvertisement.showGameAd(-1);
        UnityAdvertisement.showGameAd(3);
        UnityAdvertisement.setResumeAdOffNextTime();
        UnityAdvertisement.showBanner();
        UnityAdvertisement.hideBanner();
        UnityAdvertisement.setSmallBanner(true);
        UnityAdvertisement.nativeAdShow(300, 250, 10, 20);
        UnityAdvertisement.nativeAdHide();
        assertTrue(UnityAdvertisement.getNativeLoaded());
        assertFalse(UnityAdvertisement.getNativeWithBanner());
        assertFalse(UnityAdvertisement.getNativeWithNgs());
        assertTrue(UnityAdvertisement.isGiftboxAdsAvailabled());
        UnityAdvertisement.showMoreGameScene();
        assertTrue(new UnityAdvertisement().canShowMoreGame());
        assertFalse(UnityAdvertisement.getDevAdSwtich());
        UnityAdvertisement.devAdClick();

        // One message per call, in call order. The native, giftbox, more-games and switch queries
        // log as well as return.
        assertEquals(Arrays.asList("showGameAd", "showGameAd 3", "setResumeAdOffNextTime", "showBanner", "hideBanner",
                "setSmallBanner true", "nativeAdShow 300x250 at 10,20", "nativeAdHide", "getNativeLoaded",
                "getNativeWithBanner", "getNativeWithNgs", "isGiftAdAvailable", "showMoreGames", "canShowMoreGames",
                "getDevAdSwitch", "devAdClick"), logs("SDK"));
    }

    @Test
    public void confirmedExitDialogTellsUnityAndGoesBack() {
        UnityAdvertisement.showExitDialog();
        answerExitDialog(AlertDialog.BUTTON_POSITIVE);

        assertEquals(List.of("JavaMessage.exitGamePlay()"), logs("Unity"));
        // exit comes before exitExtra, and the activity finishes instead of the process being
        // killed.
        assertEquals(List.of("exit", "exitExtra"), logs("SDK"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declinedExitDialogKeepsPlaying() {
        UnityAdvertisement.showExitDialog();
        answerExitDialog(AlertDialog.BUTTON_NEGATIVE);

        assertTrue(logs("Unity").isEmpty());
        // Declining tells Unity nothing and leaves the activity running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rateOpensTheStorePageOrOnlyLogsWithoutAStore() {
        UnityAdvertisement.showRate();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store intent uses the market scheme with this app's package.
        assertEquals("market://details?id=" + activity.getPackageName(), rate.getDataString());

        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. showRate is expected to log the message instead and start
        // nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        UnityAdvertisement.showRate();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(logs("UnityAdvertisement").contains("call market is not found!! pkg =" + activity.getPackageName()));
    }

    @Test
    public void adsStayUntilRemovalIsRecorded() {
        assertFalse(UnityAdvertisement.isNoAd());
        UnityAdvertisement.recordIsNoAd(true);
        assertTrue(UnityAdvertisement.isNoAd());
        // Ad removal is stored in the RecordNoAd preferences under no_ad_key, so it persists
        // beyond this activity.
        assertTrue(activity.getSharedPreferences("RecordNoAd", Context.MODE_PRIVATE).getBoolean("no_ad_key", false));
    }
}
