/*
 * Ref-walk callback that picks out wanted Range keys. Each ref or tag whose head path is in wanted
 * is added to found and recorded in refsFound or tagsFound. Those sets and maps belong to the
 * caller, so results land in them directly.
 */
package norterex;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class CollectingVisitor extends RefWalkListener {
	final Set wanted;
	final Set found;
	final Map refsFound;
	final Map tagsFound;

	CollectingVisitor (final CancelFlag cancelFlag, final Set wanted, final Set found, final Map refsFound, final Map tagsFound) {
		super(cancelFlag);
		this.wanted = wanted;
		this.found = found;
		this.refsFound = refsFound;
		this.tagsFound = tagsFound;
	}
	
	/**
	 * If a ref and a tag share a head path, both maps get an entry for it, while found holds the
	 * key only once.
	 */
	@Override
	public void onFile (@NotNull final Ref ref) {
		final Range rev = ref.getHeadPath();
		if (this.wanted.contains(rev)) {
			this.found.add(rev);
			this.refsFound.put(rev, ref);
		}
	}
	
	@Override
	public void onStatus (@NotNull final Tag tag) {
		final Range rev = tag.getHeadPath();
		if (this.wanted.contains(rev)) {
			this.found.add(rev);
			this.tagsFound.put(rev, tag);
		}
	}
}
