package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Branches view: the repository's local branches (with how far they are ahead of and behind their upstream), remote
 * branches and tags. The selected branch or tag is the context of the branch actions.
 */
public final class BranchesView implements ActionScope {
    private final BranchesViewModel model;
    private final Tree tree;
    @Nullable
    private RepoKey repository;
    /** The pull (merge) requests of the repository's hosting accounts. */
    private java.util.Collection<?> pullRequests = List.of();

    public BranchesView(@NotNull Composite parent, @NotNull ViewConfig config, @NotNull UiContext ui) {
        model = BranchesViewModel.create(config, ui, ViewType.BRANCHES, new RefCache(), NetResolver.NONE);
        tree = new Tree(parent, SWT.MULTI | SWT.BORDER);
        tree.setData(BranchesView.class.getName(), this);
        tree.addDisposeListener(e -> model.dispose());
        model.addStateListener(this::showState);
    }

    @NotNull
    public Tree getControl() {
        return tree;
    }

    @NotNull
    public BranchesViewModel getModel() {
        return model;
    }

    /** Puts the action the factory makes on the view's context menu, working on the view's selection; returns it for the window's menu. */
    @NotNull
    public FactoryAction addAction(@NotNull ActionFactory factory) {
        final FactoryAction action = new FactoryAction(factory, this);
        if (tree.getMenu() == null) {
            tree.setMenu(new Menu(tree));
        }
        final MenuItem item = new MenuItem(tree.getMenu(), SWT.PUSH);
        item.setText(action.getText());
        item.addListener(SWT.Selection, e -> action.start());
        tree.getMenu().addListener(SWT.Show, e -> {
            action.update();
            item.setEnabled(action.isEnabled());
        });
        return action;
    }

    /** The Branches view of the control, if it is one. */
    @Nullable
    public static BranchesView of(@NotNull Control control) {
        return (BranchesView) control.getData(BranchesView.class.getName());
    }

    /** Selects the branches and tags of the full names (refs/heads/..., refs/remotes/...), the first one scrolled into view. */
    public void selectBranches(@NotNull Set<String> fullNames) {
        final List<TreeItem> items = new ArrayList<>();
        for (TreeItem group : tree.getItems()) {
            for (TreeItem item : group.getItems()) {
                if (item.getData() instanceof BranchNode node && fullNames.contains(node.getBranchName().getFullName())) {
                    items.add(item);
                }
            }
        }
        tree.setSelection(items.toArray(new TreeItem[0]));
        if (!items.isEmpty()) {
            tree.showItem(items.get(0));
        }
    }

    /** Shows the branches of {@code repo} (none for null). */
    public void setRepository(@Nullable RepoKey repo) {
        repository = repo;
        pullRequests = List.of();
        if (repo == null) {
            tree.removeAll();
        }
        model.update(repo, false, true);
    }

    /** Lists the pull requests (GitHub) or merge requests (GitLab) under "Pull Requests". */
    public void showPullRequests(@NotNull java.util.Collection<?> requests) {
        pullRequests = requests;
        showState();
    }

    /** Reads the refs again; may be called from any thread. */
    public void refresh() {
        if (tree.isDisposed()) {
            return;
        }
        tree.getDisplay().asyncExec(() -> {
            if (!tree.isDisposed() && repository != null) {
                model.update(repository, false, true);
            }
        });
    }

