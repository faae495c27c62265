/*
 * Caches a version string per path in one static map that every instance shares; the value itself
 * comes from a subclass's fetchValue. getValue returns the cached entry when asked to, and
 * otherwise fetches, then stores a non-null result or drops the entry on null. The static helpers
 * compare dotted version strings segment by segment, numerically where both segments parse as
 * integers.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CachedVersionProbe {
	
	private static final Logger LOG = LoggerFactory.getLogger("norterex.executable");
	
	public static final boolean hgSupport = Settings.getBoolean("hg.support", ConfigDefault.isDebugBuild());

	/**
	 * Keyed by the probe's path, which may be null, so all probes without a path share one entry;
	 * guarded by synchronizing on the map itself.
	 */
	private static final Map cache = new HashMap();
	
	public static void clearCache () {
		cache.clear();
	}
	
	/**
	 * A null oldVersion makes this and the two helpers below return false without comparing.
	 */
	public static boolean isOlderThan (@Nullable String oldVersion, @NotNull String newVersion) {
		return oldVersion != null && compareVersions(oldVersion, newVersion) < 0;
	}

	public static boolean isAtLeast (@Nullable String oldVersion, @NotNull String newVersion) {
		return oldVersion != null && compareVersions(oldVersion, newVersion) >= 0;
	}

	public static boolean isNewerThan (@Nullable String oldVersion, @NotNull String newVersion) {
		return oldVersion != null && compareVersions(oldVersion, newVersion) > 0;
	}

	private final Path path;
	
	private final TaskRunner context;
	
	protected abstract @Nullable String fetchValue () throws AuthException, StorageException;
	
	protected CachedVersionProbe (@Nullable Path path, @NotNull TaskRunner context) {
		this.path = path;
		this.context = context;
	}

	public final @Nullable Path getPath () {
		return path;
	}

	public final @NotNull TaskRunner getContext () {
		final TaskRunner theValue = this.context;
		return theValue;
	}

	public final boolean hasPath () {
		return path != null;
	}
	
	public final @Nullable String getCachedValue () throws AuthException, StorageException {
		return getValue(true);
	}
	
	/**
	 * The instance lock serialises fetches for one probe, while the map lock is held only briefly,
	 * so a slow fetchValue does not block other probes' cache reads.
	 */
	public final synchronized @Nullable String getValue (boolean useCache) throws AuthException, StorageException {
		if (useCache) {
			synchronized (cache) {
				final String value = (String) cache.get(path);
				if (value != null) {
					return value;
				}
			}
		}

		String version = fetchValue();
		synchronized (cache) {
			// A null fetch removes any older entry, so a later cached read cannot return a value
			// the last fetch no longer found.
			if (version == null) {
				cache.remove(path);
				return null;
			}
			cache.put(path, version);
		}
		return version;
	}

	protected @Nullable StopCondition toCallback (@Nullable CancelFlag cancelFlag) {
		if (cancelFlag == null) return null;
		return () -> cancelFlag.isCancelled();
	}

	/**
	 * Example "1" against "1.2": the first segments parse to 1 and 1 and tie, i becomes 2; "1"
	 * then ends at 1, below i, so the character loop is skipped and the end positions 1 and 3
	 * decide.
	 */
	private static int compareVersions (@NotNull String oldVerson, @NotNull String newVersion) {
		for (int i = 0; i < oldVerson.length() || i < newVersion.length();) {
			final int nextIndexOld = findDotEnd(oldVerson, i);
			final int nextIndexNew = findDotEnd(newVersion, i);
			Integer compNum = null;
			if (nextIndexOld >= i && nextIndexNew >= i) {
				try {
					final int valOld = Integer.parseInt(oldVerson.substring(i, nextIndexOld));
					final int valNew = Integer.parseInt(newVersion.substring(i, nextIndexNew));
					compNum = ComparisonUtil.compare(valOld, valNew);
					if (compNum != 0)
						return compNum;
				} catch (NumberFormatException e) {
					LOG.error(e.getMessage());
				}
			}
			// Reached when a segment is missing or not an integer: characters are compared up to
			// the shorter segment's end, then the segment end positions are compared.
			if (compNum == null) {
				for(int j = i; j < Math.min(nextIndexOld, nextIndexNew); j++) {
					final Integer comp = oldVerson.charAt(j) - newVersion.charAt(j);
					if (comp.intValue() != 0) {
						return comp.intValue();
					}
				}
				if (nextIndexOld != nextIndexNew)
					return ComparisonUtil.compare(nextIndexOld, nextIndexNew);
			}
			// The position advances past the old version's dot.
			i = nextIndexOld + 1;
		}
		return 0;
	}
	
	/**
	 * With no further dot, the string's length is returned as the segment end, which is below
	 * start once start has passed the end.
	 */
	private static int findDotEnd (@NotNull String str, int start) {
		final int index = str.indexOf('.', start);
		if (index < 0)
			return str.length();
		else
			return index;
	}

}
