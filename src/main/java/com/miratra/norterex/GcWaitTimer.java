/*
 * Polls after a collection until the JVM's collector count rises, then restarts the memory
 * monitor's periodic usage check; the holder array lets the timer reschedule itself.
 */
package com.miratra.norterex;

import norterex.DelayedTimer;

class GcWaitTimer extends DelayedTimer {

	private final long startMillis;
	/**
	 * Smallest collector count sampled just before System.gc; the wait ends once the current value
	 * exceeds it.
	 */
	final long gcCountAtStart;
	final DelayedTimer[] timers;
	final MemoryMonitor monitor;

	GcWaitTimer(MemoryMonitor memoryMonitor, long delay, boolean repeat, long gcCount, DelayedTimer[] timerHolder) {
		super(delay, repeat);
		this.startMillis = System.currentTimeMillis();
		this.monitor = memoryMonitor;
		this.gcCountAtStart = gcCount;
		this.timers = timerHolder;
	}

	@Override
	protected void run() {
		// gives up after 10 seconds; otherwise polls until a collection has happened
		if (System.currentTimeMillis() > this.startMillis + 10000L) {
			return;
		}
		if (MemoryMonitor.totalGcCount() <= this.gcCountAtStart) {
			this.timers[0].schedule();
			return;
		}
		this.monitor.memoryCheckTimer.schedule();
	}
}
