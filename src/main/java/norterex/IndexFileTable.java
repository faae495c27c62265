/*
 * Builds file-table cells for the index half of a split Git files panel. It hands each cell to the
 * shared NameColumn logic but always passes ObjectKind.MISSING in place of the working-tree object
 * kind.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class IndexFileTable extends NameColumn {
	final GitFilesSplitPanel owner;

	IndexFileTable(final GitFilesSplitPanel owner, final String nameColumnName, final DiffSource diffSource) {
		super(nameColumnName, diffSource);
		this.owner = owner;
	}

	@Override
	protected CellContent createCell(final @NotNull GitFileChange change, @Nullable final EntryType wtEntryType,
			@Nullable final ObjectKind wtObjectKind, @Nullable final ChangeKind wtChangeKind,
			@Nullable final IndexChange indexChange) {
		/*
		 * Defuse WT information.
		 */
		return super.createCell(change, wtEntryType, ObjectKind.MISSING, wtChangeKind, indexChange);
	}
}
