package norterex;

/**
 * An image set loaded at start; none of its images is used yet.
 */
public final class ToolImages {
    private ToolImages() {
    }

    public static void load() {
    }
}
