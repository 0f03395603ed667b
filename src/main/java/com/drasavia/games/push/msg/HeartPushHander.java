package com.drasavia.games.push.msg;

/**
 * The player's lives and their recovery countdown, kept in the receiver's preferences. The
 * countdown's record time is the first record push time: when it started, 0 while none runs.
 */
public class HeartPushHander {
	/** Twenty minutes to recover one life. */
	public static final long HEALTH_COUNTDOWN_TIME = 20 * 60 * 1000L;
	static final String HEART_COUNT_KEY = "HeartCount";
	static final String FIRST_RECORD_PUSH_TIME_KEY = "HeartFirstRecordPushTime";
	static final String RECORD_PUSH_INDEX_TIME_KEY = "HeartRecordPushIndexTime";

	public static void setHeartCount(int count) {
		GamePushReceiver.getPreferences().edit().putInt(HEART_COUNT_KEY, count).commit();
	}

	public static int getHealthCount() {
		return GamePushReceiver.getPreferences().getInt(HEART_COUNT_KEY, 0);
	}

	public static void addHeartCount(int add) {
		setHeartCount(getHealthCount() + add);
	}

	/** Never goes below 0; starts the recovery countdown unless one runs. */
	public static void consumeHealth(int sub) {
		setHeartCount(Math.max(0, getHealthCount() - sub));
		if (GetRecordTime() == 0) {
			setFirstRecordPushTime(System.currentTimeMillis());
		}
	}

	public static long getHealthCountdownTime() {
		return HEALTH_COUNTDOWN_TIME;
	}

	public static long GetRecordTime() {
		return GamePushReceiver.getPreferences().getLong(FIRST_RECORD_PUSH_TIME_KEY, 0);
	}

	public static void setFirstRecordPushTime(long time) {
		GamePushReceiver.getPreferences().edit().putLong(FIRST_RECORD_PUSH_TIME_KEY, time).commit();
	}

	public static void setRecordPushIndexTime(long time) {
		GamePushReceiver.getPreferences().edit().putLong(RECORD_PUSH_INDEX_TIME_KEY, time).commit();
	}
}
