/*
 * Base class for checkable operations that flip one boolean in RepoFlags and then notify a
 * RepoListModel. Each subclass binds getFlag and setFlag to one flag. The static factories map
 * option letters to those subclasses without matching letters; for example, createOptionA builds
 * GFlagToggle. isApplicable copies the stored flag into the checked state, and performTask inverts
 * that state, writes it back and calls notifyChanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class FlagToggleOperation extends SelectionOperation<RepoSelection> {
 
    private final RepoFlags flags;
    private final RepoListModel callback;
 
    public static SelectionOperation createOptionA(RepoFlags flags, RepoSelection selection, RepoListModel callback) {
        return new GFlagToggle(flags, selection, callback);
    }
    public static SelectionOperation createOptionB(RepoFlags flags, RepoSelection selection, RepoListModel callback) {
        return new HFlagToggle(flags, selection, callback);
    }
    public static SelectionOperation createOptionC(RepoFlags flags, RepoSelection selection, RepoListModel callback) {
        return new DFlagToggle(flags, selection, callback);
    }
    public static SelectionOperation createOptionD(RepoFlags flags, RepoSelection selection, RepoListModel callback) {
        return new EFlagToggle(flags, selection, callback);
    }
    public static SelectionOperation createOptionE(RepoFlags flags, RepoSelection selection, RepoListModel callback) {
        return new FFlagToggle(flags, selection, callback);
    }
    public static SelectionOperation createOptionF(RepoFlags flags, RepoSelection selection, RepoListModel callback) {
        return new CFlagToggle(flags, selection, callback);
    }

    public static SelectionOperation createOptionG(RepoFlags flags, RepoSelection selection, RepoListModel callback) {
        return new AFlagToggle(flags, selection, callback);
    }

    public static SelectionOperation createOptionH(RepoFlags flags, RepoSelection selection, RepoListModel callback) {
        return new BFlagToggle(flags, selection, callback);
    }

    FlagToggleOperation(@NotNull RepoFlags flags, @NotNull RepoSelection selection, @NotNull RepoListModel callback) {
        super(selection);
        // flags and callback are assigned before initialize, so any call it makes into
        // isApplicable or getFlag sees them set.
        this.flags = flags;
        this.callback = callback;
 
        setCheckable(true);
        initialize();
    }
 
    /**
     * Each applicability check first refreshes the checked state from the stored flag. The
     * operation is then always reported as applicable.
     */
    protected boolean isApplicable(@NotNull RepoSelection selection) {
        boolean checked = getFlag(flags);
        setChecked(checked);
        return alwaysAllowed(flags);
    }

    private boolean alwaysAllowed(RepoFlags flags) {
        return true;
    }

    @Override
    protected boolean isHidden() {
        return false;
    }
 
    @Override
    protected boolean isEnabled() {
        return true;
    }
 
    protected final void performTask(@NotNull RepoSelection selection) {
        // The new value comes from the displayed checked state, not from a fresh getFlag read. For
        // example, if checked is true, false is written to the flag and the item is unchecked.
        boolean checked = !isChecked();
        setFlag(flags, checked);
        setChecked(checked);
        // Listeners are notified only after the flag and the checked state agree.
        callback.notifyChanged();
    }
 
    protected abstract boolean getFlag(RepoFlags flags);
    protected abstract void setFlag(RepoFlags flags, boolean checked);
 
}
