/*
 * Shows changes for selected files, each against its earlier state or two against each other.
 * hasChanges and showChanges first let the path filter claim the focused item; otherwise
 * collectFiles narrows the selection to files and submodules with a known previous state. After a
 * confirmation given the file count, compareSelected chooses one of four paths: a single
 * working-tree compare, a two-file compare, a dialog asking the user, or one pair per file. Each
 * path ends in a CompareRequest submitted to the command runner.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CompareFilesAction extends FileActionBase {
    private final RevisionHistory history;
    final AbortMarker commandRunner;
    final ClientEnvironmentFactory compareOptions;
    /**
     * Consulted before files are collected: canHandle decides enablement, and handle can take over
     * the whole action.
     */
    private final PathFilter exclusions;
    final ChangeListener changeListener;
    private final UiContext uiContext;
    final DiffOptions diffOptions;
    final Repository3 repository;

    protected boolean hasChanges(@NotNull SelectionModel selection) {
        if (selection == null) {
            failNull(1);
        }
        // A focused item the filter can handle keeps the action enabled even when no file
        // qualifies.
        if (this.exclusions.canHandle(selection.getFocusedItem(false))) {
            return true;
        } else {
            return this.collectFiles(selection).size() > 0;
        }
    }

    protected void showChanges(@NotNull SelectionModel selection) {
        if (selection == null) {
            failNull(2);
        }
        // handle returning true means the filter dealt with the item, so no compare is opened.
        if (this.exclusions.handle(selection.getFocusedItem(false))) {
            return;
        }
        List files = this.collectFiles(selection);
        if (files.isEmpty()) {
            return;
        }
        // Context and mode are captured now, so the confirmed callback uses the selection as it
        // was when the action ran.
        GitFlowContext context = selection.getContext(false);
        boolean isWorkingTree = isWorkingTreeMode(selection);
        ActionLauncher.confirmAndRun(files.size(), "Show Changes", "show changes for", "Show Changes", () -> this.compareSelected(files, context, isWorkingTree), this.uiContext);
    }

    private void compareSelected(@NotNull List files, @NotNull RepoKey repoKey, boolean workingTreeMode) {
        if (files == null) {
            failNull(3);
        }
        if (repoKey == null) {
            failNull(4);
        }
        // A single file in working-tree mode, whose current commit records it as a modified file,
        // is compared from its before side to the file on disk rather than to its after side.
        if (files.size() == 1 && workingTreeMode) {
            FileChange file = (FileChange)files.get(0);
            Commit commit = this.history.getCurrentCommit();
            if (commit != null && this.hasPreviousRevision(commit, file)) {
                DiffSide before = createSide(file, true);
                DiffSide local = DiffSide.ofLocalFile(file.getPath());
                List pairs = Collections.singletonList(new DiffPair(before, local));
                this.commandRunner.submit(new CompareRequest(pairs, this.repository, repoKey, true, this.compareOptions, this.changeListener, this.diffOptions));
                return;
            }
        }

        if (files.size() == 2) {
            FileChange first = (FileChange)files.get(0);
            FileChange second = (FileChange)files.get(1);
            ChangeKind firstKind = first.getChangeKind();
            ChangeKind secondKind = second.getChangeKind();
            // When exactly one file is an addition, the other file becomes the left side and the
            // added file the right. For example, a deleted a.txt plus an added b.txt gives a.txt's
            // old content against b.txt's new content. When the kinds don't settle an order, a
            // dialog lets the user compare the two files with each other or separately.
            if (firstKind == ChangeKind.ADDED && secondKind != ChangeKind.ADDED) {
                this.compareTwoFiles(second, first, repoKey, this.diffOptions);
            } else if (firstKind != ChangeKind.ADDED && secondKind == ChangeKind.ADDED) {
                this.compareTwoFiles(first, second, repoKey, this.diffOptions);
            } else if ((firstKind == ChangeKind.ADDED) == (secondKind != ChangeKind.ADDED) && (firstKind == ChangeKind.DELETED) == (secondKind != ChangeKind.DELETED)) {
                this.compareTwoFiles(firstKind != ChangeKind.ADDED ? first : second, firstKind != ChangeKind.DELETED ? first : second, repoKey, this.diffOptions);
            } else {
                (new ConfirmDialog2("sgLogCompareSelectedFilesAgainstEachOther", "Compare", "Do you want to compare the selected files against each other?", "You may compare the selected files against each other or open up two separate compares for each file against its previous state.", "Compare With Each Other", "Compare Separately", true, false, this.uiContext)).show(new CompareChoiceListener(this, repoKey, first, second, files));
            }
        } else {
            // Any other count, including a single file the working-tree case didn't take, gets one
            // before/after pair per file.
            this.compareEachFile(files, repoKey, this.diffOptions);
        }

    }

    /**
     * True only when the commit has an entry for the file's path, that entry is a plain file, and
     * it is marked modified.
     */
    private boolean hasPreviousRevision(Commit commit, FileChange file) {
        RevisionEntry entry = commit.getEntry(file.getPath());
        return entry != null && entry.getKind() == ObjectKind.FILE && entry.getType() == EntryType.MODIFIED;
    }

    /**
     * Builds one before-to-after pair per file in list order and submits them as one request. The
     * fourth argument is true only for a single file.
     */
    void compareEachFile(@NotNull List files, @NotNull RepoKey repoKey, @NotNull DiffOptions options) {
        if (files == null) {
            failNull(5);
        }
        if (repoKey == null) {
            failNull(6);
        }
        if (options == null) {
            failNull(7);
        }
        ArrayList pairs = new ArrayList();

        for (Object item : files) {
            FileChange file = (FileChange)item;
            DiffSide before = createSide(file, true);
            DiffSide after = createSide(file, false);
            pairs.add(new DiffPair(before, after));
        }

        this.commandRunner.submit(new CompareRequest(pairs, this.repository, repoKey, files.size() == 1, this.compareOptions, this.changeListener, options));
    }

    void compareTwoFiles(FileChange left, FileChange right, @NotNull RepoKey repoKey, @NotNull DiffOptions options) {
        if (repoKey == null) {
            failNull(8);
        }
        if (options == null) {
            failNull(9);
        }
        // A deleted left file has no after state, so its old side is used; otherwise its current
        // side is used.
        DiffSide leftSide = createSide(left, left.getChangeKind() == ChangeKind.DELETED);
        DiffSide rightSide = createSide(right, false);
        List pairs = Collections.singletonList(new DiffPair(leftSide, rightSide));
        this.commandRunner.submit(new CompareRequest(pairs, this.repository, repoKey, true, this.compareOptions, this.changeListener, options));
    }

    /**
     * Takes the selected files, or all files of the selection when none are selected. It keeps
     * only non-null file or submodule entries that have a previous state.
     */
    private List collectFiles(@NotNull SelectionModel selection) {
        if (selection == null) {
            failNull(10);
        }

        List files = selection.getSelectedFiles();
        if (files.size() == 0) {
            files = selection.getFiles();
        }

        // The current commit is consulted only when exactly one file is listed and the selection
        // is the working tree. It lets a file with no recorded previous state still qualify when
        // that commit has it as a modified file.
        Commit commit = files.size() == 1 && isWorkingTreeMode(selection) ? this.history.getCurrentCommit() : null;
        ArrayList result = new ArrayList();
        // Iterates over a copy of the list returned by the selection.
        for (Object item : new ArrayList(files)) {
            FileChange file = (FileChange)item;
            if (file == null) {
                continue;
            }
            TreeEntryKind kind = file.getEntryKind();
            if (kind != TreeEntryKind.FILE && kind != TreeEntryKind.SUBMODULE || FileChange.findPrevious(file) == null && (commit == null || !this.hasPreviousRevision(commit, file))) {
                continue;
            }
            result.add(file);
        }
        return result;
    }

    private static boolean isWorkingTreeMode(@NotNull SelectionModel selection) {
        if (selection == null) {
            failNull(11);
        }
        return selection.getRevision(false) == BranchName.WORKING_TREE;
    }

    @Override
    protected boolean isApplicable(@NotNull ActionInput input) {
        return this.hasChanges((SelectionModel)input);
    }

    /**
     * Casts the input to SelectionModel and does the work in showChanges, so the base class's
     * runFor is not reached.
     */
    @Override
    protected void run(@NotNull Object input) {
        this.showChanges((SelectionModel)input);
    }

    public CompareFilesAction(RevisionHistory history, SelectionModel selection, AbortMarker commandRunner, ClientEnvironmentFactory compareOptions, Repository3 repository, PathFilter exclusions, ChangeListener changeListener, UiContext uiContext, @NotNull DiffOptions diffOptions) {
        super(selection);
        if (diffOptions == null) {
            failNull(0);
        }
        this.history = history;
        this.commandRunner = commandRunner;
        this.compareOptions = compareOptions;
        this.repository = repository;
        this.exclusions = exclusions;
        this.changeListener = changeListener;
        this.uiContext = uiContext;
        this.diffOptions = diffOptions;
        // Every field is assigned before update() sets the initial visibility and enabled state.
        this.update();
    }

    /**
     * Returns null when the chosen side or path is absent. The working-tree side becomes an index
     * side when the file's reset mode is index. A revision side becomes a commit side with its id,
     * and any other side throws CommitNetException.
     */
    @Nullable
    private static DiffSide createSide(FileChange file, boolean before) {
        Side2 side;
        Range path;
        if (before) {
            side = file.getOldSide();
            path = file.getOldPath();
        } else {
            side = file.getSide();
            path = file.getPath();
        }

        if (side != null && path != null) {
            SideKind kind;
            if (side == Side2.WORKING_TREE) {
                kind = file.getResetMode() == ResetMode.index ? SideKind.INDEX : SideKind.WORKING_TREE;
            } else {
                if (!(side instanceof RevisionSide)) {
                    throw new CommitNetException();
                }

                kind = SideKind.ofCommit(((RevisionSide)side).getCommitId());
            }

            return new DiffSide(kind, path, false);
        } else {
            return null;
        }
    }

    /**
     * Looks up the date of the file's referenced commit in the repository config. Returns null
     * when the file has no commit reference.
     */
    @Nullable
    private static Date getCommitDate(FileChange file, RepoContext4 context) {
        CommitRef2 commitRef = file.getCommitRef();
        if (commitRef == null) {
            return null;
        } else {
            return context.getRepoConfig().getCommit(commitRef.getCommitId()).getDate();
        }
    }

    // The index identifies which @NotNull parameter was null.
    private static void failNull(int index) {
        // Maps each call site to its parameter's position. For example, index 9 (options,
        // compareTwoFiles' fourth parameter) reports argument 3, and index 0 (constructor
        // diffOptions) reports argument 8.
        Object[] args = new Object[1];
        switch (index) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 10:
            case 11:
                args[0] = "0";
                break;
            case 4:
            case 6:
                args[0] = "1";
                break;
            case 7:
            case 8:
                args[0] = "2";
                break;
            case 9:
                args[0] = "3";
                break;
            default:
                args[0] = "8";
                break;
        }

        String message = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(message);
    }
}
