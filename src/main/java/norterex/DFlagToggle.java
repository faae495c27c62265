/*
 * Created by FlagToggleOperation.createOptionC; it reads flag D of RepoFlags as the checked state
 * and writes toggled values back through setFlagD.
 */
package norterex;

class DFlagToggle extends FlagToggleOperation {
    DFlagToggle(RepoFlags flags, RepoSelection selection, RepoListModel callback) {
        super(flags, selection, callback);
    }

    @Override
    protected boolean getFlag(RepoFlags flags) {
        return flags.isFlagD();
    }

    @Override
    protected void setFlag(RepoFlags flags, boolean checked) {
        flags.setFlagD(checked);
    }
}
