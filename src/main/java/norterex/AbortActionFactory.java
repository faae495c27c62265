/*
 * Turns a files view's selection into an ActionEvent and offers the wrapped action as a Runnable.
 * create returns null unless the context is a SelectionModel with a repository context and the
 * action is both visible and enabled for the built event. Each selected GitFileChange becomes a
 * SelectionNode carrying staged and unstaged flags, and the environment's selected repositories
 * are gathered as RepoKeys. FilesEvent then answers all of the event's queries from that snapshot
 * taken at create time.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// joins a window action (AbstractAbortAction) to a files view: its event is the view's repository and selected files,
// the whole repository when no file is selected
public final class AbortActionFactory implements ActionFactory {
    private final String text;
    private final AbstractAbortAction action;
    /**
     * Null with the two-argument constructor; the event's repository selection is then empty.
     */
    @Nullable
    private final RepositoryManager repositories;

    public AbortActionFactory(@NotNull String text, @NotNull AbstractAbortAction action) {
        this.text = text;
        this.action = action;
        this.repositories = null;
    }

    // the action's repository selection is the view's repository as the repositories list has it (for the worktree actions)
    public AbortActionFactory(@NotNull String text, @NotNull AbstractAbortAction action, @NotNull RepositoryManager repositories) {
        this.text = text;
        this.action = action;
        this.repositories = repositories;
    }

    @NotNull
    @Override
    public String getText() {
        return text;
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        // Any other kind of context, or a selection model without a repository context, yields no
        // action.
        final GitFlowContext session = context instanceof SelectionModel ? ((SelectionModel) context).getContext(false) : null;
        if (session == null) {
            return null;
        }
        final List<SelectionNode> files = new ArrayList<>();
        // Items that are not GitFileChange are skipped; if none are left, files stays empty and
        // the event acts on the whole repository.
        for (Object item : ((SelectionModel) context).getSelectedFiles()) {
            if (item instanceof GitFileChange) {
                final GitFileChange change = (GitFileChange) item;
                final Set<EntryFlag> flags = EnumSet.noneOf(EntryFlag.class);
                // A change can carry both flags: an index change marks it staged and any change
                // kind other than UNCHANGED marks it unstaged. With neither, the set stays empty.
                if (change.getIndexChange() != null) {
                    flags.add(EntryFlag.STAGED);
                }
                if (change.getChangeKind() != ChangeKind.UNCHANGED) {
                    flags.add(EntryFlag.UNSTAGED);
                }
                // The last argument is false only for GITLINK entries.
                files.add(new SelectionNode(session, change.getPath(), change.getEntryType(), change.getObjectKind(), flags, change.getType() != PathKind.GITLINK));
            }
        }
        // LinkedHashSet keeps the order of the environment's selection and drops duplicate paths.
        final Set<RepoKey> listed = new LinkedHashSet<>();
        action.getEnvironment().getSelectedRepositories().forEach(path -> listed.add(new RepoKey(path)));
        // With a RepositoryManager, the repository is looked up by the session's path; without one
        // it is null.
        final ActionEvent event = new FilesEvent(action.getEnvironment().getUiContext(), session, files,
                                                   repositories != null ? repositories.getRepository(session.getPath()) : null,
                                                   listed, action.getEnvironment().getEnvironment());
        // The event is captured by the lambda, so perform sees the selection as it was when create
        // ran.
        return action.isVisible(event) && action.isEnabled(event) ? () -> action.perform(event) : null;
    }

    /**
     * isEnabled and isSingle always report true, and the remote selection, submodule state and
     * deletion policy are always empty or null.
     */
    private static final class FilesEvent implements ActionEvent {
        private final UiContext owner;
        private final GitFlowContext session;
        private final SelectionTree tree;
        @Nullable
        private final RepoRef2 repository;
        private final Set<RepoKey> listed;
        private final ClientEnvironmentFactory environments;

        FilesEvent(@NotNull UiContext owner, @NotNull GitFlowContext session, @NotNull List<SelectionNode> files, @Nullable RepoRef2 repository,
                   @NotNull Set<RepoKey> listed, @NotNull ClientEnvironmentFactory environments) {
            this.owner = owner;
            this.session = session;
            this.tree = new SelectionTree(files);
            this.repository = repository;
            this.listed = listed;
            this.environments = environments;
        }

        @NotNull
        @Override
        public UiContext getOwner() {
            return owner;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @NotNull
        @Override
        public GitFlowContext getGitFlowContext() {
            return session;
        }

        @NotNull
        @Override
        public Set<GitFlowContext> getSelectedEntries() { // the repositories selected in the repositories list, else the view's
            // With nothing selected in the repositories list, only the view's own session is acted
            // on; otherwise the listed keys are passed to GitFlowContext.filter with the
            // environment factory.
            return listed.isEmpty() ? Collections.singleton(session) : GitFlowContext.filter(listed, environments);
        }

        @NotNull
        @Override
        public Set<GitFlowContext> getFocusedEntries() {
            // Focused and selected entries are the same set.
            return getSelectedEntries();
        }

        @NotNull
        @Override
        public RepositorySelection getRepositorySelection() {
            return new RepositorySelection(repository != null ? List.of(repository) : Collections.emptyList());
        }

        @Override
        public boolean isSingle() {
            return true;
        }

        @NotNull
        @Override
        public ActionSelection getSelection() {
            // An empty tree means the whole repository: a RootSelection of the session, flagged as
            // root.
            final boolean root = tree.getNodes().isEmpty();
            return new ActionSelection(root ? new RootSelection(session) : null, root);
        }

        @NotNull
        @Override
        public RevisionSelection getSelection(boolean includeFocused) {
            // No revisions are selected; the event only names the session's repository.
            return new RevisionSelection(session.getRepoKey(), Collections.emptyList(), null, null);
        }

        @NotNull
        @Override
        public SelectionTree getTree() {
            return tree;
        }

        @Nullable
        @Override
        public SelectionNode getFocusedEntry() {
            // Null when no file was selected, else the tree's first node.
            return tree.getNodes().isEmpty() ? null : tree.getNodes().get(0);
        }

        @NotNull
        @Override
        public Set getSelectedItems() {
            // Set.copyOf returns an unmodifiable set.
            return Set.copyOf(tree.getNodes());
        }

        @Nullable
        @Override
        public ActionTarget getTarget() { // a selected submodule (Pull updates it)
            final SelectionNode node = getFocusedEntry();
            // A node that is not a file becomes a SUBMODULE_MODIFIED target keyed by the session's
            // repository and the node's path. No selection, or a file, gives null.
            return node == null || node.isFile() ? null
                   : new ActionTarget(new ActionTargetNode(NodeKind.SUBMODULE_MODIFIED, new RefKeyPath(session.getRepoKey(), node.getPath())));
        }

        @NotNull
        @Override
        public RemoteSelection getRemoteSelection() {
            return new RemoteSelection(Collections.emptyList());
        }

        @NotNull
        @Override
        public SubmoduleSelection getRepoState() {
            return new SubmoduleSelection(Collections.emptySet());
        }

        @Override
        public boolean isOnRemote() {
            return false;
        }

        @NotNull
        @Override
        public ChangeSummary getSummary() { // of the first entry acted on whose current branch pulls from a remote
            // The first entry with both a head branch and a remote wins. If the first entry has no
            // head branch and the second tracks a remote branch, the summary uses the second.
            for (GitFlowContext entry : getSelectedEntries()) {
                final BranchName head = entry.getHeadBranch(); // with the remote the current branch pulls from (its tracked remote, else the SVN remote)
                final ConfirmActionPair<BranchName, RefInfo> tracked = head != null ? entry.getRefs().findTrackedBranch(head, null, true, false) : null;
                final RemoteConfig svn = entry.getRemoteConfig();
                // The tracked branch's info is preferred; without one, the SVN remote's URL is
                // wrapped in an SvnUrlEntry; with neither, the entry is skipped.
                final UrlEntry remote = tracked != null ? tracked.second : svn != null ? new SvnUrlEntry(svn.getUrl(), svn, true) : null;
                if (head != null && remote != null) {
                    return new ChangeSummary(tree.getFileCount(), new BranchOption(head, remote));
                }
            }
            // No entry had both a head and a remote, so the summary holds only the file count.
            return new ChangeSummary(tree.getFileCount(), null);
        }

        @Nullable
        @Override
        public DeletionPolicy getDeletionPolicy() {
            return null;
        }

        @NotNull
        @Override
        public RepoContext getRepoContext() {
            final Path workTree = session.getRepoKey().getPath();
            // Every call reads the config file again from the git directory found from the work
            // tree; load fills the store before it is handed on.
            final ConfigStore2 config = new ConfigStore2(new FileBasedConfig(RepoConfig.findGitDir(workTree).resolve("config").toFile(), FS.DETECTED));
            config.load();
            return new RepoContext(workTree, config, RepoLocator.create(null));
        }

        @Override
        public boolean checkSelection(@NotNull String message, boolean allowBranches, boolean allowTags, boolean allowRemote) {
            return true;
        }
    }
}
