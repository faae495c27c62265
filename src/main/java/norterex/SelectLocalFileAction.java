/*
 * Button action of CompareWithWorkingTreeDialog for one of its two states. perform checks the
 * chooser's path and, on success, records the state and closes the dialog. The constructor sets
 * the label and enablement.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

class SelectLocalFileAction extends ActionBase {
    private final boolean before;
    final CompareWithWorkingTreeDialog dialog;

    @Override
    protected void perform() {
        try {
            Path path = this.dialog.fileChooser.getPath();
            this.dialog.selectedLocal = path != null ? FileLocator.locate(this.dialog.workingFile, path) : null;
            // Fails when nothing is chosen, FileLocator finds nothing, or the path isn't a regular
            // file. The error dialog is shown and the compare dialog stays open.
            if (path == null || this.dialog.selectedLocal == null || !Files.isRegularFile(path)) {
                throw new MissingFileException(this.dialog.fileChooser.getPanel(), "sgLogCompareWithWorkingTreeNoFileSelected", "No (valid) working tree file selected.", "Please select the working tree file that you want to compare with the repository file content.");
            }
        } catch (MissingFileException e) {
            ErrorDialogs.show(e, this.dialog.getShell());
            return;
        }

        this.dialog.confirmed = this.before;
        this.dialog.close(2);
    }

    protected SelectLocalFileAction(CompareWithWorkingTreeDialog dialog, boolean before) {
        this.dialog = dialog;
        this.before = before;
        Side2 repoSide = dialog.repoSide;
        Side2 previousSide = dialog.previousSide;
        String label;
        // Commit labels are used only when both sides are revisions; otherwise the generic
        // Before/After text is used.
        if (repoSide instanceof RevisionSide && previousSide instanceof RevisionSide) {
            label = before ? "Compare With " + RevisionLabels.getShortLabel(((RevisionSide)previousSide).getCommitId()) : "Compare With " + RevisionLabels.getShortLabel(((RevisionSide)repoSide).getCommitId());
        } else {
            label = before ? "Compare Before" : "Compare After";
        }

        this.setText(label);
        this.setEnabled(before ? dialog.hasBefore : dialog.hasAfter);
    }
}
