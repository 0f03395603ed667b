// Stand-in for the m3 ad SDK, an ad service that no registry serves and that is not rebuilt here.
// Each call is logged under the tag "SDK". A video, gift or native ad counts as available only
// while the device has an active network; playVideo then rewards as a watched video would. exit
// shows a plain dialog whose OK button calls the listener. With useUmengGame(true), onCreate,
// onResume and onPause reach Umeng's real UMGameAgent.
package com.m3.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.m3.sdk.ads.AdBannerType;
import com.m3.sdk.ads.AdNativeType;
import com.m3.sdk.ads.dialog.listener.OnExitListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

/**
 * online() gives false until onCreate has stored the activity, so the availability checks return
 * false and playVideo rewards nothing before onCreate. useUmengGame(true) must also come before
 * onCreate, or UMGameAgent.init is skipped while onResume and onPause still reach UMGameAgent.
 */
public class SDK {
    static final String TAG = "SDK";
    static Activity activity;
    static RewardListener rewardListener;
    static boolean umengGame;

    static void log(String call) {
        Log.i(TAG, call);
    }

    static boolean online() {
        if (activity == null) {
            return false;
        }
        NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void setNativeAdType(AdNativeType type) { log("setNativeAdType " + type); }

    public static void useUmengGame(boolean use) {
        umengGame = use;
        log("useUmengGame " + use);
    }

    public static void onCreate(Activity a) {
        activity = a;
        log("onCreate");
        if (umengGame) {
            MobclickAgent.setScenarioType(a, MobclickAgent.EScenarioType.E_UM_GAME);
            UMGameAgent.init(a);
        }
    }

    public static void onResume(Activity a) {
        log("onResume");
        if (umengGame) {
            UMGameAgent.onResume(a);
        }
    }

    public static void onPause(Activity a) {
        log("onPause");
        if (umengGame) {
            UMGameAgent.onPause(a);
        }
    }

    public static void onDestroy(Activity a) { log("onDestroy"); }

    public static void showFullScreen(Activity a) { log("showFullScreen"); }

    public static void adRequestBanner(Activity a, AdBannerType position) { log("adRequestBanner " + position); }

    public static void setSmallBanner(boolean on) { log("setSmallBanner " + on); }

    public static void showBanner(Activity a) { log("showBanner"); }

    public static void hideBanner(Activity a) { log("hideBanner"); }

    public static void showGameAd(Activity a) { log("showGameAd"); }

    public static void showGameAd(Activity a, int mins) { log("showGameAd " + mins); }

    public static void setResumeAdOffNextTime() { log("setResumeAdOffNextTime"); }

    public static void showMoreGames(Activity a) { log("showMoreGames"); }

    public static boolean canShowMoreGames() {
        log("canShowMoreGames");
        return online();
    }

    public static boolean isGiftAdAvailable(Activity a) {
        log("isGiftAdAvailable");
        return online();
    }

    public static void setRewardListener(RewardListener listener) {
        rewardListener = listener;
        log("setRewardListener");
    }

    public static boolean canPlayVideo() {
        log("canPlayVideo");
        return online();
    }

    public static void playVideo(Activity a) {
        log("playVideo");
        if (online() && rewardListener != null) {
            rewardListener.reward(a);
        }
    }

    public static boolean getNativeLoaded() {
        log("getNativeLoaded");
        return online();
    }

    public static void nativeAdShow(int width, int height, int x, int y) {
        log("nativeAdShow " + width + "x" + height + " at " + x + "," + y);
    }

    public static void nativeAdHide() { log("nativeAdHide"); }

    /** The server's settings for the native ad and the developer's own ad: off in this stand-in. */
    public static boolean getNativeWithBanner() {
        log("getNativeWithBanner");
        return false;
    }

    public static boolean getNativeWithNgs() {
        log("getNativeWithNgs");
        return false;
    }

    public static boolean getDevAdSwitch() {
        log("getDevAdSwitch");
        return false;
    }

    public static void devAdClick() { log("devAdClick"); }

    public static boolean onBackPressed() {
        log("onBackPressed");
        return true;
    }

    public static void exit(Activity a, final OnExitListener listener) {
        log("exit");
        new AlertDialog.Builder(a).setMessage("Quit the game?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onExitEvent())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void exitExtra() { log("exitExtra"); }
}
