/*
 * Keeps the index state cache in step with the repository manager: when repositories are closed or
 * the repository set is updated, it asks the cache to drop states no longer under an open
 * repository. Event start, finish and state-change notices are ignored.
 */
package com.miratra.norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

import norterex.RepoRef2;
import norterex.RepositoryEvent;
import norterex.RepositoryManagerListener;

class IndexCacheListener implements RepositoryManagerListener {

	final IndexStateCache cache;

	IndexCacheListener(IndexStateCache indexStateCache) {
		this.cache = indexStateCache;
	}

	@Override
	public void repositoriesClosed(@NotNull Set repositories) {
		this.cache.disposeUnused();
	}

	@Override
	public void eventStarted(@NotNull RepositoryEvent event) {
	}

	@Override
	public void eventFinished(@NotNull RepositoryEvent event) {
	}

	@Override
	public void repositoriesUpdated(@NotNull Set added, @NotNull Set removed, @NotNull Set changed) {
		this.cache.disposeUnused();
	}

	@Override
	public void repositoryStateChanged(@NotNull RepoRef2 repository, boolean switched) {
	}
}
