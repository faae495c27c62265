/*
 * Preferences page with two checkboxes for the stash settings: automatic stashing and including
 * untracked files. createPanel builds the widgets and must run before applyTheme, loadSettings or
 * saveSettings, which dereference the checkbox fields it assigns. loadSettings copies
 * StashSettings into the boxes and saveSettings writes them back, so the two methods round-trip
 * both flags.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class StashPreferencesPanel {
    /**
     * Both fields stay null until createPanel runs.
     */
    private OptionCheckBox autoStashCheckbox;
    private OptionCheckBox includeUntrackedCheckbox;

    public String getTitle() {
        return "Stash";
    }

    @NotNull
    public FileChooserBinder createPanel(@NotNull Composite composite) {
        if (composite == null) {
            StashPreferencesPanel.throwNullCheckFailure(0);
        }
        this.autoStashCheckbox = new OptionCheckBox("Automatically save stash on common commands, if they fail due to local changes", composite);
        this.includeUntrackedCheckbox = new OptionCheckBox("Include untracked files", composite);
        FileChooserBinder fileChooserBinder = new FileChooserBinder(composite);
        // The auto-stash box sits in its own group; the untracked box is added after the group
        // ends, on the binder's current row.
        fileChooserBinder.beginGroup();
        fileChooserBinder.add(this.autoStashCheckbox, fileChooserBinder.currentRow(), 0);
        fileChooserBinder.endGroup();
        fileChooserBinder.add(this.includeUntrackedCheckbox, fileChooserBinder.currentRow(), 0);
        if (fileChooserBinder == null) {
            StashPreferencesPanel.throwNullCheckFailure(1);
        }
        return fileChooserBinder;
    }

    public void applyTheme(PrefStore prefStore) {
        this.autoStashCheckbox.bind(prefStore);
        this.includeUntrackedCheckbox.bind(prefStore);
    }

    public void loadSettings(StashSettings stashSettings) {
        // Only updates the boxes; nothing is stored until saveSettings runs.
        this.autoStashCheckbox.setSelected(stashSettings.isAutoStash());
        this.includeUntrackedCheckbox.setSelected(stashSettings.isIncludeUntracked());
    }

    public void saveSettings(StashSettings stashSettings) {
        stashSettings.setAutoStash(this.autoStashCheckbox.isSelected());
        stashSettings.setIncludeUntracked(this.includeUntrackedCheckbox.isSelected());
    }

    /**
     * Index 1 is the return-value check and throws IllegalStateException with no argument; any
     * other index reports parameter 0 and throws IllegalArgumentException.
     */
    private static void throwNullCheckFailure(int index) {
        String message;
        switch (index) {
            case 1: {
                message = "@NotNull method must not return null";
                break;
            }
            default: {
                message = "Argument %s for @NotNull parameter must not be null";
                break;
            }
        }
        int argCount;
        switch (index) {
            case 1: {
                argCount = 0;
                break;
            }
            default: {
                argCount = 1;
                break;
            }
        }
        // Zero-length for index 1, since that message has no placeholder.
        Object[] args = new Object[argCount];
        switch (index) {
            case 1: {
                break;
            }
            default: {
                args[0] = "0";
            }
        }
        String text = String.format(message, args);
        switch (index) {
            case 1: {
                throw new IllegalStateException(text);
            }
        }
        throw new IllegalArgumentException(text);
    }
}
