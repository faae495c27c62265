/*
 * Created by FlagToggleOperation.createOptionB; it reads flag H of RepoFlags as the checked state
 * and writes toggled values back through setFlagH.
 */
package norterex;

class HFlagToggle extends FlagToggleOperation {
    HFlagToggle(RepoFlags flags, RepoSelection selection, RepoListModel callback) {
        super(flags, selection, callback);
    }

    @Override
    protected boolean getFlag(RepoFlags flags) {
        return flags.isFlagH();
    }

    @Override
    protected void setFlag(RepoFlags flags, boolean checked) {
        flags.setFlagH(checked);
    }
}
