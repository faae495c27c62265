/*
 * Asks the user for a local file and whether to compare it with the repository file's Before or
 * After state. The constructor builds the description text from the sides, and createControl adds
 * a file chooser preset to the selected file. createButtons adds one SelectLocalFileAction per
 * state plus Cancel. The chosen action fills selectedLocal and confirmed and closes the dialog;
 * OpenCompareTask then reads them through getLocalFile and isConfirmed.
 */
package norterex;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CompareWithWorkingTreeDialog extends ConfigDialogBase {
    final boolean hasBefore;
    final boolean hasAfter;
    /**
     * Base path that SelectLocalFileAction passes to FileLocator.locate together with the chosen
     * path.
     */
    final Path workingFile;
    private final Path selectedFile;
    final Side2 repoSide;
    final Side2 previousSide;
    FileChooser fileChooser;
    /**
     * Written by SelectLocalFileAction from the chooser's path.
     */
    Range selectedLocal;
    /**
     * True when the Before button closed the dialog, false for After.
     */
    boolean confirmed;

    @Override
    protected void createButtons(@NotNull DialogButtons buttons) {
        if (buttons == null) {
            failNull(2);
        }

        Button beforeButton = buttons.addButton(new SelectLocalFileAction(this, true), ButtonRole.AFFIRMATION);
        Button afterButton = buttons.addButton(new SelectLocalFileAction(this, false), ButtonRole.AFFIRMATION);
        buttons.addButton(new ButtonAction(this, ButtonLabels.getCancel(), -1), ButtonRole.CANCEL);
        validator.register(afterButton);
        validator.register(beforeButton);
        // The After button is the default unless it is disabled, as when hasAfter is false; then
        // Before is the default.
        this.setDefaultButton(afterButton.isEnabled() ? afterButton : beforeButton);
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        if (parent == null) {
            failNull(3);
        }

        Composite container = LayoutUtil.createContainer(parent);
        this.fileChooser = FileChooser.create("Working Tree File", LabelBuilder.create(null, new LocalizedString("Select Local File"), "Select Local File"), this.getShell(), container);
        this.fileChooser.setPath(this.selectedFile);
        // The chooser shares the dialog's validator with both compare buttons.
        this.fileChooser.setValidator(validator);
        FileChooserBinder.bind(this.fileChooser);
        if (container == null) {
            failNull(4);
        }

        return container;
    }

    @Override
    protected void cleanup() {
        this.fileChooser.dispose();
    }

    public boolean isConfirmed() {
        return this.confirmed;
    }

    @NotNull
    public Range getLocalFile() {
        Range localFile = this.selectedLocal;
        // Reading this before a file has been located throws IllegalStateException through
        // failNull(5).
        if (localFile == null) {
            failNull(5);
        }

        return localFile;
    }

    public CompareWithWorkingTreeDialog(boolean hasBefore, boolean hasAfter, Path workingFile, Path selectedFile,
                                        @NotNull Side2 repoSide, @Nullable Side2 previousSide, boolean sameCommit, @NotNull UiContext uiContext) {
        super(268437616, "sgLogCompareWithWorkingTree", "Compare repository file with local file",
                describeCompare(hasBefore, hasAfter, repoSide, previousSide, sameCommit), uiContext);
        if (repoSide == null) {
            failNull(0);
        }
        if (uiContext == null) {
            failNull(1);
        }
        // At least one of the two states must exist, otherwise no compare button would be enabled.
        Check.isTrue(hasBefore || hasAfter);
        this.hasBefore = hasBefore;
        this.hasAfter = hasAfter;
        this.workingFile = workingFile;
        this.selectedFile = selectedFile;
        this.repoSide = repoSide;
        this.previousSide = previousSide;
        this.setImage(AppPreferences.getCompareIcon());
    }

    @NotNull
    private static String describeCompare(boolean hasBefore, boolean hasAfter, @NotNull Side2 repoSide, @Nullable Side2 previousSide, boolean sameCommit) {
        if (repoSide == null) {
            failNull(6);
        }

        String message;
        // With both states: when there is no previous side, or it belongs to the same commit, the
        // text speaks of Before/After; otherwise it names both short commit labels. With only one
        // state, the user just picks the file.
        if (hasBefore && hasAfter) {
            if (previousSide == null || sameCommit) {
                return "Select whether to compare with the repository file as it was Before or After the selected commit.";
            }

            message = "Select whether to compare with the repository file as it was at commit " + RevisionLabels.getShortLabel(((RevisionSide)previousSide).getCommitId()) + " or " + RevisionLabels.getShortLabel(((RevisionSide)repoSide).getCommitId()) + ".";
            if (message == null) {
                failNull(7);
            }

            return message;
        } else {
            return "Select the local file to compare to.";
        }
    }

    // The index identifies the null parameter or the method that returned null.
    private static void failNull(int index) {
        // Indexes 4, 5 and 7 report a null return as IllegalStateException with no argument. The
        // rest report a parameter; for example, index 1 (uiContext, the constructor's eighth
        // parameter) gives argument 7.
        String format;
        switch (index) {
            case 4:
            case 5:
            case 7:
                format = "@NotNull method must not return null";
                break;
            default:
                format = "Argument %s for @NotNull parameter must not be null";
                break;
        }

        int count;
        switch (index) {
            case 4:
            case 5:
            case 7:
                count = 0;
                break;
            default:
                count = 1;
                break;
        }

        Object[] args = new Object[count];
        switch (index) {
            case 1:
                args[0] = "7";
                break;
            case 2:
            case 3:
                args[0] = "0";
                break;
            case 4:
            case 5:
            case 7:
                break;
            case 6:
                args[0] = "2";
                break;
            default:
                args[0] = "4";
                break;
        }

        String message = String.format(format, args);
        RuntimeException exception;
        switch (index) {
            case 4:
            case 5:
            case 7:
                exception = new IllegalStateException(message);
                break;
            default:
                exception = new IllegalArgumentException(message);
                break;
        }

        throw exception;
    }
}
