package norterex;

/** Drops cached data that open views no longer need. */
public interface CacheTrimmer {
    void trim();
}
