/*
 * Processes repository state entries, skipping the hidden entry outside debug builds, and makes
 * sure each key the repository does not already hold has a task in the state cache.
 */
package com.miratra.norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

import norterex.ActionBase;
import norterex.ConfigDefault;
import norterex.MenuEntry;
import norterex.RepositoryState;
import norterex.StateCache;
import norterex.StateKey;
import norterex.StateProcessor;

class RepositoryStateFilter extends StateProcessor {

	private final Set ignored;
	final RepositoryState repository;
	final StateCache stateCache;
	final StateRefresher owner;

	RepositoryStateFilter(StateRefresher owner, RepositoryState repository, StateCache stateCache) {
		this.owner = owner;
		this.repository = repository;
		this.stateCache = stateCache;
		this.ignored = repository.getKeys();
	}

	@Override
	protected void processEntry(@NotNull MenuEntry entry) {
		if (!ConfigDefault.isDebugBuild() && entry.getKey().equals(StateKey.HIDDEN)) {
			return;
		}
		super.processEntry(entry);
	}

	@Override
	protected void processKey(@NotNull StateKey key) {
		if (this.ignored.contains(key)) {
			return;
		}
		// A key without a task gets a started no-op task, so later passes find the entry and
		// create nothing new.
		if (this.stateCache.getTasks().get(key) == null) {
			ActionBase task = new NoOpStateTask(this);
			task.start();
			this.stateCache.put(key, task);
		}
	}
}
