/*
 * Hands out RepoConfig objects so that each path has at most one holder at a time. Each path gets
 * a ParsedSection lock whose entries queue pending IndexedName requests and whose header is the
 * current holder. openKeyed queues a request, waits until there is no holder and no pending
 * request with a smaller key, then takes the path. close clears the holder and wakes the waiters.
 * getValue closes everything and remembers the configs in closedRepos, so later close or getKey
 * calls on them are accepted.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ensures only one thread is working on one repository at any time.
 */
public final class RepositoryPool implements KeyedRepositoryProvider {
	private static final boolean debug = Settings.getBoolean("repository.pool.debug", false);
	private static final Logger log = LoggerFactory.getLogger("norterex.repository.pool");

	private final ObjectFactory objectFactory;
	private final RepositoryConfig config;

	/**
	 * Per-path locks, guarded by synchronizing on this map; the same monitor also guards openRepos
	 * and closedRepos.
	 */
	private final Map locks = new HashMap();
	private final Map openRepos = new HashMap();
	
	/**
	 * Stays null until getValue runs. Once set, close and getKey accept a path that has no lock
	 * instead of throwing.
	 */
	private Set closedRepos;

	public RepositoryPool (ObjectFactory objectFactory, RepositoryConfig config) {
		this.objectFactory = objectFactory;
		this.config = config;
	}
	
	@Override
	public @NotNull RepoConfig open (@NotNull final Path path) {
		final RepoConfig repo = openKeyed(path, 0);
		return repo;
	}

	@Override
	public @NotNull RepoConfig openKeyed (@NotNull final Path path, final int key) {
		Check.assertTrue(key >= 0);

		// The request records the calling thread's name so that getKey can report which thread is
		// waiting.
		final IndexedName request = new IndexedName(Thread.currentThread().getName(), key);

		ParsedSection lock;
		// Finding or creating the lock and queueing the request happen under the map monitor, so
		// close cannot remove the lock between the lookup and the enqueue.
		synchronized (this.locks) {
			lock = (ParsedSection)this.locks.get(path);
			if (lock == null) {
				lock = new ParsedSection();
				this.locks.put(path, lock);
			}
			synchronized (lock) {
				lock.entries.add(request);
			}
		}

		synchronized (lock) {
			if (debug) {
				log.debug("REQUEST: " + path + " (" + lock.entries + ")", new Exception());
			}

			// wait while the repository is held or a request with a lower key is pending
			while (true) {
				boolean tryAgain = (lock.header != null);
				for (final IndexedName other:lock.entries) {
					// Requests with equal keys don't block each other, and the first one to
					// recheck after header clears wins. With keys 0 and 2 pending and no holder,
					// the key-2 request waits until key 0 has taken and released the path.
					if (other != request && other.index < key) {
						tryAgain = true;
						break;
					}
				}
				if (!tryAgain) {
					break;
				}
				// close calls notifyAll on this lock, which wakes the waiters so they recheck the
				// loop condition.
				ThreadUtils.waitOn(lock);
			}

			// The request leaves the queue only when it becomes the holder, so it counts as
			// pending for its whole wait.
			Check.assertTrue(lock.entries.remove(request));
			lock.header = request;
			
			if (debug) {
				log.debug("LOCK: " + path + " (" + lock.entries + ")", new Exception());
			}
		}
		
		final Path buffer = (Path) this.objectFactory.createObject();
		final RepoLocator location = RepoLocator.create(buffer);
		
		final RepoConfig repoConfig = new RepoConfig(path, this, location, this.config);
		
		synchronized (this.locks) {
			// The Throwable captures the opening call stack, which resetAll later logs for configs
			// still open.
			this.openRepos.put(repoConfig, new Throwable());
		}
		
		return repoConfig;
	}
	
	@Override
	public void close (@NotNull  RepoConfig repoConfig) {
		final Path path = repoConfig.getPath();
		
		repoConfig.dispose();

		synchronized (this.locks) {
			final ParsedSection lock = (ParsedSection)this.locks.get(path);
			// A missing lock is allowed only after getValue has cleared the pool, and then the
			// config must be one closed in bulk or still listed as open.
			if (lock == null) {
				if (this.closedRepos == null) {
					throw new CommitNetException();
				}
				
				final boolean contained = this.closedRepos.contains(repoConfig);
				final boolean open = this.openRepos.containsKey(repoConfig);
				Check.assertTrue(contained || open);
				return;
			}
	
			synchronized (lock) {
				lock.header = null;
				
				// The lock is kept while requests are queued, so that waiters and new requesters
				// keep sharing the same monitor.
				if (lock.entries.isEmpty()) {
					this.locks.remove(path);
				}
				
				// Without this wake-up, queued requests would keep waiting even though header is
				// now null.
				lock.notifyAll();
				
				this.openRepos.remove(repoConfig);
				if (debug) {
					log.debug("DISPOSE: " + path + " (" + lock.entries + ")", new Exception());
				}
			}
		}
	}
	
	@Override
	public @Nullable String getKey (@NotNull RepoConfig repo) {
		final Path path = repo.getPath();
		
		synchronized (this.locks) {
			final ParsedSection lock = (ParsedSection)this.locks.get(path);
			if (lock == null) {
				if (this.closedRepos == null) {
					throw new CommitNetException();
				}
				
				final boolean contained = this.closedRepos.contains(repo);
				final boolean open = this.openRepos.containsKey(repo);
				Check.assertTrue(contained || open);
				return null;
			}
	
			// Only a path that has a holder may be queried, because the holder's key is the
			// baseline for the comparison.
			Check.assertNotNull(lock.header);
			synchronized (lock) {
				final int min = lock.header.index;
				
				// Returns the thread name of the first queued request whose key is lower than the
				// holder's. For example, with a holder at key 1 and keys 3 and 0 queued, the key-0
				// requester's name is returned, and null if none is lower.
				for (final IndexedName entry:lock.entries) {
					if (entry.index < min) {
						return entry.name;
					}
				}
			}
	
			return null;
		}
	}

	public void resetAll () {
		final Logger log = LoggerFactory.getLogger("norterex.repository.pool");

		synchronized (this.locks) {
			if (this.openRepos.isEmpty()) {
				log.debug("There are no repositories open.");
			} else {
				// Sorting by display path gives the log a stable order.
				final List names = CollectionUtil.sorted(this.openRepos.keySet(), new RepositoryNameFunction(this));
				log.debug("The following " + names.size() + " repositories are open:");
				for (final Object element:names) {
					// Passing the stored Throwable logs where each still-open config was opened.
					log.debug(" " + PathUtils.toDisplayString(((RepoConfig)element).getPath()), (Throwable)this.openRepos.get(element));
				}
			}
		}
	}
	
	public void  getValue  () {
		synchronized (this.locks) {
			if (this.closedRepos == null) {
				this.closedRepos = new HashSet();
			}
			// Iterates over a copy because close removes each config from openRepos.
			for (final RepoConfig repo : (Set<RepoConfig>) new HashSet(this.openRepos.keySet())) {
				close(repo);
				this.closedRepos.add(repo);
			}
			// Clearing the locks sends any later close or getKey for these configs down the
			// no-lock path, which closedRepos now accepts.
			this.openRepos.clear();
			this.locks.clear();
		}
	}
}
