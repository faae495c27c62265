package norterex;

/**
 * An image set loaded at start; none of its images is used yet.
 */
public final class ActionImages {
    private ActionImages() {
    }

    public static void load() {
    }
}
