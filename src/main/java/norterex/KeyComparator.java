/*
 * Orders CommitId values by their hash through one shared, stateless instance.
 */
package norterex;

import java.util.Comparator;

public final class KeyComparator
implements Comparator {

	public static final Comparator COMPARATOR = new KeyComparator();

	private KeyComparator () {
	}

	public int compareKeys (CommitId o1, CommitId o2) {
		return ComparisonUtil.compare(o1.getHash(), o2.getHash());
	}

	@Override
	public int compare (Object o1, Object o2) {
		// The raw casts throw ClassCastException for arguments that are not CommitId.
		return compareKeys((CommitId)o1, (CommitId)o2);
	}
}
