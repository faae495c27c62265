package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The window's write access to the repositories: FileAccessPolicy refuses writes (allowsWrite) while the read-only mode
 * of the system property svn.readOnly is on; the access action switches it.
 */
public final class AccessManager {
    private static final String READ_ONLY = "svn.readOnly";

    @NotNull
    public ActionBase createAction() {
        final ActionBase action = new ActionBase("Read-Only Mode") {
            @Override
            protected void perform() {
                System.setProperty(READ_ONLY, String.valueOf(!Repository2.isReadOnly()));
                setChecked(Repository2.isReadOnly());
            }
        };
        action.setToggle(true);
        action.setChecked(Repository2.isReadOnly());
        return action;
    }
}
