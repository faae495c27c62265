package norterex;

/** How much of the commits a {@link Provider} loads ahead of a walk. */
public enum LoadMode {
    /** The commits the refs point at. */
    DEFAULT
}
