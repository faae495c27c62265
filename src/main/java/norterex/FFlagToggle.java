/*
 * Created by FlagToggleOperation.createOptionE; it reads flag F of RepoFlags as the checked state
 * and writes toggled values back through setFlagF.
 */
package norterex;

class FFlagToggle extends FlagToggleOperation {
    FFlagToggle(RepoFlags flags, RepoSelection selection, RepoListModel callback) {
        super(flags, selection, callback);
    }

    @Override
    protected boolean getFlag(RepoFlags flags) {
        return flags.isFlagF();
    }

    @Override
    protected void setFlag(RepoFlags flags, boolean checked) {
        flags.setFlagF(checked);
    }
}
