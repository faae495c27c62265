/*
 * Created by FlagToggleOperation.createOptionD; it reads flag E of RepoFlags as the checked state
 * and writes toggled values back through setFlagE.
 */
package norterex;

class EFlagToggle extends FlagToggleOperation {
    EFlagToggle(RepoFlags flags, RepoSelection selection, RepoListModel callback) {
        super(flags, selection, callback);
    }

    @Override
    protected boolean getFlag(RepoFlags flags) {
        return flags.isFlagE();
    }

    @Override
    protected void setFlag(RepoFlags flags, boolean checked) {
        flags.setFlagE(checked);
    }
}
