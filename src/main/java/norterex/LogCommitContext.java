/*
 * Holds a fixed snapshot of the Log window's selected commits and their graph nodes, and answers
 * the action-context and selection-model queries from it. The lists are copied on construction,
 * and withFile and perCommit build new contexts rather than changing this one. Selection, node and
 * revision answers come from the first commit or node. Commit items are created on each getCommits
 * call and read their messages from the repository only when asked. Validity, loading and
 * availability return constants because all the data is already captured.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The commits selected in the Log window, as its commit actions read them: the first one is the focused commit. */
public final class LogCommitContext implements ActionContext, SelectionModel {
    @NotNull
    private final RepoKey repository;
    @NotNull
    private final GitFlowContext snapshot;
    @NotNull
    private final List<CommitId> commits;
    @NotNull
    private final List<GraphNode2> nodes;
    @Nullable
    private final ViewSettings settings;
    @Nullable
    private final FileChange file;

    public LogCommitContext(@NotNull RepoKey repository, @NotNull GitFlowContext snapshot, @NotNull List<CommitId> commits, @NotNull List<GraphNode2> nodes,
                            @Nullable ViewSettings settings) {
        this(repository, snapshot, commits, nodes, settings, null);
    }

    private LogCommitContext(@NotNull RepoKey repository, @NotNull GitFlowContext snapshot, @NotNull List<CommitId> commits, @NotNull List<GraphNode2> nodes,
                             @Nullable ViewSettings settings, @Nullable FileChange file) {
        this.repository = repository;
        this.snapshot = snapshot;
        // List.copyOf makes unmodifiable copies and throws on null elements, so every later answer
        // sees the lists exactly as they were passed in.
        this.commits = List.copyOf(commits);
        this.nodes = List.copyOf(nodes);
        this.settings = settings;
        this.file = file;
    }

    /** The same commits with {@code file} (of the focused commit) selected in the Log's files table. */
    @NotNull
    public LogCommitContext withFile(@Nullable FileChange file) {
        return new LogCommitContext(repository, snapshot, commits, nodes, settings, file);
    }

    /** One context per selected commit, for the actions that work on a single commit (Flag Commit). */
    @NotNull
    public List<LogCommitContext> perCommit() {
        // Each derived context holds one commit, no nodes and no file. Its getNode therefore
        // returns null, and its revision selection carries neither a branch nor a commit; three
        // selected commits yield three such contexts.
        return commits.stream().map(id -> new LogCommitContext(repository, snapshot, List.of(id), List.of(), settings, null)).toList();
    }

    @Override
    @NotNull
    public RepoRef getRepoRef() {
        return new RepoRef(repository.getPath());
    }

    @Override
    @NotNull
    public Selection getSelection() {
        // The first commit, or null when none is selected, stands for the selection.
        return new Selection(commits.isEmpty() ? null : commits.get(0), null, SelectionMode.SET, null, repository);
    }

    @Override
    @Nullable
    public Selection getItem(boolean singleOnly) {
        // With two commits selected, singleOnly true gives null and false gives the selection of
        // the first commit.
        return commits.isEmpty() || (singleOnly && commits.size() != 1) ? null : getSelection();
    }

