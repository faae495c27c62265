package norterex;

/**
 * Lists the lifetime modes for working-tree stash handling, each with a display label.
 */
public enum StashLifetime {
    permanent("permanent"),
    temporary("temporary"),
    ondemand("on-demand");

    private final String label;

    private StashLifetime(String label) {
        this.label = label;
    }
}
