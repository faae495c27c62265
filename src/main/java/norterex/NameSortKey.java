/*
 * Sort label function that keys license rows by their name.
 */
package norterex;

class NameSortKey extends LabelFunction<LicenseRow> {
	final SortContext source;

	NameSortKey(final SortContext sortContext) {
		source = sortContext;
	}

	@Override
	protected String getLabel(final LicenseRow c) {
		return c.name;
	}
}
