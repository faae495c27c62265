/*
 * Debounces line edits per file. scheduleLeft queues an apply task and scheduleRight a revert
 * task, each keyed by path in its own map. A 500 ms timer then submits the task to the task
 * runner, but only if no newer task for that path has replaced it in the meantime. Both schedule
 * methods call ImageLoader.checkThread before touching the maps.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class DelayedUpdateQueue implements TaskQueue {
	/**
	 * Latest unsubmitted apply task per path; kept apart from rightTasks so an apply and a revert
	 * for the same path never replace each other.
	 */
	private final Map leftTasks = new HashMap();
	private final Map rightTasks = new HashMap();
	private final ContextFactory contextFactory;
	private final ClientEnvironmentFactory environmentFactory;
	private final TaskRunner taskQueue;
	private final DiffOptions callbacks;

	protected DelayedUpdateQueue (
			@NotNull ContextFactory contextFactory,
			@NotNull ClientEnvironmentFactory environmentFactory,
			@NotNull TaskRunner taskQueue,
			@NotNull DiffOptions callbacks) {

		this.contextFactory = contextFactory;
		this.environmentFactory = environmentFactory;
		this.taskQueue = taskQueue;
		this.callbacks = callbacks;
	}

	protected final void scheduleLeft (
			RefKeyPath contentsKey,
			BlockList blockList,
			LineContents lineContents,
			LineSeparatorInfo lineSeparatorInfo) {

		ImageLoader.checkThread();
		PendingTask task = new ApplyLinesTask(contentsKey, blockList, lineContents, lineSeparatorInfo, this.environmentFactory, this.contextFactory);
		this.putTask(contentsKey.getPath(), task, this.leftTasks);
	}

	protected final void scheduleRight (
			RefKeyPath contentsKey,
			BlockList blockList,
			LineContents lineContents,
			LineSeparatorInfo lineSeparatorInfo) {

		ImageLoader.checkThread();
		PendingTask task = new RevertLinesTask(contentsKey, blockList, lineContents, lineSeparatorInfo, this.environmentFactory, this.contextFactory);
		this.putTask(contentsKey.getPath(), task, this.rightTasks);
	}

	private void putTask (Path contentsKey, PendingTask task, Map taskMap) {
		taskMap.put(contentsKey, task);
		// only the most recent task for a path is submitted after the delay
		ImageLoader.timerExec(500, () -> {
			// Identity check: if two edits to one path arrive within the delay, the first timer
			// finds the second task in the map and does nothing, so only the last task is
			// submitted.
			if (task == taskMap.get(contentsKey)) {
				taskMap.remove(contentsKey);
				DelayedUpdateQueue.this.taskQueue.submit(new ScheduledTask(task, CommandResult.DEFAULT, TaskOptions.DEFAULT, DelayedUpdateQueue.this.callbacks));
			}
		});
	}
}
