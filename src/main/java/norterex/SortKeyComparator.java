/*
 * Singleton comparator that orders sortable items by their sort keys through ComparisonUtil. The
 * untyped compare casts both arguments, so any other object type throws ClassCastException.
 */
package norterex;

import java.util.Comparator;

public class SortKeyComparator implements Comparator
{
	public static final SortKeyComparator INSTANCE = new SortKeyComparator();

	private SortKeyComparator()
	{
	}

	public int compareItems( SortableItem a, SortableItem b )
	{
		return ComparisonUtil.compare( a.getSortKey(), b.getSortKey() );
	}

	@Override
	public int compare( Object o1, Object o2 )
	{
		return compareItems( (SortableItem)o1, (SortableItem)o2 );
	}
}
