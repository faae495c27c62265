package norterex;

/**
 * An image set loaded at start; none of its images is used yet.
 */
public final class OverlayImages {
    private OverlayImages() {
    }

    public static void load() {
    }
}
