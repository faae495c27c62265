/*
 * Row filter that resolves the commit selection from a WorkCache and, when an extra commit id is
 * given, adds it to the commits.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

class ExtraRefRowFilter extends SelectionBase<LogContext> {

	final WorkCache refBuilder;
	final CommitId extraRef;
	final LogModelLoader owner;

	ExtraRefRowFilter(LogModelLoader owner, final Set keys, final boolean selectionAllowed, final Set interestingRefs, final WorkCache refBuilder, final CommitId extraRef) {
		super(keys, selectionAllowed, interestingRefs);
		this.owner = owner;
		this.refBuilder = refBuilder;
		this.extraRef = extraRef;
	}

	@Override
	public CommitSelection resolve(final LogContext context) {
		CommitSelection selection = refBuilder.buildRefs(context);
		// A null extraRef leaves the built selection unchanged; otherwise a new selection holds
		// its commits plus extraRef, with the same refs.
		if (this.extraRef != null) {
			selection = new CommitSelection(CollectionUtil.concat(new Collection[]{selection.getCommits(), Collections.singleton(this.extraRef)}), selection.getRefs());
		}

		return selection;
	}
}
