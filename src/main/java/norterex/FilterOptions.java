package norterex;

/** Which entries a status scan reports; {@link #DEFAULT} reports all of them. */
public final class FilterOptions {
    public static final FilterOptions DEFAULT = new FilterOptions();

    private FilterOptions() {
    }
}
