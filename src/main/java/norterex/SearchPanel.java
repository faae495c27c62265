/*
 * Builds an SWT panel on a three-column grid: the directory label, the directory field and a
 * button that starts a RepositorySearchTask form the first row, and the result list and a status
 * label each span a full row below. Repositories reach the panel through the inner Finder, which
 * adds new ones to the shared found list. refresh and getFoundRepositories read that list, and
 * each access holds the list's monitor.
 */
package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A panel that searches a chosen directory recursively for repositories and lists those found. */
public final class SearchPanel {
    final Composite parent;
    final DirectoryInput directoryInput;
    final Finder finder = new Finder();
    /**
     * Volatile so a reader on another thread sees the write; set when a reported repository has
     * the same real path as one already in found.
     */
    volatile boolean foundExisting;
    /**
     * Volatile like foundExisting; set once a repository is added to found.
     */
    volatile boolean foundRepositories;
    private final UiContext uiContext;
    private final List<FoundRepository> found = new ArrayList<>();
    private final org.eclipse.swt.widgets.List list;
    private final Label status;

    public SearchPanel(@NotNull Composite container, @NotNull UiContext uiContext) {
        this.uiContext = uiContext;
        parent = new Composite(container, SWT.NONE);
        parent.setLayout(new GridLayout(3, false));
        directoryInput = new DirectoryInput(parent);
        RepositorySearchTask search = new RepositorySearchTask(this, "Search");
        Button button = new Button(parent, SWT.PUSH);
        button.setText(search.getText());
        button.addListener(SWT.Selection, e -> search.start());
        // Spans all three columns and takes the spare space, so it gets a row of its own below the
        // directory row.
        list = new org.eclipse.swt.widgets.List(parent, SWT.BORDER | SWT.V_SCROLL);
        list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        status = new Label(parent, SWT.WRAP);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
    }

    @NotNull
    public UiContext getUiContext() {
        return uiContext;
    }

    public void setStatus(@Nullable String text) {
        status.setText(text != null ? text : "");
        // layout(true) drops cached sizes, so the wrapping label is measured again for the new
        // text.
        parent.layout(true);
    }

    /** Shows the repositories found so far. */
    public void refresh() {
        // Display names are gathered under the lock and handed to the widget only after the lock
        // is released.
        List<String> items = new ArrayList<>();
        synchronized (found) {
            for (FoundRepository repository : found) {
                items.add(PathAliases.displayName(repository.getPath()));
            }
        }
        list.setItems(items.toArray(new String[0]));
    }

    @NotNull
    public List<FoundRepository> getFoundRepositories() {
        synchronized (found) {
            // A copy, so callers can iterate it without holding the lock while the finder keeps
            // adding.
            return new ArrayList<>(found);
        }
    }

    /** The directory field with its label. */
    static final class DirectoryInput {
        private final Label label;
        private final Text text;

        DirectoryInput(@NotNull Composite parent) {
            label = new Label(parent, SWT.NONE);
            label.setText("Directory:");
            text = new Text(parent, SWT.BORDER | SWT.SINGLE);
            text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }

        @Nullable
        Path getDirectory() {
            String value = text.getText().trim();
            // Blank or whitespace-only input gives null rather than an empty path.
            return value.isEmpty() ? null : Paths.get(value);
        }

        @NotNull
        Label getLabel() {
            return label;
        }
    }

    /** Walks the directory for repositories; a repository found before counts as existing, not new. */
    final class Finder extends RepositorySearch {
        Finder() {
            super(new RepositoryLocator());
        }

        boolean isRunning() {
            return isSearching();
        }

        void search(@NotNull Path directory, @NotNull Progress progress, @NotNull DialogProgress dialogProgress) {
            searchFrom(directory, progress, progress);
        }

        @Override
        protected void onRepositoryFound(FoundRepository repository) {
            synchronized (found) {
                for (FoundRepository known : found) {
                    // Duplicates are found by a linear scan on getRealPath, so two paths with the
                    // same real path count once and the first one reported is kept.
                    if (known.getRealPath().equals(repository.getRealPath())) {
                        foundExisting = true;
                        return;
                    }
                }
                found.add(repository);
                foundRepositories = true;
            }
        }
    }
}
