/*
 * Builds cells for the working-tree half of a split Git files panel through the shared NameColumn
 * logic. The working-tree entry type first goes through NameColumn.normalizeEntryType, and all
 * other change details are passed on unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class WorkingTreeFileTable extends NameColumn {
	final GitFilesSplitPanel owner;

	WorkingTreeFileTable(final GitFilesSplitPanel owner, final String nameColumnName, final DiffSource diffSource) {
		super(nameColumnName, diffSource);
		this.owner = owner;
	}

	@Override
	protected CellContent createCell(final @NotNull GitFileChange change, @Nullable final EntryType wtEntryType,
			@Nullable final ObjectKind wtObjectKind, @Nullable final ChangeKind wtChangeKind,
			@Nullable final IndexChange indexChange) {
		return super.createCell(change, NameColumn.normalizeEntryType(wtEntryType), wtObjectKind, wtChangeKind,
				indexChange);
	}
}
