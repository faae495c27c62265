/*
 * When an application frame is removed, asks the memory monitor for a forced collection with the
 * usage check skipped; frame additions are ignored.
 */
package com.miratra.norterex;

import norterex.AppFrame;
import norterex.FrameListener;

class FrameRemovalListener implements FrameListener {

	final MemoryMonitor monitor;

	FrameRemovalListener(MemoryMonitor memoryMonitor) {
		this.monitor = memoryMonitor;
	}

	@Override
	public void frameAdded(AppFrame frame) {
	}

	@Override
	public void frameRemoved(AppFrame frame) {
		this.monitor.requestCollection(true, "frame-removal", true);
	}
}
