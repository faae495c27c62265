/*
 * Dialog asking for a local branch and a target directory for a new worktree. createControl fills
 * a read-only combo with the branches and keeps the path field at a default derived from the
 * chosen branch. buttonPressed validates on OK and keeps the dialog open on error. okPressed
 * stores the branch and the path, which getBranch and getPath return; those fields are set nowhere
 * else.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for the local branch and the directory of a new worktree (`git worktree add <path> <branch>`).
 */
final class AddWorktreeDialog extends BaseDialog {

    private final List<BranchName> branches;
    private final Path repositoryRoot;
    private final String repositoryName;

    private Combo branchCombo;
    private Text pathText;
    @Nullable
    private BranchName branch;
    @Nullable
    private Path path;

    AddWorktreeDialog(@NotNull List branches, @NotNull Path repositoryRoot, @NotNull String repositoryName, @NotNull ViewSettings store, @NotNull UiContext ui) {
        super(DEFAULT_SHELL_STYLE | SWT.RESIZE, QUESTION, "sgWorktreeAdd", "Add Worktree", "Add a worktree for a local branch.",
              "The branch will be checked out in the new worktree directory.", ui);
        // The copy keeps the combo entries and the indices used to look branches up in step even
        // if the caller's list changes later.
        this.branches = new ArrayList<>(branches);
        this.repositoryRoot = repositoryRoot;
        this.repositoryName = repositoryName;
        getOkButton().setText("Add");
        bindSettings("worktree.add", store);
    }

    @Override
    protected Control createControl(@NotNull Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);

        new Label(panel, SWT.NONE).setText("Branch:");
        branchCombo = new Combo(panel, SWT.READ_ONLY | SWT.DROP_DOWN);
        branchCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        for (BranchName name : branches) {
            branchCombo.add(name.getName());
        }

        new Label(panel, SWT.NONE).setText("Path:");
        pathText = new Text(panel, SWT.BORDER | SWT.SINGLE);
        GridData pathData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        pathData.widthHint = 400;
        pathText.setLayoutData(pathData);

        // Picking a branch overwrites the path field with that branch's default, discarding any
        // path typed before; the combo index maps to the list because entries were added in list
        // order.
        branchCombo.addListener(SWT.Selection, event -> pathText.setText(defaultPath(branches.get(branchCombo.getSelectionIndex())).toString()));
        // With no branches the combo stays unselected and the path empty, and validate then
        // rejects OK.
        if (!branches.isEmpty()) {
            branchCombo.select(0);
            pathText.setText(defaultPath(branches.get(0)).toString());
        }
        return panel;
    }

    // next to the repository: <repository>-<branch>
    @NotNull
    private Path defaultPath(@NotNull BranchName branchName) {
        Path parent = repositoryRoot.toAbsolutePath().getParent();
        // Slashes become dashes so the branch gives one directory name: root /work/app named app
        // with branch feature/x gives /work/app-feature-x.
        String dirName = repositoryName + "-" + branchName.getName().replace('/', '-');
        // A root without a parent yields a bare relative name, which validate rejects as not
        // absolute.
        return parent != null ? parent.resolve(dirName) : Paths.get(dirName);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Only OK is validated; returning before super leaves the dialog open so the input can be
        // corrected.
        if (buttonId == OK) {
            String error = validate();
            if (error != null) {
                MessageBox.showError("sgWorktreeAddInvalid", "Add Worktree", error, null, false, uiContext);
                return;
            }
        }
        super.buttonPressed(buttonId);
    }

    @Nullable
    private String validate() {
        if (branchCombo.getSelectionIndex() < 0) {
            return "Please select a branch.";
        }
        try {
            // Paths.get throws InvalidPathException for malformed text, handled by the catch
            // below.
            Path target = Paths.get(pathText.getText().trim());
            // Empty text becomes an empty path, which is not absolute either, so both cases give
            // the same message.
            if (pathText.getText().trim().isEmpty() || !target.isAbsolute()) {
                return "Please enter an absolute path for the worktree.";
            }
            // An existing target is accepted only when it is an empty directory.
            if (Files.exists(target) && !(Files.isDirectory(target) && isEmptyDirectory(target))) {
                return "'" + target + "' already exists.";
            }
        } catch (InvalidPathException e) {
            return "'" + pathText.getText() + "' is not a valid path.";
        }
        return null;
    }

    private static boolean isEmptyDirectory(@NotNull Path dir) {
        try (java.util.stream.Stream<Path> entries = Files.list(dir)) {
            return !entries.findAny().isPresent();
        } catch (java.io.IOException e) {
            // A directory that can't be listed counts as not empty, so validate refuses it.
            return false;
        }
    }

    @Override
    protected void okPressed() {
        // Reads the same combo index and trimmed text that validate checked.
        branch = branches.get(branchCombo.getSelectionIndex());
        path = Paths.get(pathText.getText().trim());
    }

    @NotNull
    Path getPath() {
        return Check.notNull(path);
    }

    @NotNull
    BranchName getBranch() {
        return Check.notNull(branch);
    }
}
