/*
 * Runs one path scan that finds which wanted Range keys are reached, together with the Ref or Tag
 * seen for each. collect asserts that every wanted key is in the scanner's index under both flag
 * values. It then hands CollectingVisitor fresh containers that become this object's state.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ObjectCollector {

	private final Set reachable;
	private final Map refs;
	private final Map tags;

	public static ObjectCollector collect (final StatusScanner scanner, final Set want) {
		final RepoIndex index = scanner.getScope();

		for (final Iterator it = want.iterator(); it.hasNext();) {
			final Range obj = (Range)it.next();
			// Both contains calls must pass for each key, so any key missing from either view of
			// the index fails the assertion before scanning.
			Check.assertTrue(index.contains(obj, false) && index.contains(obj, true));
		}

		// The visitor reads its wanted set from this copy, so the caller's want set is never
		// touched.
		final Set remaining = new HashSet(want);
		final Set reachable = new HashSet();
		final Map refs = new HashMap();
		final Map tags = new HashMap();
		scanner.scanPaths(index, new CollectingVisitor(CancelFlag.NONE, remaining, reachable, refs, tags));

		return new ObjectCollector(reachable, refs, tags);
	}

	private ObjectCollector (final Set reachable, final Map refs, final Map tags) {
		this.reachable = reachable;
		this.refs = refs;
		this.tags = tags;
	}

	public Set getReachable () {
		return Collections.unmodifiableSet(this.reachable);
	}

	/**
	 * Returns null for a key that had no ref recorded, including any wanted key the scan never
	 * reached.
	 */
	public Ref getRef (final Range rev) {
		return (Ref)this.refs.get(rev);
	}

	public Tag getTag (final Range rev) {
		return (Tag)this.tags.get(rev);
	}
}
