/*
 * Watches heap usage and triggers System.gc in batches. A repeating check timer samples usage; a
 * high sample pauses that timer and schedules the one-shot collection timer, and after
 * collectGarbage a wait timer restarts the check once a collection has been observed. Requests
 * from frames, repository closes, task completions and window deactivation join the same list of
 * pending reasons, guarded by the lock on gcTimer; the high-usage counter is guarded by the
 * monitor instance.
 */
package com.miratra.norterex;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.BackgroundOperations;
import norterex.Clock;
import norterex.DelayedTimer;
import norterex.FrameManager;
import norterex.ImageLoader;
import norterex.LoggerFactory;
import norterex.Logger;
import norterex.NotificationCenter;
import norterex.RepoRegistry;
import norterex.RepositoryManager;
import norterex.Settings;
import norterex.Severity;
import norterex.TaskCompletionListener;
import norterex.TaskRunner;
import norterex.TreeEntry;

class MemoryMonitor {

	/**
	 * High samples needed before a warning, at least 1, default 5; each further high sample warns
	 * again, since the count resets only on a low sample.
	 */
	private static final int highMemoryCountThreshold = Settings.getInt("gc.highMemoryUsageCountToReport", 1, Integer.MAX_VALUE, 5);
	private static final int memoryCheckIntervalMillis = Settings.getInt("gc.highMemoryUsageCheckInterval", 1000, Integer.MAX_VALUE, 5000);
	private static final Logger LOG = LoggerFactory.getLogger("norterex.memory");
	private final List pendingReasons;
	private final NotificationCenter context;
	final TaskRunner settings;
	private final DelayedTimer gcTimer;
	final DelayedTimer memoryCheckTimer;
	private int highUsageCount;
	private static MemoryMonitor instance;

	public static void install(@NotNull RepoRegistry repositories, @NotNull RepositoryManager repositories2, @NotNull BackgroundOperations backgroundOperations, @NotNull NotificationCenter notificationCenter, @NotNull FrameManager frameControl, @NotNull TaskRunner storage) {
		MemoryMonitor memoryMonitor = start(notificationCenter, storage);
		frameControl.addListener(new FrameRemovalListener(memoryMonitor));
		// Completions request unforced collections with checkUsage false, so they go ahead only
		// when the application is inactive and usage is high.
		repositories.addCompletionListener((TaskCompletionListener) () -> memoryMonitor.requestCollection(false, "background-task-completion", false));
		backgroundOperations.addCompletionListener(() -> memoryMonitor.requestCollection(false, "background-operation-completion", false));
		repositories2.addListener(new RepositoryCloseListener(memoryMonitor));
	}

	// the program's one watchdog, on its timer and on the deactivation of the program's windows (the start uses it while nothing
	// reports frame, repository and task events)
	@NotNull
	static synchronized MemoryMonitor start(@NotNull NotificationCenter notificationCenter, @NotNull TaskRunner taskRunner) {
		if (instance == null) {
			MemoryMonitor memoryMonitor = new MemoryMonitor(notificationCenter, taskRunner);
			ImageLoader.asyncExec(() -> ImageLoader.addShellListener((deactivated, activated) -> memoryMonitor.requestCollection(false, "deactivation", true)));
			instance = memoryMonitor;
		}
		return instance;
	}

	private MemoryMonitor(@NotNull NotificationCenter localValueStore, @NotNull TaskRunner context) {
		this.pendingReasons = new ArrayList<>();
		this.context = localValueStore;
		this.settings = context;
		// One-shot timer with a 1 s delay, so requests arriving within that second share one
		// collection.
		this.gcTimer = new GcCollectionTimer(this, 1000L, false);
		this.memoryCheckTimer = new MemoryCheckTimer(this, memoryCheckIntervalMillis, true);
		this.memoryCheckTimer.start();
	}

