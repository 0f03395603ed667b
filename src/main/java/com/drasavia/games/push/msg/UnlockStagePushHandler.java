package com.drasavia.games.push.msg;

/**
 * The stage-unlock countdown, kept in the receiver's preferences. Its record time is when the
 * countdown started, 0 while none runs.
 */
public class UnlockStagePushHandler {
	/** Two hours until the next stage unlocks. */
	public static final long STAGE_COUNTDOWN_TIME = 2 * 60 * 60 * 1000L;
	static final String STAGE_IDX_KEY = "UnlockStageIdx";
	static final String RECORD_TIME_KEY = "UnlockStageRecordTime";

	public static void recordStageIdx(int stageIdx) {
		GamePushReceiver.getPreferences().edit().putInt(STAGE_IDX_KEY, stageIdx).commit();
	}

	/** clean stops the countdown; otherwise it starts now. */
	public static void recordTime(boolean clean) {
		long time = clean ? 0 : System.currentTimeMillis();
		GamePushReceiver.getPreferences().edit().putLong(RECORD_TIME_KEY, time).commit();
	}

	public static long getRecordTime() {
		return GamePushReceiver.getPreferences().getLong(RECORD_TIME_KEY, 0);
	}

	public static long getStageCountdownTime() {
		return STAGE_COUNTDOWN_TIME;
	}

	public static boolean isOverTime() {
		long start = getRecordTime();
		return start > 0 && System.currentTimeMillis() - start >= STAGE_COUNTDOWN_TIME;
	}
}
