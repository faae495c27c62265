/*
 * Contract through which a diff view asks, for each side, for the rows of a node and hands the
 * painting, clicks, selection and menu handling of those rows to the implementer.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

public interface DiffRowHandler {
	boolean isSideEnabled(@NotNull Side side);
	@NotNull
	List getRowsFor(@NotNull Object node, @NotNull Side side);

	boolean paintItem(
			int row,
			int column,
			SortableItem item,
			GC gc);

	boolean handleClick(@NotNull SortableItem row, @NotNull DescriptionBuilder bar);

	boolean canSelect(@NotNull SortableItem item);

	boolean configureRow(@NotNull SortableItem row, @NotNull Menu2 actions);

	boolean applyRow(
			@NotNull Object itemList,
			int action,
			@NotNull Menu2 menu2,
			boolean some);
}
