package norterex;

/**
 * An image set loaded at start; none of its images is used yet.
 */
public final class DialogImages {
    private DialogImages() {
    }

    public static void load() {
    }
}
