/*
 * Posts reminder notifications for the game from four broadcasts: a repeating alarm it schedules
 * itself, connectivity changes, dismissal of its own notification, and device boot. The alarm and
 * network broadcasts post only when the game's process is not in the foreground, the hour falls in
 * that push type's window and the matching handler class reports its time is over. Static fields
 * hold the last seen Context and one private SharedPreferences file with the alarm-started and
 * notification-cleared flags, so the receiver and the static methods called from the game share
 * them. getPreferences must run before mSharedPreferences is read.
 */
package com.drasavia.games.push.msg;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.facebook.android.R;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * The system may create a new instance for each broadcast, so only the static fields carry state
 * from one broadcast to the next.
 */
public class GamePushReceiver extends BroadcastReceiver {
	
	/**
	 * Overwritten by every onReceive call; before any broadcast has arrived, getContext fills it
	 * from the current Unity activity instead.
	 */
	public static Context mContext = null;
	static final boolean mDebug = false;
	public static final String TAG = GamePushReceiver.class.getSimpleName();
	static final String DELETE_NOTIFICATION_ACTION = "com.drasavia.gamepush.DELETE_NOTIFICATION_ACTION";
	/**
	 * Minutes. The first alarm fires 30 minutes after scheduling and then repeats every 30 * 60 *
	 * 1000 = 1,800,000 ms.
	 */
	public final static int DELAY_TIME = 30;
	public final static String ALARM_TIME_START = "AlarmTimeStarted";
	public final static String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
	public final static String ACTION_NETWORK_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	public final static String ACTION_MYSELF_HALFHOUR = "com.drasavia.gamepush.halfHour";
	static final String NOTIFICATION_CLEARED_KEY = "NotificationCleared";
	/**
	 * Read and written only through AllowGameQuit and IsAllowGameQuit, and starts as true.
	 */
	private static boolean mAllowShowExitDialog = true;

	
	/**
	 * Indexed by PushType.ordinal(), so the order must match the enum: HEALTH 0, LUCKY_ROLL 1,
	 * DISCOUNT 2, UNLOCK_STAGE 3. The entries name the string resources shown as the notification
	 * text.
	 */
	public static final String[] PUSH_MESSAGE = { "push_full_health_txt", "push_lucky_roll_txt", "push_discount_txt", "push_play_txt"};
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Set before getPreferences so that getContext sees a non-null context and the preferences
		// file is opened from it.
		mContext = context;
		String action = intent.getAction();
		getPreferences();
		if (ACTION_MYSELF_HALFHOUR.equals(action) ) {
			// Schedules the repeating alarm once, and again only after it was dropped. ALARM_TIME_START
			// is persisted, so later ticks leave a live alarm alone. It comes first because the game
			// sends this broadcast itself while in the foreground.
			repeatTask();
			// Returns only after repeatTask has run, so the alarm stays scheduled even while the
			// game is in the foreground.
			if(GameIsRunning())
				return;
			
			// UNLOCK_STAGE needs an hour above 7. At 07:45 the hour is 7 and nothing is posted; at
			// 08:00 it is 8 and the over-time check runs.
			if(isUserFreeTime(PushType.UNLOCK_STAGE)){
				if (UnlockStagePushHandler.isOverTime()){
					notifyUser(getContext(), 0, PushType.UNLOCK_STAGE);
				}
			}
		}
		
		else if (ACTION_NETWORK_CHANGE.equals(action)) {
			if(GameIsRunning())
				return;
			// The lucky-roll push is checked only on connectivity broadcasts, during hours 12 to
			// 14 or 18 to 22. At 14:59 the hour is 14 and passes; at 15:00 it fails.
			if(isUserFreeTime(PushType.LUCKY_ROLL)){
				if (LuckRollPushHandler.isOverTime()){
					notifyUser(getContext(), 0, PushType.LUCKY_ROLL);
				}
			}
		}
		
		else if (DELETE_NOTIFICATION_ACTION.equals(action)) {
			// Written only when it is still false; notifyUser sets it back to false on each post.
			boolean isCleared = mSharedPreferences.getBoolean(NOTIFICATION_CLEARED_KEY, false);
			if (!isCleared){
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean(NOTIFICATION_CLEARED_KEY, true);
				editor.commit();			
			}
			
			debugPrint(TAG, "pushNotify:: notify is cleared===>");	
		}
		
