/*
 * Created by FlagToggleOperation.createOptionH; it reads flag B of RepoFlags as the checked state
 * and writes toggled values back through setFlagB.
 */
package norterex;

class BFlagToggle extends FlagToggleOperation {
    BFlagToggle(RepoFlags flags, RepoSelection selection, RepoListModel callback) {
        super(flags, selection, callback);
    }

    @Override
    protected boolean getFlag(RepoFlags flags) {
        return flags.isFlagB();
    }

    @Override
    protected void setFlag(RepoFlags flags, boolean checked) {
        flags.setFlagB(checked);
    }
}
