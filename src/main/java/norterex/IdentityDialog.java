/*
 * Dialog that fills a name and email form from the stored user identity and writes the edited
 * values back when OK is pressed.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Asks for the user's name and email address when the global Git configuration (~/.gitconfig) lacks them, and
 * writes them there (as `git config --global user.name|user.email`).
 */
public final class IdentityDialog extends BaseDialog {

    private final UserIdentityConfig identity = new UserIdentityConfig();
    /**
     * The locator is created with null, so no repository is located; load and save both pass true.
     */
    private final ConfigSource source = new ConfigSource(RepoLocator.create(null));
    private final AuthorForm form = new AuthorForm();

    public IdentityDialog(@NotNull UiContext uiContext) {
        super(QUESTION, "sgUserIdentity", "User Identity", "Please enter the name and email address your commits are made with.",
              "They are stored in the global Git configuration (~/.gitconfig).", uiContext);
    }

    @Override
    protected Control createControl(@NotNull Composite parent) {
        // Loading happens each time the control is built, so every opening of the dialog shows the
        // values stored at that moment.
        identity.loadUserIdentity(source, true);
        form.setValues(identity.getUserName(), identity.getUserEmail());
        return form.createControl(uiContext, parent);
    }

    @Override
    protected void okPressed() {
        // The pair holds the name first and the email second; both are cast to String and saved
        // together in one call.
        ConfirmActionPair result = form.getResult();
        identity.setUserName((String) result.first);
        identity.setUserEmail((String) result.second);
        identity.saveUserIdentity(source, true);
    }
}
