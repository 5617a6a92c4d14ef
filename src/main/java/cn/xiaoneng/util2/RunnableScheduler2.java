/*
 * Runs registered Runnables, each at its own interval, from one Timer that ticks every second. The
 * scheduler is itself the TimerTask. addRunnable records the runnable with a last-run time of 0
 * and starts the timer on first use. Each tick of run invokes every runnable whose last run is
 * older than its interval, on the timer thread. removeRunnable drops the runnable from both maps.
 */
package cn.xiaoneng.util2;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class RunnableScheduler2 extends TimerTask {

	private Map tasks;
	//用于记录最后一次执行该组件的时间
	private Map lastRunTimes;
	/**
	 * Tick period in milliseconds, used as both the initial delay and the repeat period.
	 */
	private final long interval = 1000;

	private Timer timer = null;;

	public RunnableScheduler2() {
		// Concurrent maps, since callers add and remove on their own threads while the timer thread
		// iterates.
		tasks = new ConcurrentHashMap();
		lastRunTimes = new ConcurrentHashMap();

	}

	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
			// The task passed to the timer is this object, so the tick runs run() below.
			timer.schedule(this, this.interval, this.interval);
		}
	}
	
	private void stopTimer(){
		if(timer == null){
			timer.cancel();
			timer = null;
		}
	}

	public void removeRunnable(final Runnable runnable) {
		try {
			if (runnable != null && tasks.containsKey(runnable)) {

				Logger.debug("removeRunable:", runnable.getClass()
						.toString());
				tasks.remove(runnable);

				if (lastRunTimes.containsKey(runnable)) {
					lastRunTimes.remove(runnable);
				}

				if (tasks.size() == 0) {
					stopTimer();
				}
			}

		} catch (final Exception e) {
			Logger.error("Exception", e.toString());
		}
	}

	public void addRunnable(final Runnable runnable, final long timeInterval) {

		try {
			// Null runnables and non-positive intervals are ignored. So is a runnable that is
			// already registered, and it keeps its first interval.
			if (runnable != null && timeInterval > 0 && !tasks.containsKey(runnable)) {

				startTimer();
				Logger.debug("addRunable :", runnable.getClass()
						.toString(), "timeinterval:", Long.valueOf(timeInterval)
						.toString());
				tasks.put(runnable, Long.valueOf(timeInterval));

				// 初始化最后一次执行的时间
				lastRunTimes.put(runnable, Long.valueOf(0));
			}
		} catch (final Exception e) {
			Logger.error("Exception", e.toString());
		}
	}

	@Override
	public void run() {

		try {
			if (this.tasks == null || this.tasks.size() <= 0) {
				return;
			}

			final long syscurrentTimeLong = System.currentTimeMillis();
			final Iterator it = tasks.keySet().iterator();

			// The maps are concurrent, so a change from another thread during this loop does not
			// throw.
			while (it.hasNext()) {
				final Object object = it.next();

				if (object != null) {

					Long timeinterval = (Long) tasks.get(object);
					if (timeinterval != null) {

						Long lastRunTime = (Long) lastRunTimes.get(object);
						// A last-run time of 0 makes a new runnable fire on the next tick. The
						// comparison is strict and ticks come 1000 ms apart, so an interval of
						// 1000 runs on about every second tick, roughly every 2 s.
						if ((lastRunTime == null)
								|| ((syscurrentTimeLong - lastRunTime.longValue()) > timeinterval
										.longValue())) {
							// The time is recorded before the call, so a runnable that throws
							// still waits a full interval. The catch sits outside the loop, so
							// that exception also skips the remaining runnables for this tick.
							lastRunTimes.put(object,
									Long.valueOf(syscurrentTimeLong));

							((Runnable) object).run();
						}

					}

				}
			}

		} catch (final Exception e) {
			Log.w("", e.toString());
		}

	}

}
