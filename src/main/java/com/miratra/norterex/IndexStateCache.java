/*
 * Caches index states per root folder and rereads a state when it is missing or no longer up to
 * date. Entries are kept only while their folder or an ancestor is an open repository; the
 * listener registered in the constructor calls disposeUnused on repository changes, which drops
 * entries failing that test together with any cached entries below them. The map is touched only
 * from the synchronized public methods and the private helpers they call.
 */
package com.miratra.norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import norterex.IndexState;
import norterex.IndexStateReader;
import norterex.Logger;
import norterex.LoggerFactory;
import norterex.ProgressMonitor2;
import norterex.RepoRef2;
import norterex.RepoSource;
import norterex.RepositoryManager;

class IndexStateCache implements IndexStateReader {
	private static final Logger LOG = LoggerFactory.getLogger("norterex.index.cache");
	private final Map stateCache;
	private final RepositoryManager repositories;

	public IndexStateCache(RepositoryManager repositories) {
		this.stateCache = new HashMap();
		this.repositories = repositories;
		repositories.addListener(new IndexCacheListener(this));
	}

	@Override
	public synchronized IndexState readIndexState(@NotNull RepoSource repository) {
		// Repositories with a linked index share the cache entry of that index root rather than
		// using their own root.
		Path infoRoot = repository.hasLinkedIndex() ? repository.getLinkedIndexRoot() : repository.getRoot();
		IndexState indexState = (IndexState) this.stateCache.get(infoRoot);
		if (indexState == null || !IndexState.isUpToDate(indexState, repository)) {
			long startNanos = System.nanoTime();
			indexState = IndexState.read(repository, ProgressMonitor2.NONE);
			long stopNanos = System.nanoTime();
			LOG.debug("Reading index for " + infoRoot + " took " + (stopNanos - startNanos) / 1000000L + "ms");
			// A state read for a folder outside any open repository is still returned, just not
			// stored.
			if (this.shouldCache(infoRoot)) {
				LOG.debug("Caching state for " + infoRoot);
				this.stateCache.put(infoRoot, indexState);
			}
		}
		return indexState;
	}

	public synchronized void disposeUnused() {
		// Iterates a copy of the keys because entries are removed from the map inside the loop.
		HashSet<Path> roots = new HashSet<>(this.stateCache.keySet());
		for (Path root : roots) {
			if (this.shouldCache(root)) continue;
			this.disposeStates(root);
		}
	}

	private void disposeStates(@NotNull Path folder) {
		HashSet<Path> roots = new HashSet<>(this.stateCache.keySet());
		for (Path root : roots) {
			// Path.startsWith compares whole name elements, so /repo covers /repo/sub but not
			// /repo2.
			if (!root.startsWith(folder)) continue;
			LOG.debug("Disposing states " + root);
			this.stateCache.remove(root);
		}
	}

	// a state is cached while the folder or one of its parents is an open repository
	private boolean shouldCache(@NotNull Path folder) {
		// Example: for /repos/app/sub it checks /repos/app/sub, /repos/app, /repos and the root,
		// returning true if any of them is an open repository.
		while (folder != null) {
			RepoRef2 repository = this.repositories.getRepository(folder);
			if (repository != null && repository.isOpen()) {
				return true;
			}
			folder = folder.getParent();
		}
		return false;
	}
}
