package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds out, before a push, what the user has to confirm: whether a branch's push replaces commits of its remote
 * branch (the upstream is not contained in the local branch, so the push must be forced), and what more it needs.
 */
final class ResolvePlan {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.operation.push");

    private final List branches;
    private final GitFlowContext repository;
    private final ClientEnvironmentFactory factory;
    private final TaskRunner executor;

    private ResolvePlan(@NotNull List branches, @NotNull GitFlowContext repository, @NotNull ClientEnvironmentFactory factory, @NotNull TaskRunner executor) {
        this.branches = branches;
        this.repository = repository;
        this.factory = factory;
        this.executor = executor;
    }

    /**
     * @param branches  the local branches to push ({@link BranchName}s; {@link BranchName#HEAD} for the current one)
     * @param resolving whether the plan is resolved for a push about to happen (not only for a preview)
     */
    @NotNull
    static ResolvePlan create(@NotNull List branches, boolean resolving, @NotNull GitFlowContext repository, @NotNull ClientEnvironmentFactory factory,
                              @NotNull TaskRunner executor) {
        return new ResolvePlan(new ArrayList(branches), repository, factory, executor);
    }

    /**
     * Examines the branches in the background, then hands the outcome to {@code consumer} on the UI thread: whether the remote branch is replaced, whether
     * it has commits never fetched (its tip from `git ls-remote` is unknown here), and the other branches whose merged commits the push sends.
     */
    void resolve(@NotNull UiContext ui, @NotNull Consumer<ConfirmOutcome> consumer) {
        executor.execute(() -> {
            boolean replaced = false;
            boolean unseen = false;
            Set required = new LinkedHashSet();
            try (RepoContext4 context = factory.createClientEnvironment(repository.getRepoKey())) {
                RepoConfig config = context.getRepoConfig();
                RepoRefs refs = RepoRefs.load(config);
                for (Object item : branches) {
                    BranchName branch = BranchName.HEAD.equals(item) ? config.getCurrentBranch() : (BranchName) item;
                    TrackingInfo tracking = branch != null ? refs.findTracking(branch) : null;
                    if (tracking instanceof RemoteTrackingInfo && config.resolveCommit(tracking.getUpstream()) != null) {
                        replaced |= !BranchRelations.isAncestor(tracking.getUpstream(), branch, config, CancelFlag.NONE);
                        required.addAll(findRequired(branch, tracking.getUpstream(), refs, config));
                    }
                    String tip = tracking instanceof RemoteTrackingInfo ? findRemoteTip(branch, refs, context) : null;
                    if (tip != null && !config.getRepository().getObjectDatabase().has(ObjectId.fromString(tip))) {
                        replaced = unseen = true;
                    }
                }
            } catch (GitException2 | IOException | RuntimeException e) {
                LOG.warn("Could not examine the branches to push: " + e.getMessage());
            }
            ConfirmOutcome outcome = new ConfirmOutcome(replaced, unseen, false, required, null, null);
            UiThread.runLater(() -> consumer.accept(outcome));
        });
    }

    /** The commit of the branch's upstream on its remote (`git ls-remote`), null if the remote has no such branch. */
    @Nullable
    private static String findRemoteTip(@NotNull BranchName branch, @NotNull RepoRefs refs, @NotNull RepoContext4 context) throws GitException2 {
        RefInfo remote = RefInfo.find(refs.getRefInfos(), context.getRepoConfig().getConfig().getString("branch", branch.getName(), "remote"));
        String merge = context.getRepoConfig().getConfig().getString("branch", branch.getName(), "merge");
        for (String line : remote != null ? new Synchronizer.LsRemote(context.getRepoKey(), context).list(remote, CancelFlag.NONE) : List.<String>of()) {
            if (line.endsWith("\t" + merge)) {
                return line.substring(0, line.indexOf('\t'));
            }
        }
        return null;
    }

    /** The other local branches of the same remote, not pushed yet, whose commits come with a merge commit of the push. */
    @NotNull
    private static Set findRequired(@NotNull BranchName branch, @NotNull BranchName upstream, @NotNull RepoRefs refs, @NotNull RepoConfig config)
            throws GitException2, IOException {
        Repository repo = config.getRepository();
        Set required = new LinkedHashSet();
        try (RevWalk walk = new RevWalk(repo)) {
            walk.markStart(walk.parseCommit(repo.resolve(branch.getFullName())));
            walk.markUninteresting(walk.parseCommit(repo.resolve(upstream.getFullName())));
            List<RevCommit> merged = new ArrayList<>();
            for (RevCommit commit : walk) {
                merged.addAll(Arrays.asList(commit.getParents()).subList(1, commit.getParentCount()));
            }
            for (RefEntry entry : merged.isEmpty() ? List.<RefEntry>of() : refs.getLocal()) {
                TrackingInfo tracking = refs.findTracking(entry.getBranch());
                if (entry.getBranch().equals(branch) || !(tracking instanceof RemoteTrackingInfo)
                    || !upstream.getRemoteName().equals(tracking.getUpstream().getRemoteName())
                    || BranchRelations.isAncestor(entry.getBranch(), tracking.getUpstream(), config, CancelFlag.NONE)) {
                    continue;
                }
                for (RevCommit parent : merged) {
                    if (walk.isMergedInto(walk.parseCommit(repo.resolve(entry.getBranch().getFullName())), parent)) {
                        required.add(entry.getBranch());
                        break;
                    }
                }
            }
        }
        return required;
    }
}