    @Override
    public boolean isValid(boolean focusedOnly) {
        return true;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean isRepositoryAvailable(boolean focusedOnly) {
        return true;
    }

    @Override
    @NotNull
    public GitFlowContext getContext(boolean focusedOnly) {
        return snapshot;
    }

    @Override
    @Nullable
    public TreeItem getBranch(boolean focusedOnly, boolean allowLoading) {
        return null;
    }

    @Override
    @Nullable
    public TreeItem getFocusedItem(boolean focusedOnly) {
        // Builds fresh items each time; only the first one is used, and no message is read here.
        final List items = getCommits(focusedOnly, false);
        return items.isEmpty() ? null : (TreeItem) items.get(0);
    }

    /** The selected commits as {@link TreeItem}s, newest first; their messages are read from the repository. */
    @Override
    @NotNull
    public List getCommits(boolean focusedOnly, boolean allowLoading) {
        final List<TreeItem> items = new ArrayList<>();
        // Every item shares this access object, which reports the root directory and this
        // context's repository whatever view is passed.
        final RepositoryAccess access = new RepositoryAccess() {
            @Override
            public Range getDirectory(boolean innermost) {
                return Range.ROOT;
            }

            @Override
            public RepoKey findRepository(@NotNull GitFlowContext view) {
                return repository;
            }
        };
        for (CommitId id : commits) {
            items.add(new TreeItem() {
                @Override
                @NotNull
                public RepositoryAccess getRepository() {
                    return access;
                }

                @Override
                public CommitId getCommitId() {
                    return id;
                }

                @Override
                public String getMessage() {
                    // Each call opens the repository again, and returns null if the commit cannot
                    // be read.
                    return readMessage(id);
                }
            });
        }
        return items;
    }

    @Override
    @NotNull
    public List getSelectedItems(boolean focusedOnly, boolean allowLoading) {
        return getCommits(focusedOnly, allowLoading);
    }

    @Override
    public boolean hasCommitSelection() {
        return !commits.isEmpty();
    }

    @Override
    public boolean hasMultipleCommits() {
        return commits.size() > 1;
    }

    @Override
    public boolean isSingleSelection(boolean focusedOnly) {
        return commits.size() == 1;
    }

    @Override
    @Nullable
    public GraphNode2 getNode(boolean focusedOnly, boolean allowLoading, boolean singleOnly) {
        // Same rule as getItem: with two nodes and singleOnly true the answer is null, otherwise
        // it is the first node.
        return nodes.isEmpty() || (singleOnly && nodes.size() != 1) ? null : nodes.get(0);
    }

    @Override
    @Nullable
    public RevisionSelection getRevisionSelection(boolean focusedOnly) {
        // the branch at the focused commit (a local one first), for the actions that work on a ref
        final GraphNode2 node = getNode(focusedOnly, false, true);
        // A branch at the node gives a ref, flagged as current when it equals the snapshot's head
        // branch. Failing that, a node with a commit id gives revision info at index 0, and a
        // missing node gives neither.
        final BranchName branch = node != null ? GraphNode2.getPrimaryBranch(node) : null;
        return new RevisionSelection(repository, List.of(), branch == null ? null : new RevisionRef(branch, branch.equals(snapshot.getHeadBranch()), false),
                                     branch == null && node != null && node.getCommitId() != null ? new RevisionInfo(0, node.getCommitId()) : null);
    }

    @Override
    @Nullable
    public BranchName getRevision(boolean focusedOnly) {
        final GraphNode2 node = getNode(focusedOnly, false, true);
        // Only a working-tree node maps to the working-tree name; any other node, or none, gives
        // null.
        return node != null && SelectionModel.isWorkingTreeNode(node) ? BranchName.WORKING_TREE : null;
    }

    @Override
    @NotNull
    public List getSelectedFiles() {
        // Holds at most the one file set through withFile.
        return file == null ? List.of() : List.of(file);
    }

    @Override
    @NotNull
    public List getFiles() {
        // No file list is captured, so this is always empty.
        return List.of();
    }

    @Override
    @Nullable
    public FileChange getSelectedFileChange() {
        return file;
    }

    @Override
    @Nullable
    public ViewSettings getSettings() {
        return settings;
    }

    @Nullable
    private String readMessage(@NotNull CommitId id) {
        // findGitDir searches from the repository path upward for the Git directory.
        // Try-with-resources closes both the walk and the repository on every path out.
        try (Repository repo = new FileRepositoryBuilder().findGitDir(repository.getPath().toFile()).build();
             RevWalk walk = new RevWalk(repo)) {
            return walk.parseCommit(IdConverter.toObjectId(id)).getFullMessage();
        } catch (IOException e) {
            // Covers an unreadable repository or a missing commit, both of which the walk signals
            // as IOException.
            return null;
        }
    }
}
