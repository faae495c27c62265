/*
 * Requests a forced collection, with the usage check skipped, after repositories are closed, but
 * only when every repository in the closed set reports that it is not open.
 */
package com.miratra.norterex;

import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import norterex.RepoRef2;
import norterex.RepositoryEvent;
import norterex.RepositoryManagerListener;

class RepositoryCloseListener implements RepositoryManagerListener {

	final MemoryMonitor monitor;

	RepositoryCloseListener(MemoryMonitor memoryMonitor) {
		this.monitor = memoryMonitor;
	}

	@Override
	public void repositoriesClosed(@NotNull Set set) {
		boolean open = true;
		Iterator iterator = set.iterator();
		while (iterator.hasNext()) {
			RepoRef2 repository = (RepoRef2) iterator.next();
			// The flag stays true only while every repository reports isOpen false; an empty set
			// leaves it true and still requests a collection.
			open &= !repository.isOpen();
		}
		if (open) {
			this.monitor.requestCollection(true, "repository-closed", true);
		}
	}

	@Override
	public void eventStarted(@NotNull RepositoryEvent event) {
	}

	@Override
	public void eventFinished(@NotNull RepositoryEvent event) {
	}

	@Override
	public void repositoriesUpdated(@NotNull Set added, @NotNull Set removed, @NotNull Set changed) {
	}

	@Override
	public void repositoryStateChanged(@NotNull RepoRef2 repository, boolean switched) {
	}
}
