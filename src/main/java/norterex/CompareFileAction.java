/*
 * Compares one selected repository file with a local file the user picks. The action is enabled
 * only for a single selection that resolves to a file. openCompare works out which sides exist,
 * resolves the file's path in the working tree and opens CompareWithWorkingTreeDialog. After the
 * user chooses, OpenCompareTask reads the dialog and submits a compare request through the
 * package-visible fields kept here.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

final class CompareFileAction extends CompareBaseAction {
    /**
     * Package-visible so OpenCompareTask can submit its request with the same runner, options,
     * listener and repository.
     */
    final AbortMarker commandRunner;
    final ClientEnvironmentFactory compareOptions;
    final ChangeListener changeListener;
    final DiffOptions diffOptions;
    private final UiContext uiContext;
    final Repository3 repository;

    public CompareFileAction(SelectionModel selection, AbortMarker commandRunner, ClientEnvironmentFactory compareOptions, Repository3 repository, ChangeListener changeListener, @NotNull DiffOptions diffOptions, UiContext uiContext) {
        super(selection);
        if (diffOptions == null) {
            failNull(0);
        }
        this.commandRunner = commandRunner;
        this.compareOptions = compareOptions;
        this.repository = repository;
        this.changeListener = changeListener;
        this.diffOptions = diffOptions;
        this.uiContext = uiContext;
        // Sets the initial enabled state from the selection passed to the base class.
        this.update();
    }

    protected boolean isEnabledFor(@NotNull SelectionModel selection) {
        if (selection == null) {
            failNull(1);
        }

        if (!selection.isSingleSelection(true)) {
            return false;
        } else {
            return this.getSelectedFile(selection) != null;
        }
    }

    @Override
    protected void openCompare(@NotNull FileChange file, SelectionModel selection) {
        if (file == null) {
            failNull(2);
        }

        ChangeKind kind = file.getChangeKind();
        // An added file has no Before state and a deleted file has no After state. The dialog
        // enables only the matching buttons and requires at least one of them.
        boolean hasBefore = kind != ChangeKind.ADDED;
        boolean hasAfter = kind != ChangeKind.DELETED;
        RepoKey repoKey = selection.getContext(false);

        Path localPath;
        try {
            localPath = repoKey.resolvePath(file.getPath());
        } catch (WorkingTreeException e) {
            ErrorReporter.report(e, false, this.uiContext);
            return;
        }

        RevisionSide revision = (RevisionSide)file.getSide();
        ConfirmActionPair previous = FileChange.findPrevious(file);
        RevisionSide previousRevision = previous != null ? (RevisionSide)previous.second : null;
        boolean sameCommit = file.isSameCommit();
        // When a commit reference is present, the dialog gets no previous side and shows
        // Before/After wording. The task still receives previousRevision for the Before case.
        RevisionSide shownPrevious = file.getCommitRef() != null ? null : previousRevision;
        CompareWithWorkingTreeDialog dialog = new CompareWithWorkingTreeDialog(hasBefore, hasAfter, repoKey.getPath(), localPath, revision, shownPrevious, sameCommit, this.uiContext);
        dialog.open(new OpenCompareTask(this, dialog, revision, previous, previousRevision, file, repoKey));
    }

    @Override
    protected boolean isApplicable(@NotNull ActionInput input) {
        return this.isEnabledFor((SelectionModel)input);
    }

    // The index identifies which @NotNull parameter was null.
    private static void failNull(int index) {
        // Example: index 0 (diffOptions, the constructor's sixth parameter) reports argument 5,
        // while indexes 1 and 2 report argument 0.
        Object[] args = new Object[1];
        switch (index) {
            case 1:
            case 2:
                args[0] = "0";
                break;
            default:
                args[0] = "5";
                break;
        }

        String message = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(message);
    }
}
