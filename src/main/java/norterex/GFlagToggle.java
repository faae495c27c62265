/*
 * Created by FlagToggleOperation.createOptionA; it reads flag G of RepoFlags as the checked state
 * and writes toggled values back through setFlagG.
 */
package norterex;

class GFlagToggle extends FlagToggleOperation {
    GFlagToggle(RepoFlags flags, RepoSelection selection, RepoListModel callback) {
        super(flags, selection, callback);
    }

    @Override
    protected boolean getFlag(RepoFlags flags) {
        return flags.isFlagG();
    }

    @Override
    protected void setFlag(RepoFlags flags, boolean checked) {
        flags.setFlagG(checked);
    }
}
