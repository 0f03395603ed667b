/*
 * Hosts the Unity player and wires the ad SDK, an optional leaderboard module and
 * push-notification handling into the Activity lifecycle. onCreate configures the SDK, shows ads,
 * sets up UnityAdvertisement and loads the leaderboard by reflection. Later lifecycle callbacks
 * forward to the SDK and, when the leaderboard object exists, to same-named methods on it. Launch
 * and new intents carrying a PushType extra are reported to the Unity object JavaMessage, and the
 * extra is then removed. The back key can route through the SDK's exit flow, which ends by killing
 * the process.
 */
package com.zentafen.three.bubbleshooterclassic.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.drasavia.games.push.msg.GamePushReceiver;
import com.m3.sdk.SDK;
import com.m3.sdk.ads.AdBannerType;
import com.m3.sdk.ads.AdNativeType;
import com.m3.sdk.ads.dialog.listener.OnExitListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Leaderboard instance created by reflection; it stays null when the class cannot be loaded or
     * instantiated, and each forwarding callback checks for null before using it.
     */
    Object mLeaderboardObj = null;
	public static final String ACTION_MYSELF_HALFHOUR = "com.drasavia.gamepush.halfHour";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		try
		{
			// Both lookups share one try, so if the first class fails to load the second is not
			// attempted; a ClassNotFoundException only prints a stack trace and startup continues.
			Class.forName("android.os.AsyncTask");
            Class.forName("ayc");
		}
		catch(ClassNotFoundException e)
		{
			e.printStackTrace();
		}

        // These two settings precede SDK.onCreate; the ad display calls and
        // UnityAdvertisement.init, which registers the reward listener, come after it.
        SDK.setNativeAdType(AdNativeType.SQUARE);
		SDK.useUmengGame(true);
        SDK.onCreate(this);
        SDK.showFullScreen(this);
        SDK.adRequestBanner(this, AdBannerType.CENTER_BOTTOM);
        SDK.setSmallBanner(false);
        UnityAdvertisement.init(this);
        InitLeaderboard(savedInstanceState);
		
		
		// Sent on every creation of the Activity, including re-creation, to whatever receivers
		// listen for this action.
		this.sendBroadcast(new Intent(ACTION_MYSELF_HALFHOUR));

		Intent intent = getIntent();
        if(intent!=null)
        {
        	// -1 means no push. For example, PushType 2 sends "2" to onPushNotifyCallback, clears
        	// the notification flag and drops the extra; setIntent stores the stripped intent so a
        	// later getIntent does not report the same push again.
        	int type = intent.getIntExtra("PushType", -1);
        	if(type!=-1){
				UnityPlayer.UnitySendMessage("JavaMessage", "onPushNotifyCallback", String.valueOf(type));
				GamePushReceiver.cleanNotificationFlag();
				intent.removeExtra("PushType");
				this.setIntent(intent);
        	}
        	GamePushReceiver.debugPrint(GamePushReceiver.TAG, "MainActivity:onCreate======>type ="+type);
        }
    }

    /**
     * Instantiates the leaderboard class by name and calls its onCreate(Bundle, Activity)
     * reflectively, so the app runs without that module; any exception, from a missing class or
     * from onCreate itself, is swallowed.
     */
    void InitLeaderboard(Bundle savedInstanceState)
    {
		try
		{
	        mLeaderboardObj = Class.forName("com.drasavia.games.leaderboards.GameLeaderboards").newInstance();
            Method onCreateMethod = mLeaderboardObj.getClass().getMethod("onCreate", Bundle.class, Activity.class);
            onCreateMethod.invoke(mLeaderboardObj, savedInstanceState, this);
		}catch(Exception ex)
		{
			//没有相应功能，忽略，正常运行。
		}
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when the push receiver allows quitting and SDK.onBackPressed
        // returns true. In that case the SDK exit flow runs, and its exit event calls exitExtra
        // and kills the process. In every other case the key goes to UnityPlayerActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(GamePushReceiver.IsAllowGameQuit())
            {
                boolean quit = SDK.onBackPressed();
                if(quit){
                    SDK.exit(this, new OnExitListener() {
                        @Override
                        public void onExitEvent() {
                            SDK.exitExtra();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
          if(mLeaderboardObj!=null)
          {
              try
              {
                  // Each forwarded callback looks the method up by its exact signature; a missing
                  // method or a throwing call is ignored so the lifecycle continues.
                  Method onStartMethod = mLeaderboardObj.getClass().getMethod("onStart", Activity.class);
                  onStartMethod.invoke(mLeaderboardObj,this);
              }catch(Exception ex)
              {
              }
          }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent!=null)
        {
        	// Same PushType handling as in onCreate, for intents delivered while the Activity
        	// already exists.
        	int type = intent.getIntExtra("PushType", -1);
        	if(type!=-1){
				UnityPlayer.UnitySendMessage("JavaMessage", "onPushNotifyCallback", String.valueOf(type));
				GamePushReceiver.cleanNotificationFlag();
				intent.removeExtra("PushType");
				this.setIntent(intent);
        	}
        	GamePushReceiver.debugPrint(GamePushReceiver.TAG, "MainActivity:onNewIntent======>type ="+type);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDK.onResume(this);
    }

    @Override
    protected void onPause() {
        // The SDK is paused before the superclass pauses and destroyed before the superclass
        // destroys, the reverse of onResume, where it resumes after the superclass.
        SDK.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mLeaderboardObj!=null)
        {
            try
            {
                Method onStopMethod = mLeaderboardObj.getClass().getMethod("onStop");
                onStopMethod.invoke(mLeaderboardObj);
            }catch(Exception ex)
            {
            }
        }
    }

    @Override
    protected void onDestroy() {
        SDK.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
          if(mLeaderboardObj!=null) {
              try
              {
                  // Integer.TYPE matches a method declared with int parameters; invoke unboxes the
                  // request and result codes to fit it.
                  Method onActivityResultMethod = mLeaderboardObj.getClass().getMethod("onActivityResult", Integer.TYPE, Integer.TYPE, Intent.class);
                  onActivityResultMethod.invoke(mLeaderboardObj, requestCode, resultCode, intent);
              }catch(Exception ex)
              {
              }
          }
    }
}