		else if (ACTION_BOOT_COMPLETED.equals(action)) {
			// A reboot drops the alarm.
			repeatTask();
		}
	}

	@SuppressWarnings("deprecation")
	static void notifyUser(Context context, int randomSeed, PushType type) {		
		// The activity to launch is loaded by name at runtime; if that fails, the method logs and
		// returns without posting.
		Class<?> cls = null;
		String clsName = "com.zentafen.three.bubbleshooterclassic.free.MainActivity";
    	try {
	    		cls = Class.forName(clsName);
	    	} catch ( Exception e ) {
	    		Log.e( TAG, "GamePushReceiver:: Can't found " + clsName + " cls name!" );
	    		return;
	    	}

		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent gameIntent = new Intent(context, cls );
		
		// The type's ordinal travels to the launched activity as the "PushType" extra. Request
		// code 0 with FLAG_UPDATE_CURRENT makes every post reuse one PendingIntent and replace its
		// extras with the latest type.
		gameIntent.putExtra("PushType", type.ordinal());
		PendingIntent contentIntent = PendingIntent.getActivity( context, 0, gameIntent, PendingIntent.FLAG_UPDATE_CURRENT );
		
		// app_banner is used only when the package has no "app_icon" drawable; when it has one,
		// that drawable becomes the small icon and is also decoded as the large icon.
		int icon = R.drawable.app_banner;
		Resources resources = context.getResources();
		int id = resources.getIdentifier("app_icon", "drawable", context.getPackageName());
		if (id != 0)
			icon = id;
        Bitmap BitmapLogo = null;
        if (id != 0)
        	BitmapLogo = BitmapFactory.decodeResource(resources, id);
        // app_name and the message text are looked up by name in the running package's resources.
        id = resources.getIdentifier("app_name", "string", context.getPackageName());
        String appName = context.getString(id);
        // The resource name comes from PUSH_MESSAGE by ordinal, so LUCKY_ROLL (ordinal 1) shows
        // the "push_lucky_roll_txt" string.
        String text = context.getString(resources.getIdentifier(PUSH_MESSAGE[ type.ordinal() ], "string", context.getPackageName()));
        // Dismissing the notification sends this broadcast back to onReceive, where the
        // DELETE_NOTIFICATION_ACTION branch sets the cleared flag.
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0, new Intent(DELETE_NOTIFICATION_ACTION), 0);
        Notification notification;
        
        // From API 16 the builder's build() is used; older devices take the constructor path
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    		Notification.Builder notificationBuilder = new Notification.Builder(context);
    	
    		notificationBuilder.setSmallIcon(icon);
    		
    		if (null != BitmapLogo) {
    		    notificationBuilder.setLargeIcon(BitmapLogo);
    		}
    		
    		notificationBuilder.setContentTitle(appName);
    		notificationBuilder.setContentText(text);
    		
    		notificationBuilder.setContentIntent(contentIntent);
    		notificationBuilder.setDeleteIntent(deleteIntent);
    		notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
    		notificationBuilder.setAutoCancel(true);
    		notificationBuilder.setNumber(1);
    		
    		notification = notificationBuilder.build();
        }
        else {
    	    notification = new Notification(icon, appName, System.currentTimeMillis() );
    		notification.defaults |= Notification.DEFAULT_SOUND;
    		notification.flags = Notification.FLAG_AUTO_CANCEL;
    		
    		notification.contentIntent = contentIntent;
    		notification.deleteIntent = deleteIntent;
    		if (BitmapLogo != null)
    			notification.largeIcon = BitmapLogo;
    		// setLatestEventInfo is gone from newer SDKs; these devices still have it.
    		try {
    			Notification.class.getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class)
    					.invoke(notification, context, appName, text, contentIntent);
    		} catch (Exception e) {
    			Log.e(TAG, "setLatestEventInfo failed", e);
    		}
        }

        // Fixed id 1, so each new push replaces the one already shown instead of adding a second.
        notificationManager.notify(1, notification );
        
        // Marks a notification as showing; it returns to true when the user dismisses it or
        // cleanNotificationFlag runs.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(NOTIFICATION_CLEARED_KEY, false);
        editor.commit();
        // Only HEALTH and DISCOUNT record a time here; LUCKY_ROLL and UNLOCK_STAGE posts leave
        // their handlers untouched.
        if (type == PushType.HEALTH )
        	HeartPushHander.setFirstRecordPushTime(System.currentTimeMillis());
        else if(type == PushType.DISCOUNT){
        	DiscountPushHandler.recordPushTimes();
           	DiscountPushHandler.recordDiscountPushTime();        
        }
        
        debugPrint(TAG, "pushNotify::notifyUser===>to send");
	}
	
	/**
	 * The ordinals are also the ints the game passes to the nPushType methods: values()[3] is
	 * UNLOCK_STAGE, and an int outside 0..3 throws ArrayIndexOutOfBoundsException.
	 */
	enum PushType{
		HEALTH,
		LUCKY_ROLL,
		DISCOUNT,
		UNLOCK_STAGE,
	}
	
	
	void repeatTask(){
		Context context = mContext;
		// A reboot or force stop drops the alarm but not the persisted flag.
		boolean isStarted = mSharedPreferences.getBoolean(ALARM_TIME_START, false)
				&& PendingIntent.getBroadcast(context, 0, new Intent(ACTION_MYSELF_HALFHOUR), PendingIntent.FLAG_NO_CREATE) != null;
		// Schedules only when the flag is missing or no matching PendingIntent exists. After a
		// reboot the flag is still true but the FLAG_NO_CREATE lookup returns null, so the alarm
		// is set again.
		if (!isStarted) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MINUTE, DELAY_TIME);	
			
			Intent intent = new Intent(ACTION_MYSELF_HALFHOUR);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Same action and request code 0 as the FLAG_NO_CREATE lookup above, so that lookup
			// finds this alarm on later ticks.
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// repeat every DELAY_TIME minutes
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					cal.getTimeInMillis(), DELAY_TIME * 60 * 1000L, sender);
			
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean(ALARM_TIME_START, true);
			editor.commit();
		}
	}
	
	public static void AllowGameQuit(boolean isRequest){
		mAllowShowExitDialog = isRequest;
	}
	
	public static boolean IsAllowGameQuit(){
		return mAllowShowExitDialog;
	}
	
	/**
	 * Calls getContext and getPreferences first because the game can call this before any
	 * broadcast has set mContext.
	 */
	public static void cleanNotificationFlag(){
		getContext();
		getPreferences();
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(NOTIFICATION_CLEARED_KEY, true);
		editor.commit();
	}
	
	/**
	 * Resets both heart record times to 0.
	 */
	public static void CleanHealthPushRecordTime(){
		HeartPushHander.setFirstRecordPushTime(0);
		HeartPushHander.setRecordPushIndexTime(0);
	}
	
	
	public static void CleanPushRecordTime(int nPushType) {
		// Acts only on UNLOCK_STAGE, with recordTime(true); StartCountdown makes the same call
		// with false.
		PushType type = PushType.values()[nPushType];
		if(type == PushType.UNLOCK_STAGE){
			Log.d(TAG, "clean push record time call android!");
			UnlockStagePushHandler.recordTime(true);
			
		}	
	}


	public boolean haveDiscountInfo() {
		return DiscountPushHandler.haveDiscountInfo();
	}

	
	
	/**
	 * A null current Unity activity counts as the game being gone, and GameIsRunning then reports
	 * false without querying processes.
	 */
	static boolean GameIsKilled(){
		if(UnityPlayer.currentActivity == null){
			return true;
		}else {
			return false;
		}
	}
	
	static boolean GameIsRunning() {
		boolean isRunning = false;
		
		if (GameIsKilled()) {
			debugPrint(TAG, "game is Killed!");
		} else {

			// The game counts as running only when a process at IMPORTANCE_FOREGROUND has the
			// activity's package name; a null or empty process list, or a process only in the
			// background, gives false.
			ActivityManager activityManager = (ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
			if (procInfos == null || procInfos.size() == 0 ){
				debugPrint(TAG, "game lose running app process!");
				return isRunning;
			
			}
			
			for (Iterator<ActivityManager.RunningAppProcessInfo> iterator = procInfos.iterator(); iterator.hasNext();) {
				ActivityManager.RunningAppProcessInfo procInfo = iterator.next();
				if (procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					if (procInfo.processName.equals(UnityPlayer.currentActivity.getPackageName())) {
						isRunning = true;
						break;

					}
				}
			}
		
			if (!isRunning) {
				debugPrint(TAG, "game name not found in  running app process!");
			} 
		}
		
		return isRunning;
		
	}

	
	/**
	 * Fills mContext only while it is null; once onReceive has set it, it is kept until the next
	 * broadcast replaces it.
	 */
	static Context getContext(){
		if (mContext == null) {
			mContext = UnityPlayer.currentActivity;
		}
		return mContext;
	}
	
	public static SharedPreferences mSharedPreferences;
	public final static String GAME_PUSH_FILE = "gamePushFile";
	
	static SharedPreferences getPreferences(){
		getContext();
		
		// Opened once and cached; while no context is available it stays null and null is
		// returned.
		if (mSharedPreferences == null && mContext != null) {
			mSharedPreferences = mContext.getSharedPreferences(GAME_PUSH_FILE, Context.MODE_PRIVATE);
		}
		return mSharedPreferences;
	}
	
	/**
	 * The body is empty, so every debug message is discarded whatever mDebug holds.
	 */
	public static void debugPrint(String tag, String log ){
	}
	
	// ======================================  export to unity ================================= //
	public static void SetStageIdx(int stageIdx){
		UnlockStagePushHandler.recordStageIdx(stageIdx);
	}
	
	public static void SetHealthCount(int nCount) {
		HeartPushHander.setHeartCount(nCount);
	}
	
	public static int GetHealthCount(){
		return HeartPushHander.getHealthCount();
	}

    public static void ConsumeHealth(int nSub) {
    	HeartPushHander.consumeHealth(nSub);
	}

	public static void AddHealth(int nAdd) {
		HeartPushHander.addHeartCount(nAdd);
	}
	
	/**
	 * Maps the game's int to a PushType and asks that type's handler for its countdown value;
	 * DISCOUNT reports its discount duration.
	 */
	public static long GetCountdownTime(int nPushType) {
		
		long countDownTime;
		PushType type = PushType.values()[nPushType];
		if (type == PushType.HEALTH){
			countDownTime = HeartPushHander.getHealthCountdownTime();
		}else if (type == PushType.LUCKY_ROLL){
			countDownTime = LuckRollPushHandler.getLuckyRollCountdownTime();	
		}else if (type == PushType.DISCOUNT){
			countDownTime = DiscountPushHandler.getDiscountDurationTime();	
			
		}else if(type == PushType.UNLOCK_STAGE){
			Log.d(TAG, "get count down  record time call android!");
			countDownTime = UnlockStagePushHandler.getStageCountdownTime();
		}
		else {
			countDownTime = System.currentTimeMillis();
			
		}
		return countDownTime;
	}
	
	public static void RecordIsMoneyPlayer(boolean isPayer){
		DiscountPushHandler.recordIsConsumePlayer(isPayer);
	}
	
	public static void SetConsumeLevel(int nLevel){
		DiscountPushHandler.setConsumeLevel(nLevel);
	}
	
	public static int GetConsumeLevel(){
		return DiscountPushHandler.getConsumeLevel();
	}
	
	
	/**
	 * True only when an active network exists and reports itself available; any exception while
	 * querying gives false.
	 */
	public static boolean IsConnectToNet(){
		getContext();
		boolean isConnected = false;
		try {
			ConnectivityManager manager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if(info != null && info.isAvailable()){
				isConnected = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isConnected;
	}
	
	public static boolean HaveDiscountInfo() {
		return DiscountPushHandler.haveDiscountInfo();
	}
	
	/**
	 * Same int-to-type mapping as GetCountdownTime, returning each handler's recorded time.
	 */
	public static long GetRecordTime(int nPushType) {
		long time;
		
		PushType type = PushType.values()[nPushType];
		
		if(type == PushType.HEALTH){
			time = HeartPushHander.GetRecordTime();
		}else if(type == PushType.LUCKY_ROLL){
			time = LuckRollPushHandler.getRecordTime();
		}else if (type == PushType.DISCOUNT){
			time = DiscountPushHandler.getRecordTime();		
		}else if(type == PushType.UNLOCK_STAGE){
			Log.d(TAG, "get count down  record time call android!");
			time = UnlockStagePushHandler.getRecordTime();		
		}
		else {
			time = System.currentTimeMillis();
		}
		return time;
	}
	
	/**
	 * HEALTH has no case here, so passing 0 records nothing.
	 */
	public static void StartCountdown(int nPushType) {
		PushType type = PushType.values()[nPushType];
		if(type == PushType.DISCOUNT){
			DiscountPushHandler.recordDiscountCountDownTime();
		}else if (type == PushType.LUCKY_ROLL){
			LuckRollPushHandler.recordTime();	
		}else if (type == PushType.UNLOCK_STAGE){
			Log.d(TAG, "start count down  record time call android!");
			UnlockStagePushHandler.recordTime(false);	
		}
	}

	/**
	 * Uses the device's local hour from 0 to 23. DISCOUNT also passes at any hour on Saturday and
	 * Sunday: Sunday at 09:00 is true, Monday at 09:00 is false.
	 */
	boolean isUserFreeTime(PushType type){
		boolean result = false;
		Calendar c = Calendar.getInstance(); 
		int hour=c.get(Calendar.HOUR_OF_DAY);
		switch (type) {
		case HEALTH:
		case UNLOCK_STAGE:
			if (hour > 7 && hour < 24) 
				result = true;
			break;
			
		case LUCKY_ROLL:
			if ( (hour >= 12 && hour <= 14) || (hour >= 18 && hour <= 22) ) 
				result = true;
			break;
			
		case DISCOUNT:
			boolean isWeekend = (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY );
			if ( (hour >= 12 && hour <= 14) || (hour >= 18 && hour <= 22) || isWeekend )
				result = true;
			break;
		default:
			break;
		}
		return result;
	}

}
