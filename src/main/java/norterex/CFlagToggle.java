/*
 * Created by FlagToggleOperation.createOptionF; it reads flag C of RepoFlags as the checked state
 * and writes toggled values back through setFlagC.
 */
package norterex;

class CFlagToggle extends FlagToggleOperation {
    CFlagToggle(RepoFlags flags, RepoSelection selection, RepoListModel callback) {
        super(flags, selection, callback);
    }

    @Override
    protected boolean getFlag(RepoFlags flags) {
        return flags.isFlagC();
    }

    @Override
    protected void setFlag(RepoFlags flags, boolean checked) {
        flags.setFlagC(checked);
    }
}
