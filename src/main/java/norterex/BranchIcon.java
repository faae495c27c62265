package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The icon of a repository or branch row, a column of the strip /images/gitapp/branches: per ref kind in three
 * brightnesses (0 not, 1 partly, 2 fully in sync), the repository states and the pull/push flags. The strip's four
 * rows are the looks: normal, selected, and both for a row without an open repository.
 */
public final class BranchIcon {
    /**
     * The first kind-by-brightness columns come first in the strip, and the fixed icons follow
     * them. Adding a RefKind moves every fixed icon, so the strip image must change with it.
     */
    private static final int STATES = RefKind.values().length * 3;
    public static final BranchIcon CLONING = new BranchIcon(STATES);
    public static final BranchIcon LOCKED = new BranchIcon(STATES + 1);
    public static final BranchIcon ERROR = new BranchIcon(STATES + 2);
    public static final BranchIcon MISSING = new BranchIcon(STATES + 3);
    public static final BranchIcon OPERATION = new BranchIcon(STATES + 4);
    public static final BranchIcon PULL = new BranchIcon(STATES + 5);
    public static final BranchIcon PUSH = new BranchIcon(STATES + 6);
    public static final BranchIcon PULL_PUSH = new BranchIcon(STATES + 7);
    private static FilesPanel strip;

    private final int column;

    private BranchIcon(int column) {
        this.column = column;
    }

    @NotNull
    public static BranchIcon of(@NotNull RefKind kind, int brightness) {
        // The brightness is clamped to 0..2. For example, a kind with ordinal 2 and brightness 5
        // gives column 2*3+2 = 8.
        return new BranchIcon(kind.ordinal() * 3 + Math.max(0, Math.min(2, brightness)));
    }

    @NotNull
    public Icon get(boolean selected, boolean attached) {
        // The strip is loaded once, on first use, under the class lock, so concurrent first calls
        // load it only once.
        synchronized (BranchIcon.class) {
            if (strip == null) {
                strip = new FilesPanel(4, STATES + 8, ImageLoader.getInstance().load("/images/gitapp/branches"));
            }
        }
        // Rows 0 and 1 are the open-repository looks and rows 2 and 3 the others; selected adds 1.
        return strip.getIcon((attached ? 0 : 2) + (selected ? 1 : 0), column);
    }
}
