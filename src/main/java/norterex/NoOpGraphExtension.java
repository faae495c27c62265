/*
 * Implements GraphExtension with no effect. Both list methods return immutable empty lists, and
 * every boolean hook returns false. Callers can use it wherever an extension is required, and will
 * see no items, rows, drawing, info text or menu entries from it.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

class NoOpGraphExtension implements GraphExtension {
	@Override
	@NotNull
	public List listItems( @NotNull RepoKey repoId, @NotNull CommitId id ) {
		return Collections.emptyList();
	}

	@Override
	@NotNull
	public List listRows( @NotNull FileChange change, @NotNull Side side ) {
		return Collections.emptyList();
	}

	@Override
	public boolean isRowVisible( @NotNull RepoKey repoId, @NotNull Side side ) {
		return false;
	}

	@Override
	public boolean drawRow( @NotNull RepoKey repoId, int x, int y, SortableItem item, GC gc, PaintContext context ) {
		return false;
	}

	@Override
	public boolean hasRowInfo( @NotNull ApiSession session, @NotNull SortableItem row ) {
		return false;
	}

	@Override
	public boolean writeRow( @NotNull RepoKey repoId, @NotNull SortableItem item, @NotNull DescriptionBuilder builder ) {
		return false;
	}

	@Override
	public boolean addRowOptions( @NotNull ApiSession session, @NotNull SortableItem row, @NotNull Menu2 menu ) {
		return false;
	}

	@Override
	public boolean addValueOptions( @NotNull ApiSession session, @NotNull Object value, int index, @NotNull Menu2 menu, boolean flag ) {
		return false;
	}
}
