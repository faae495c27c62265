package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Whether an action of the Files view acts on a repository root rather than on selected files.
 */
public final class ActionSelection {

    @Nullable
    private final RootSelection root;
    private final boolean rootSelected;

    public ActionSelection(@Nullable RootSelection root, boolean rootSelected) {
        this.root = root;
        this.rootSelected = rootSelected;
    }

    /** The selected repository root, null if files or several roots are selected. */
    @Nullable
    public RootSelection getRoot() {
        return root;
    }

    /** Whether repository roots (not files) are selected. */
    public boolean isRootSelected() {
        return rootSelected;
    }
}
