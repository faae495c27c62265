/*
 * Comparator keyed on the negated row index, so index 3 (key -3) sorts ahead of index 1 (key -1).
 */
package norterex;

/**
 * Orders rows by descending index.
 */
class ReverseIndexComparator extends LongKeyComparator<LicenseRow> {
	final SortContext source;

	ReverseIndexComparator(final SortContext sortContext) {
		source = sortContext;
	}

	@Override
	protected long orderOf(final LicenseRow c) {
		return -c.index;
	}
}