	/**
	 * force skips the inactivity test and checkUsage true skips the high-usage test, since usage
	 * is sampled only when it is false. Example: frame removal passes true and true and always
	 * reaches the scheduling step.
	 */
	final void requestCollection(boolean force, String reason, boolean checkUsage) {
		if (!force) {
			// unforced collections only run while the application is known to be inactive
			Boolean active = ImageLoader.syncExec(() -> ImageLoader.getApplication().isActive(), null);
			// A null result is treated like an active application and drops the request.
			if (active == null || active) {
				return;
			}
		}
		if (!checkUsage && MemoryMonitor.sampleHighUsage() == null) {
			return;
		}
		Object object = this.gcTimer;
		synchronized (object) {
			this.pendingReasons.add(reason);
			// If a collection is already pending, the reason only joins its batch.
			if (this.gcTimer.isScheduled()) {
				return;
			}
			this.gcTimer.schedule();
		}
	}

	final void collectGarbage() {
		ArrayList reasons;
		Object object = this.gcTimer;
		synchronized (object) {
			// Takes and clears the batch under the same lock as requestCollection, so reasons
			// added from here on start a new batch.
			reasons = new ArrayList<>(this.pendingReasons);
			this.pendingReasons.clear();
		}
		// Sampled before System.gc so the wait timer can tell whether a collection ran after this
		// point.
		long gcCount = MemoryMonitor.totalGcCount();
		// One-element holder filled after construction so the wait timer can reschedule itself.
		DelayedTimer[] timers = new DelayedTimer[1];
		DelayedTimer timer = new GcWaitTimer(this, 100L, false, gcCount, timers);
		timers[0] = timer;
		timer.start();
		long startMillis = Clock.now();
		System.gc();
		long stopMillis = Clock.now();
		if (!LOG.isDisabled()) {
			LOG.debug("Invocation of garbage collector due to " + reasons + " took " + (stopMillis - startMillis) + "ms.");
		}
	}

	final void checkMemory() {
		MemorySample sp = MemoryMonitor.sampleHighUsage();
		if (sp == null) {
			MemoryMonitor memoryMonitor = this;
			synchronized (memoryMonitor) {
				this.highUsageCount = 0;
			}
			return;
		}
		int count = 0;
		MemoryMonitor memoryMonitor = this;
		synchronized (memoryMonitor) {
			count = ++this.highUsageCount;
		}
		LOG.debug("High memory usage detected (" + this.highUsageCount + "/" + highMemoryCountThreshold + "): " + sp.usedMemory + " bytes (totalMemory=" + sp.totalMemory + ",freeMemory=" + sp.freeMemory + ")");
		// Example with the default threshold 5: the fifth high sample without a low one in between
		// raises the notice.
		if (count >= highMemoryCountThreshold) {
			new MemoryUsageNotice(this, "high-memory-usage", null, "High memory usage", Severity.WARNING, null, true, this.context).show();
			Object object = this.gcTimer;
			synchronized (object) {
				this.pendingReasons.add("High memory usage");
			}
		}
		// Pauses the periodic check until the wait timer restarts it; the collection is scheduled
		// even below the threshold.
		this.memoryCheckTimer.stop();
		this.gcTimer.schedule();
	}

	static long totalGcCount() {
		long collectionCount;
		// Returns the smallest count among collectors reporting one; negative counts are skipped,
		// and if none reports, Integer.MAX_VALUE is returned. Example: counts 12 and 3 give 3.
		long gcCount = Integer.MAX_VALUE;
		for (GarbageCollectorMXBean gcMXBean : ManagementFactory.getGarbageCollectorMXBeans()) {
			collectionCount = gcMXBean.getCollectionCount();
			if (collectionCount < 0) continue;
			gcCount = Math.min(gcCount, collectionCount);
		}
		return gcCount;
	}

	@Nullable
	private static MemorySample sampleHighUsage() {
		Runtime runtime = Runtime.getRuntime();
		long totalMemory = runtime.totalMemory();
		long freeMemory = runtime.freeMemory();
		long usedMemory = totalMemory - freeMemory;
		// High means at least 70% of the maximum heap in use. Example: with a 1000 MB maximum, 700
		// MB used returns a sample and 699 MB returns null.
		if ((double) usedMemory < (double) runtime.maxMemory() * 0.7) {
			return null;
		}
		return new MemorySample(totalMemory, freeMemory, usedMemory);
	}
}
