package norterex;

/**
 * An image set loaded at start; none of its images is used yet.
 */
public final class CommonImages {
    private CommonImages() {
    }

    public static void load() {
    }
}
