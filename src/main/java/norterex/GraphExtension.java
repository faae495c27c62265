/*
 * Defines hooks that let an extension add items to commits and file changes, draw or describe
 * extra rows and add menu entries. Most hooks return a boolean result. DEFAULT is a
 * NoOpGraphExtension, whose list methods return empty lists and whose boolean hooks all return
 * false.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

public interface GraphExtension {
	/**
	 * Shared no-op instance, usable when no extension is present.
	 */
	GraphExtension DEFAULT = new NoOpGraphExtension();

	@NotNull
	List listItems( @NotNull RepoKey repoId, @NotNull CommitId id );

	boolean isRowVisible( @NotNull RepoKey repoId, @NotNull Side side );

	@NotNull
	List listRows( @NotNull FileChange change, @NotNull Side side );

	boolean drawRow( @NotNull RepoKey repoId, int x, int y, SortableItem item, GC gc, PaintContext context );

	boolean writeRow( @NotNull RepoKey repoId, @NotNull SortableItem item, @NotNull DescriptionBuilder builder );

	boolean hasRowInfo( @NotNull ApiSession session, @NotNull SortableItem item );

	boolean addRowOptions( @NotNull ApiSession session, @NotNull SortableItem item, @NotNull Menu2 menu );

	boolean addValueOptions( @NotNull ApiSession session, @NotNull Object value, int index, @NotNull Menu2 menu, boolean flag );
}
