package norterex;

/**
 * An item that can be sorted by its sort key.
 */
public interface SortableItem
{
	boolean isIgnored();

	boolean isPinned();

	int getSortKey();
}
