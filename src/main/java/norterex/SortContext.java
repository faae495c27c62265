package norterex;

/** The list whose {@link LicenseRow}s the row comparators sort. */
interface SortContext {
}
