/*
 * Delayed timer whose run hands control to the memory monitor, which collects garbage for the
 * pending batch of reasons.
 */
package com.miratra.norterex;

import norterex.DelayedTimer;

class GcCollectionTimer extends DelayedTimer {

	final MemoryMonitor monitor;

	GcCollectionTimer(MemoryMonitor memoryMonitor, long delay, boolean repeat) {
		super(delay, repeat);
		this.monitor = memoryMonitor;
	}

	@Override
	protected void run() {
		this.monitor.collectGarbage();
	}
}
