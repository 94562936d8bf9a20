package com.zentetec.on.utils.general;

import java.util.Timer;
import java.util.TimerTask;

/** Cancels a timer or task; each returns null for the caller to store. */
public class TimerUtils {

	public static Timer cancelTimer(Timer timer) {
		if (timer != null) timer.cancel();
		return null;
	}

	public static TimerTask cancelTimerTask(TimerTask task) {
		if (task != null) task.cancel();
		return null;
	}
}
