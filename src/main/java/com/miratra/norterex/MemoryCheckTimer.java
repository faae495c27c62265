/*
 * Repeating delayed timer whose run triggers the memory monitor's usage check.
 */
package com.miratra.norterex;

import norterex.DelayedTimer;

class MemoryCheckTimer extends DelayedTimer {

	final MemoryMonitor monitor;

	MemoryCheckTimer(MemoryMonitor memoryMonitor, long delay, boolean repeat) {
		super(delay, repeat);
		this.monitor = memoryMonitor;
	}

	@Override
	protected void run() {
		this.monitor.checkMemory();
	}
}
