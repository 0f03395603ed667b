package com.drasavia.games.push.msg;

import android.content.SharedPreferences;

/**
 * The discount offer and what is known of the player's spending, kept in the receiver's
 * preferences. The offer's record time is when it started, 0 while none has.
 */
public class DiscountPushHandler {
	/** An offer runs for one day. */
	public static final long DISCOUNT_DURATION_TIME = 24 * 60 * 60 * 1000L;
	static final String CONSUME_PLAYER_KEY = "DiscountConsumePlayer";
	static final String CONSUME_LEVEL_KEY = "DiscountConsumeLevel";
	static final String RECORD_TIME_KEY = "DiscountRecordTime";
	static final String PUSH_TIMES_KEY = "DiscountPushTimes";
	static final String PUSH_TIME_KEY = "DiscountPushTime";

	public static void recordIsConsumePlayer(boolean isPayer) {
		GamePushReceiver.getPreferences().edit().putBoolean(CONSUME_PLAYER_KEY, isPayer).commit();
	}

	public static void setConsumeLevel(int level) {
		GamePushReceiver.getPreferences().edit().putInt(CONSUME_LEVEL_KEY, level).commit();
	}

	public static int getConsumeLevel() {
		return GamePushReceiver.getPreferences().getInt(CONSUME_LEVEL_KEY, 0);
	}

	public static void recordDiscountCountDownTime() {
		GamePushReceiver.getPreferences().edit().putLong(RECORD_TIME_KEY, System.currentTimeMillis()).commit();
	}

	public static long getRecordTime() {
		return GamePushReceiver.getPreferences().getLong(RECORD_TIME_KEY, 0);
	}

	public static long getDiscountDurationTime() {
		return DISCOUNT_DURATION_TIME;
	}

	/** An offer has started and its duration has not passed. */
	public static boolean haveDiscountInfo() {
		long start = getRecordTime();
		return start > 0 && System.currentTimeMillis() - start < DISCOUNT_DURATION_TIME;
	}

	/** Counts the discount reminders posted. */
	public static void recordPushTimes() {
		SharedPreferences preferences = GamePushReceiver.getPreferences();
		preferences.edit().putInt(PUSH_TIMES_KEY, preferences.getInt(PUSH_TIMES_KEY, 0) + 1).commit();
	}

	public static void recordDiscountPushTime() {
		GamePushReceiver.getPreferences().edit().putLong(PUSH_TIME_KEY, System.currentTimeMillis()).commit();
	}
}
