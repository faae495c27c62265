package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

// a page of a wizard: its content, and what happens when it is shown and when the user goes on
public abstract class BasePage {

    private final String id;
    private final SetupWizard wizard;

    protected BasePage(@NotNull String id, @NotNull SetupWizard wizard) {
        this.id = id;
        this.wizard = wizard;
    }

    @NotNull
    public abstract Control createControl(@NotNull Composite parent);

    public abstract String getName();

    @NotNull
    public String getId() {
        return id;
    }

    @NotNull
    public SetupWizard getWizard() {
        return wizard;
    }

    // the registry whose checks decide whether Next is enabled
    @NotNull
    protected CheckingEditorRegistry getEditorRegistry() {
        return wizard.getEditorRegistry();
    }

    // the page is shown
    public void activate() {
    }

    // Next was pressed
    public void commit() {
        wizard.next();
    }
}
