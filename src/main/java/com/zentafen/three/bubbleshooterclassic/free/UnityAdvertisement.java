/*
 * Static entry points for ads, rating and exit that wrap the ad SDK around one shared Activity.
 * init must run first: it stores the Activity in mContext and registers the reward listener that
 * tells the Unity object JavaMessage a video finished. It also opens the RecordNoAd preferences
 * used by recordIsNoAd and isNoAd. Many methods skip the SDK call while mContext is null, but the
 * preference methods and several queries call through without that check.
 */
package com.zentafen.three.bubbleshooterclassic.free;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.m3.sdk.RewardListener;
import com.m3.sdk.SDK;
import com.m3.sdk.ads.dialog.listener.OnExitListener;
import com.unity3d.player.UnityPlayer;

public class UnityAdvertisement {
	static String TAG = UnityAdvertisement.class.getSimpleName();
	static SharedPreferences mSharedPreferences;
	static final String NO_AD_KEY = "no_ad_key";
	static Activity mContext = null;
	static Dialog mExitDialog = null;

	/**
	 * Fires when the SDK grants a reward; it ignores the passed Context and sends an empty message
	 * to adsVideoPlayCompletedCallback on JavaMessage.
	 */
	private static RewardListener mRewardEvent = new RewardListener() {
        @Override
        public void reward(Context context) {
        	UnityPlayer.UnitySendMessage("JavaMessage", "adsVideoPlayCompletedCallback", "");
        }
    };
	
	public static boolean init(Activity context){
		boolean ret = true;
		
		mContext = context;
		
		if(mContext == null){
			Log.e(TAG, "UnityAdvertisement: context is null!!");
		}
		
		SDK.setRewardListener(mRewardEvent);
		// STORE_FILE_NAME is declared further down; as a static final constant it is already set
		// when init runs, so its position does not matter.
		mSharedPreferences = mContext.getSharedPreferences(STORE_FILE_NAME, Context.MODE_PRIVATE);				
		
		return ret;
	}
	
	/**
	 * A negative mins uses the SDK overload without minutes; zero or more is passed through, e.g.
	 * showGameAd(3) calls SDK.showGameAd(context, 3).
	 */
	public static void showGameAd(int mins){
		if(mContext != null){
			if(mins < 0){
				SDK.showGameAd(mContext);
			}else {
				SDK.showGameAd(mContext, mins);
			}
		}
	}
	
	public static void setResumeAdOffNextTime(){
		Log.d(TAG, "set resume ad off next time is called ==============>");
		SDK.setResumeAdOffNextTime();
	}
	
	public static void showMoreGameScene(){
		if(mContext != null){
			SDK.showMoreGames(mContext);
		}
	}

	
	public static boolean isGiftboxAdsAvailabled(){
		return SDK.isGiftAdAvailable(mContext);
	}
	
	public static boolean getVideoAdAvailable(){
        return SDK.canPlayVideo();
    }

    /**
     * Opens the store page for this app's own package through a market: URI; if no activity
     * handles it, startActivity throws and the exception is only logged.
     */
    public static void showRate() {
		Log.e(TAG, "show rate!!!!");
        if (null != mContext) {
        	try {
                Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(intent);
        	}catch(Exception e1){
        		 Log.e(TAG, "call market is not found!! pkg ="+mContext.getPackageName());
        	}			
        }
    }
	
	public static void playVideoAds() {
		if(mContext != null){
			SDK.playVideo(mContext);
		}
    }
		
	public static void setSmallBanner(boolean on_off) {
		SDK.setSmallBanner(on_off);
	}
	
	public static void setBannerPos(){
		
	}
	
	/**
	 * The video is played whatever the first availability check returns, since that check only
	 * logs a warning. Availability is checked again after playVideoAds; if it is still false, a
	 * toast is posted to the UI thread, because a Toast must be created there.
	 */
	public static void freeAd() {
		boolean ret = getVideoAdAvailable();
		if(ret == false){
			Log.w(TAG, "free ads video fail, video unavailable!!");
		}
		
		playVideoAds();
		ret = getVideoAdAvailable();
		if(ret == false && mContext != null){
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(mContext, "Waitting the video available.", Toast.LENGTH_SHORT);
					toast.show();
				}
			});
		}
		
	}

	public static boolean getNativeLoaded() {
		boolean ret = false;
		if(mContext != null){
			ret = SDK.getNativeLoaded();
		}
		return ret;
	}
	
	static final String STORE_FILE_NAME = "RecordNoAd";
	/**
	 * commit writes synchronously and returns only after the write; mSharedPreferences must
	 * already be set by init.
	 */
	public static void recordIsNoAd(boolean ret)
	{
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(NO_AD_KEY, ret);        
		editor.commit();	
	}
	
	public static boolean isNoAd()
	{
		// With nothing stored yet, this reports false: ads stay until removal is bought.
		boolean ret = mSharedPreferences.getBoolean(NO_AD_KEY, false);
		return ret;
	}
	
	public static void nativeAdShow(int width, int height, int x, int y){
		if(mContext != null){
			SDK.nativeAdShow(width,height,x,y);
		}
	}
	
	public static void nativeAdHide(){
		if(mContext != null){
			SDK.nativeAdHide();
		}
	}

	public static boolean getNativeWithBanner() {
		boolean ret = false;
		if(mContext != null){
			ret = SDK.getNativeWithBanner();
		}
		return ret;
	}

	public static boolean getNativeWithNgs() {
		boolean ret = false;
		if(mContext != null){
			ret = SDK.getNativeWithNgs();
		}
		return ret;
	}

	public static boolean getDevAdSwtich() {
		return SDK.getDevAdSwitch();
	}
	
	public static void devAdClick() {
		SDK.devAdClick();
	}
	
	public static void showBanner() {
		if(mContext != null) {
			SDK.showBanner(mContext);
		}
	}
	
	public static void hideBanner() {
		if(mContext != null) {
			SDK.hideBanner(mContext);
		}
	}
	/**
	 * Unlike the other members this is an instance method, so calling it needs a
	 * UnityAdvertisement object.
	 */
	public boolean canShowMoreGame() {
        return SDK.canShowMoreGames();
    }

	/**
	 * SDK.exit is started on the UI thread. On the exit event, Unity gets exitGamePlay first, then
	 * exitExtra runs, then the Activity's onBackPressed is called; this path does not kill the
	 * process the way MainActivity's back-key path does.
	 */
	public static void showExitDialog(){
        if(mContext != null){
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SDK.exit(mContext, new OnExitListener() {
                        @Override
                        public void onExitEvent() {
                            UnityPlayer.UnitySendMessage("JavaMessage", "exitGamePlay", "");
                            SDK.exitExtra();
                            mContext.onBackPressed();
                        }
                    });
                }
            });
        }
    }

}
