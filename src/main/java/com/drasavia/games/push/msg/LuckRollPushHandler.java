package com.drasavia.games.push.msg;

/**
 * The lucky-roll countdown, kept in the receiver's preferences. Its record time is when the
 * countdown started, 0 while none runs.
 */
public class LuckRollPushHandler {
	/** Four hours between lucky rolls. */
	public static final long LUCKY_ROLL_COUNTDOWN_TIME = 4 * 60 * 60 * 1000L;
	static final String RECORD_TIME_KEY = "LuckyRollRecordTime";

	public static void recordTime() {
		GamePushReceiver.getPreferences().edit().putLong(RECORD_TIME_KEY, System.currentTimeMillis()).commit();
	}

	public static long getRecordTime() {
		return GamePushReceiver.getPreferences().getLong(RECORD_TIME_KEY, 0);
	}

	public static long getLuckyRollCountdownTime() {
		return LUCKY_ROLL_COUNTDOWN_TIME;
	}

	public static boolean isOverTime() {
		long start = getRecordTime();
		return start > 0 && System.currentTimeMillis() - start >= LUCKY_ROLL_COUNTDOWN_TIME;
	}
}