    private void showState() {
        final LogRepoState state = (LogRepoState) model.getState();
        if (state == null || tree.isDisposed()) {
            return;
        }
        final BranchNode selected = getSelectedNode();
        tree.removeAll();
        final Map<String, TreeItem> groups = new LinkedHashMap<>();
        for (String group : new String[]{"Local Branches", "Remote Branches", "Tags", "SVN Branches", "SVN Tags"}) {
            groups.put(group, new TreeItem(tree, SWT.NONE));
            groups.get(group).setText(group);
        }
        for (Object o : state.getBranches()) {
            final BranchNode node = (BranchNode) o;
            final BranchName branch = node.getBranchName();
            final TreeItem parent = groups.get(branch.isLocal() ? "Local Branches" : branch.isRemote(false) ? getRemoteGroup(branch) : branch.isTag() ? "Tags" : "");
            if (parent != null) {
                final TreeItem item = new TreeItem(parent, SWT.NONE);
                item.setText(getLabel(node));
                item.setData(node);
                if (selected != null && selected.getBranchName().equals(branch)) {
                    tree.setSelection(item);
                }
            }
        }
        final TreeItem stashes = new TreeItem(tree, SWT.NONE); // the stashes, newest first
        stashes.setText("Stashes");
        for (Object o : state.getTags()) {
            final StashEntry stash = ((TagNode) o).getStash();
            new TreeItem(stashes, SWT.NONE).setText(stash.getName() + ": " + stash.getMessage());
        }
        groups.put("Stashes", stashes);
        if (!pullRequests.isEmpty()) {
            final TreeItem requests = new TreeItem(tree, SWT.NONE);
            requests.setText("Pull Requests");
            pullRequests.forEach(request -> new TreeItem(requests, SWT.NONE).setText(request.toString()));
            groups.put("Pull Requests", requests);
        }
        groups.values().stream().filter(group -> group.getItemCount() == 0 && group.getText().startsWith("SVN")).forEach(TreeItem::dispose);
        groups.values().stream().filter(group -> !group.isDisposed()).forEach(group -> group.setExpanded(true));
    }

    /** git-svn keeps the SVN branches as refs/remotes/&lt;branch&gt; and its tags as refs/remotes/tags/&lt;tag&gt; (a clone with no --prefix), or refs/remotes/origin/tags/&lt;tag&gt; (git's default prefix). */
    @NotNull
    static String getRemoteGroup(@NotNull BranchName branch) {
        return branch.getFullName().matches(BranchName.REMOTES + "([^/]+/)?tags/[^/]+") ? "SVN Tags" : branch.getRemoteName() == null ? "SVN Branches" : "Remote Branches";
    }

    /** The branch's name; the checked-out one marked, a local branch with its commits ahead (↑) of and behind (↓) its upstream. */
    @NotNull
    static String getLabel(@NotNull BranchNode node) {
        final StringBuilder label = new StringBuilder(node.getBranchName().getName());
        if (node.isHead()) {
            label.append(" (current)");
        }
        if (node.getAhead() != null && node.getAhead() > 0) {
            label.append(" \u2191").append(node.getAhead());
        }
        if (node.getBehind() != null && node.getBehind() > 0) {
            label.append(" \u2193").append(node.getBehind());
        }
        return label.toString();
    }

    @Nullable
    private BranchNode getSelectedNode() {
        final TreeItem[] items = tree.getSelection();
        return items.length == 1 && items[0].getData() instanceof BranchNode ? (BranchNode) items[0].getData() : null;
    }

    /** The repository and the selected branch or tag; null without a repository. */
    @Override
    @Nullable
    public ActionContext getContext() {
        if (repository == null) {
            return null;
        }
        final BranchNode node = getSelectedNode();
        final BranchTrack upstream = node != null ? node.getUpstream() : null;
        final BranchItem item = node == null ? null : new BranchItem(node.getBranchName(), upstream != null && upstream.isUpstream() ? upstream.getBranch() : null,
                                                                     node.getBranchName().isRemote(), node.isHead(), node.getAhead() != null && node.getAhead() > 0);
        final LogRepoState state = (LogRepoState) model.getState();
        final Set names = state == null ? Set.of() : ((java.util.List<?>) state.getBranches()).stream().map(n -> ((BranchNode) n).getBranchName().getFullName()).collect(Collectors.toSet());
        return new BranchContext(new RepoRef(repository.getPath()), item, names);
    }

    /** The Branches view's selection: one branch or tag item. */
    private static final class BranchContext implements ActionContext, RefModel {
        private final RepoRef repo;
        @Nullable
        private final BranchItem item;
        private final Set names;

        BranchContext(@NotNull RepoRef repo, @Nullable BranchItem item, @NotNull Set names) {
            this.repo = repo;
            this.item = item;
            this.names = names;
        }

        @Override
        @NotNull
        public RepoRef getRepoRef() {
            return repo;
        }

        @Override
        @NotNull
        public Selection getSelection() {
            return new Selection(null, null, SelectionMode.SET, item, repo);
        }

        @Override
        @Nullable
        public Selection getItem(boolean singleOnly) {
            return item != null ? getSelection() : null;
        }

        @Override
        @NotNull
        public Set getRefNames() {
            return names;
        }
    }
}
