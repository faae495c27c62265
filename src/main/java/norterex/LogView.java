/*
 * A modal dialog that lists up to 1000 commits reachable from the repository's HEAD, read with
 * JGit when its contents are built, in a table of short id, author and subject. Picking a row with
 * OK, a double click or Enter stores that commit's trimmed full message and closes the dialog with
 * OK. The table rows and the commits list are filled in the same loop, so a row's index is its
 * commit's index in the list, which choose relies on.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A Log window to pick a commit from (e.g. to insert its message); {@link #getSelection()} is the picked commit's message. */
public final class LogView extends OptionPage {
    /**
     * Caps the JGit log walk: a longer history shows only the first 1000 commits the walk returns.
     */
    private static final int MAX_COMMITS = 1000;

    @NotNull
    private final RepoKey repository;
    /**
     * Parallel to the table's rows: row i of the table is commits.get(i); filled only in
     * createContents.
     */
    private final List<RevCommit> commits = new ArrayList<>();
    @Nullable
    private String selection;

    public LogView(@NotNull RepoKey repository, @Nullable RepoRefs refs, @Nullable ViewSettings settings, @NotNull UiContext uiContext) {
        // The title is "Log", followed by " of " and the head branch when refs name one, e.g. "Log
        // of main".
        super(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL,
              "Log" + (refs != null && refs.getHeadBranch() != null ? " of " + refs.getHeadBranch() : ""), uiContext);
        this.repository = repository;
        // Without settings, nothing is bound to the stored "log.select" state.
        if (settings != null) {
            bindSettings("log.select", settings);
        }
    }

    /** The message of the commit chosen with OK, null if none was chosen. */
    @Nullable
    public String getSelection() {
        return selection;
    }

    @Override
    protected void createContents(@NotNull Shell shell) {
        Composite panel = new Composite(shell, SWT.NONE);
        panel.setLayout(new GridLayout(2, false));
        Table table = new Table(panel, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        for (String name : new String[]{"Commit", "Author", "Message"}) {
            new TableColumn(table, SWT.LEFT).setText(name);
        }
        // Each row is added together with its commit, so choose can map the selection index back
        // to a commit.
        for (RevCommit commit : loadCommits()) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(new String[]{commit.abbreviate(7).name(), commit.getAuthorIdent().getName(), commit.getShortMessage()});
            commits.add(commit);
        }
        for (TableColumn column : table.getColumns()) {
            column.pack();
        }
        Button ok = new Button(panel, SWT.PUSH);
        ok.setText("OK");
        ok.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        // OK starts disabled; the Selection listener enables it once a row is selected.
        ok.setEnabled(false);
        Button cancel = new Button(panel, SWT.PUSH);
        cancel.setText("Cancel");
        table.addListener(SWT.Selection, event -> ok.setEnabled(table.getSelectionIndex() >= 0));
        // DefaultSelection (a double click or Enter on a row) chooses the row directly, like OK.
        table.addListener(SWT.DefaultSelection, event -> choose(table.getSelectionIndex()));
        ok.addListener(SWT.Selection, event -> choose(table.getSelectionIndex()));
        cancel.addListener(SWT.Selection, event -> close(CANCEL));
        registerButton(ok);
    }

    /**
     * An index of -1 (nothing selected) or one outside the list does nothing, so selection stays
     * null and the dialog stays open.
     */
    private void choose(int index) {
        if (index >= 0 && index < commits.size()) {
            selection = commits.get(index).getFullMessage().trim();
            close(OK);
        }
    }

    @NotNull
    private List<RevCommit> loadCommits() {
        List<RevCommit> result = new ArrayList<>();
        try (Git git = Git.open(repository.getPath().toFile())) {
            // A repository without HEAD (no commit yet) gives an empty table instead of an error
            // box.
            if (git.getRepository().resolve("HEAD") != null) {
                git.log().setMaxCount(MAX_COMMITS).call().forEach(result::add);
            }
        } catch (IOException | GitAPIException ex) {
            // After a read failure the dialog still opens, showing whatever rows were collected.
            MessageBox.showError("sgLogCantRead", "Log", "Can't read the Log of '" + repository.getPath() + "'.", ex.getMessage(), false, uiContext);
        }
        return result;
    }
}
