/*
 * Runs registered Runnables repeatedly on one shared Timer thread, each at its own interval. The
 * singleton schedules itself on first use, ticking every 500 ms after a 1 s delay. Each tick runs,
 * one after another, every task whose interval has passed and records its run time.
 */
package cn.xiaoneng.util2;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 计时循环线程，用于定时运行runnable任务
 */

public class RunnableScheduler extends TimerTask {

	private static RunnableScheduler instance = null;
	private Map runnableIntervals = null; // key是待运行的runnable的任务，value是此任务间隔时间，单位为毫秒
	private Map lastRunTimes = null; // key是待运行的runnable的任务，value是此任务上一次的运行时间
	private Timer timer = null;
	/**
	 * Length of one tick; a task's real period is its interval rounded up to whole ticks.
	 */
	private final long periodMillis = 500; // 单位：毫秒ms

	private RunnableScheduler() {
		// Concurrent maps, since callers add and remove on their own threads, and a runnable may
		// remove itself, while the timer thread iterates.
		runnableIntervals = new ConcurrentHashMap();
		lastRunTimes = new ConcurrentHashMap();

		startTimer();
	}

	public static RunnableScheduler getInstance() {
		if (instance == null)
			instance = new RunnableScheduler();

		return instance;
	}

	/**
	 * 启动计时器
	 */
	private void startTimer() {
		// A TimerTask can be scheduled only once, so the timer is created and started a single
		// time.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(this, 1000, periodMillis);
		}
	}

	/**
	 * 移除某个任务
	 */
	public void removeRunnable(final Runnable runnable) {
		try {
			if (runnable != null) {
				// Both maps are cleared, so adding the same runnable again later makes it due on
				// the next tick.
				if (runnableIntervals.containsKey(runnable)) {
					Logger.debug("removeRunable:", runnable.getClass().toString());
					runnableIntervals.remove(runnable);
					if (lastRunTimes.containsKey(runnable))
						lastRunTimes.remove(runnable);
				}
			}
		} catch (Exception e) {
			Logger.error("Exception",e.toString());
		}
	}

	/**
	 * 添加某个任务
	 */
	public void addRunnable(final Runnable runnable, final long timeInterval) {
		try {
			// Null runnables and intervals of zero or less are ignored. A runnable that is already
			// registered keeps its first interval, so changing it needs removeRunnable first.
			if (runnable != null && timeInterval > 0) {
				if (!runnableIntervals.containsKey(runnable)) {
					Logger.debug("addRunable :", runnable.getClass().toString(), "timeinterval:",
							Long.valueOf(timeInterval).toString());
					runnableIntervals.put(runnable, timeInterval);
					// A last-run time of 0 makes the task due on the very next tick.
					lastRunTimes.put(runnable, 0l);
				}
			}
		} catch (Exception e) {
			Logger.error("Exception",e.toString());
		}
	}

	@Override
	public void run() {
		Runnable runnable = null;
		Long timeInterval = 0l;
		Long lastRunTime = 0l;
		try {
			if (runnableIntervals != null && runnableIntervals.size() > 0) {
				long curTime = System.currentTimeMillis();
				Set keys = runnableIntervals.keySet();
				Iterator ite = keys.iterator();
				while (ite.hasNext()) {
					runnable = (Runnable) ite.next();
					if (runnable != null) {
						timeInterval = (Long) runnableIntervals.get(runnable);
						if (timeInterval != null) {
							lastRunTime = (Long) lastRunTimes.get(runnable);
							// The test is strictly greater than. With 500 ms ticks, a 1000 ms task
							// first run at time 0 runs next at about 1500 rather than 1000, since
							// at 1000 the difference only equals the interval.
							if (lastRunTime == null || (curTime - lastRunTime) > timeInterval) {
								lastRunTimes.put(runnable, curTime);
								// The task runs on the timer thread after its time is recorded. A
								// slow task delays all the others, and an exception from one skips
								// the rest of this tick, while later ticks go on.
								runnable.run();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.w("", e.toString());
		}
	}
}
