/*
 * Builds an inline help panel: a two-column composite with a wrapping label and a Hide link, shown
 * while a boolean view setting (default true) holds. Clicking Hide sets that setting to false and
 * fires the shared change listeners. Each registered listener, this panel included, then handles
 * the event in notifyChanged, where the panel re-reads its setting and updates its visibility and
 * its parent's layout. A panel registers itself when it is constructed and unregisters when its
 * composite is disposed.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An inline help panel at the top of a view: its text and a "Hide" link. Whether it shows is the view setting
 * {@code q.inlinehelp.<key>.visible}; hiding it (or re-enabling all help) is told to the other panels through the listeners.
 */
public final class HelpView implements Listener2 {
    private final Composite panel;
    private final String visibleKey;
    private final ViewSettings settings;
    private final ChangeListeners changeListeners;

    private HelpView(@NotNull Composite parent, @NotNull String settingsKey, @Nullable String text, @NotNull ViewSettings settings,
                     @NotNull ChangeListeners changeListeners) {
        // For example, settingsKey "log" gives the key q.inlinehelp.log.visible.
        this.visibleKey = "q.inlinehelp." + settingsKey + ".visible";
        this.settings = settings;
        this.changeListeners = changeListeners;
        panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(2, false));
        Label label = new Label(panel, SWT.WRAP);
        label.setText(text != null ? text : "");
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Link hide = new Link(panel, SWT.NONE);
        hide.setText("<a>Hide</a>");
        hide.addListener(SWT.Selection, event -> {
            settings.setBoolean(visibleKey, false);
            changeListeners.fire(null);
        });
        changeListeners.addListener(this);
        // Unregistering on dispose keeps the shared listeners from holding this panel after its
        // widgets are gone; notifyChanged also skips disposed panels.
        panel.addListener(SWT.Dispose, event -> changeListeners.removeListener(this));
        // Applies the stored setting at once, so a panel hidden earlier starts out hidden.
        update();
    }

    @NotNull
    public static HelpView create(@NotNull Composite parent, @NotNull String settingsKey, @Nullable String text, @NotNull ViewSettings settings,
                                  @NotNull ChangeListeners changeListeners) {
        return new HelpView(parent, settingsKey, text, settings, changeListeners);
    }

    @NotNull
    public Composite getControl() {
        return panel;
    }

    public boolean isVisible() {
        return settings.getBoolean(visibleKey, true);
    }

    @Override
    public void notifyChanged(@Nullable Object data) {
        if (!panel.isDisposed()) {
            update();
        }
    }

    private void update() {
        boolean visible = isVisible();
        panel.setVisible(visible);
        Object layoutData = panel.getLayoutData();
        // Only a GridData parent cell is freed by exclusion; any other layout data leaves the
        // panel merely invisible.
        if (layoutData instanceof GridData) {
            ((GridData) layoutData).exclude = !visible;
        }
        // Lays out the parent and its descendants again so the freed or reclaimed space is used at
        // once.
        panel.getParent().layout(true, true);
    }
}
