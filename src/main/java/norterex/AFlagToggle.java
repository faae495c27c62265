/*
 * Created by FlagToggleOperation.createOptionG; it reads flag A of RepoFlags as the checked state
 * and writes toggled values back through setFlagA.
 */
package norterex;

class AFlagToggle extends FlagToggleOperation {
    AFlagToggle(RepoFlags flags, RepoSelection selection, RepoListModel callback) {
        super(flags, selection, callback);
    }

    @Override
    protected boolean getFlag(RepoFlags flags) {
        return flags.isFlagA();
    }

    @Override
    protected void setFlag(RepoFlags flags, boolean checked) {
        flags.setFlagA(checked);
    }
}
