package norterex;

import java.util.Map;

/**
 * Orders rows by the number the given map holds for their action's id,
 * smallest first; rows without such a number go last.
 */
class MapOrderComparator extends LongKeyComparator<LicenseRow> {
	final SortContext source;
	final Map order;

	MapOrderComparator(final SortContext sortContext, final Map order) {
		this.source = sortContext;
		this.order = order;
	}

	@Override
	protected long orderOf(final LicenseRow c) {
		Integer i = (Integer) order.get(c.action.getId());
		if (i == null) return Integer.MAX_VALUE;
		return i;
	}
}
