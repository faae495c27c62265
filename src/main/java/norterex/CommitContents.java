package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The files a commit is made of (or whole repositories, as root entries).
 */
public final class CommitContents {

    public static final CommitContents EMPTY = new CommitContents(Collections.emptyList(), new ContentSet());

    @NotNull
    private final List<SelectionNode> files;
    @NotNull
    private final ContentSet roots;

    private CommitContents(@NotNull List<SelectionNode> files, @NotNull ContentSet roots) {
        this.files = files;
        this.roots = roots;
    }

    /** The selected files; those marked for removal go to the collector instead. */
    @NotNull
    public static CommitContents fromTree(@NotNull SelectionTree tree, @NotNull RemovalCollector removals) {
        List<SelectionNode> files = new ArrayList<>();
        for (SelectionNode file : tree.getFiles()) {
            if (file.isMarkedForRemoval()) {
                removals.add(file);
            } else {
                files.add(file);
            }
        }
        return new CommitContents(files, new ContentSet());
    }

    /** The given files. */
    @NotNull
    public static CommitContents of(@NotNull List<SelectionNode> files) {
        return new CommitContents(new ArrayList<>(files), new ContentSet());
    }

    /** All changes of the repository (staged and not staged). */
    @NotNull
    public static CommitContents ofRepository(@NotNull GitFlowContext repository, @NotNull List<SelectionNode> changedFiles) {
        ContentSet roots = new ContentSet();
        roots.add(new ContentEntry(repository, Range.ROOT));
        return new CommitContents(new ArrayList<>(changedFiles), roots);
    }

    @NotNull
    public static CommitContents copyOf(@NotNull CommitContents contents) {
        ContentSet roots = new ContentSet();
        roots.addAll(contents.roots);
        return new CommitContents(new ArrayList<>(contents.files), roots);
    }

    /** The files with staged changes (if {@code staged}) or changes in the working tree (if {@code unstaged}). */
    @NotNull
    public static CommitContents filter(@NotNull CommitContents contents, boolean staged, boolean unstaged) {
        List<SelectionNode> files = new ArrayList<>();
        for (SelectionNode file : contents.files) {
            if (staged && file.getFlags().contains(EntryFlag.STAGED) || unstaged && file.getFlags().contains(EntryFlag.UNSTAGED)) {
                files.add(file);
            }
        }
        return new CommitContents(files, new ContentSet());
    }

    /** Whether whole repositories (their staged changes, else all changes) are committed rather than selected files. */
    public boolean isRepository() {
        return !roots.getEntries().isEmpty();
    }

    /** Whether there is no changed file to commit. */
    public boolean isEmpty() {
        return files.isEmpty();
    }

    @NotNull
    public List<SelectionNode> getFiles() {
        return Collections.unmodifiableList(files);
    }

    /** The repositories and paths covered: the repository roots and the single files. */
    @NotNull
    public ContentSet getContents() {
        ContentSet contents = new ContentSet();
        contents.addAll(roots);
        for (SelectionNode file : files) {
            contents.add(new ContentEntry(file.getRepository(), file.getPath()));
        }
        return contents;
    }
}
