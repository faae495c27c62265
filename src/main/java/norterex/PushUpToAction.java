/*
 * Pushes the current branch up to a selected commit. isApplicable classifies the commit from the
 * branch status already on the item. perform classifies it again on the Git context from a freshly
 * loaded commit net, resolves the remote and builds the single push target. It then asks for
 * confirmation matching the push kind and, in the returned UI callback, waits for the issue
 * resolver before running the push operation. Reset and diverged pushes use PushMode.withLease,
 * fast-forward pushes PushMode.off, and the allowAnyCommit setting widens which commits qualify.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PushUpToAction {
    /**
     * The setting is read through getValue each time it is needed rather than being cached in a
     * field of this class.
     */
    private static final BooleanProp allowAnyCommit =
            new @QPropDescB(key = "pushUpTo.allowAnyCommit", def = false, needsRestart = false,
                    desc = "Set this option to true if you want to be able to use Push Up To to set the " +
                            "remote branch to any commit, not just for pushable linear history.") AllowAnyCommitProperty();

    private final NetResolver commitNetwork;
    private final RepoEnvironment repositoryContext;
    @NotNull
    private final PushOptions pushOptions;
    /**
     * sessionFactory only reaches the resolver built in perform, while pushOptions drives the push
     * classification.
     */
    private final PushOptions sessionFactory;

    public PushUpToAction(@NotNull NetResolver commitNetwork,
                           @NotNull RepoEnvironment repositoryContext,
                           @NotNull PushOptions pushOptions,
                           @NotNull PushOptions sessionFactory) {
        if (commitNetwork == null) throwNullArgument(0);
        if (repositoryContext == null) throwNullArgument(1);
        if (pushOptions == null) throwNullArgument(2);
        if (sessionFactory == null) throwNullArgument(3);
        this.commitNetwork = commitNetwork;
        this.repositoryContext = repositoryContext;
        this.pushOptions = pushOptions;
        this.sessionFactory = sessionFactory;
    }

    public boolean isApplicable(@NotNull Item item) {
        if (item == null) throwNullArgument(4);
        CommitItem commitItem = (CommitItem) item.get();
        // Relies on the status already stored on the item; perform classifies again, because that
        // status may be out of date by the time the push runs.
        return commitItem != null && commitItem.getKind() == ItemKind.COMMIT &&
                PushUpToAction.classifyPush(commitItem.getBranchStatus(), pushOptions,
                        allowAnyCommit.getValue()) != PushKind.inapplicable;
    }

    public void perform(@NotNull Item item) {
        if (item == null) throwNullArgument(5);
        // perform expects isApplicable to have passed, so a missing item fails the assertion.
        CommitItem commitItem = (CommitItem) Assert.notNull(item.get());
        repositoryContext.getGitContext().run((factory, result, cancelFlag, ctx) -> {
            ClientEnvironmentFactory clientFactory = (ClientEnvironmentFactory) factory;
            GitFlowContext context = commitItem.getContext();
            BranchName branch = context.getHeadBranch();
            CommitId commitId = commitItem.getCommitId();
            boolean allowAny = PushUpToAction.allowAnyCommit.getValue();

            // Reclassifying from freshly loaded data catches a commit that stopped being pushable
            // after isApplicable, and shows an error instead of pushing.
            PushKind kind = PushUpToAction.computePushKind(context, commitId, allowAny, commitNetwork, pushOptions, clientFactory);
            if (kind == PushKind.inapplicable) {
                return ctx2 -> MessageBox.error("sgHistoryPushCommitsNotPushableAnymore", Messages.current(),
                        "Commit " + RevisionLabels.format(commitItem.getCommitId()) + " is not pushable anymore.",
                        "Probably you have invoked Push on outdated information. This may occur when invoking" +
                                " quickly after modifying the repository when the Refresh is still progressing.", false, ctx2);
            }
            // A null map ends the operation with no UI callback.
            Map remotes = RemoteResolver.resolveRemotes(Collections.singleton(context),
                    Messages.current(), true, ctx);
            if (remotes == null) {
                return null;
            }
            // A null target means the context had no entry in the remote map.
            PushTargets targets = buildPushTargets(context, commitId, remotes);
            if (targets == null) {
                return null;
            }
            // This general confirmation comes before the push-specific dialogs below; declining it
            // stops the operation.
            if (!AbstractAbortAction.confirm(Collections.singleton(context), Messages.current(), ctx)) {
                return null;
            }
            // The graph holds the single branch and commit pair, and the resolver works out which
            // issues it can resolve from it.
            CommitGraph graph = CommitGraph.create();
            graph.add(context.getRepoKey(), new BranchCommitPair(branch, commitId));
            PushJiraResolver jiraResolver = new PushJiraResolver(clientFactory, sessionFactory,
                    repositoryContext.getActionHandler(), ctx);
            jiraResolver.determineResolvableIssues(graph);
            // Stays off for a fast-forward; only reset and diverged switch to withLease, after
            // their own confirmation.
            PushMode pushMode = PushMode.off;
            if (kind == PushKind.reset) {
                if (!MessageBox.confirm("sgHistoryPushCommitsResetRemoteBranch", Messages.current(),
                        "Do you want to reset the remote branch to commit "
                                + RevisionLabels.format(commitId) + "?",
                        "Resetting the remote branch may result in confusion for other users.",
                        "Force Push", true, ctx)) {
                    return null;
                }
                pushMode = PushMode.withLease;
            } else if (kind == PushKind.diverged) {
                if (!MessageBox.confirm("sgHistoryPushCommitsReplaceRemoteBranch", Messages.current(),
                        "Do you want to replace the remote branch by commit "
                                + RevisionLabels.format(commitId) + "?",
                        "Pushing to the remote branch is not fast-forward, so the push has to be forced."
                                + " The commits in the remote branch will be lost.", "Force Push", true, ctx)) {
                    return null;
                }
                pushMode = PushMode.withLease;
            } else if (!MessageBox.confirm("sgHistoryPushCommitsUpToCommit", Messages.current(),
                    "Do you want to push changes up to commit "
                            + RevisionLabels.format(commitId) + "?",
                    "All commits up to the selected commit will be pushed to the remote repository.",
                    "Push", false, ctx)) {
                return null;
            }

            // Copied into an effectively final local so the lambda can capture it.
            PushMode finalPushMode = pushMode;
            // The push is built only once the resolver has finished, using the remote entry found
            // earlier for this context.
            return ctx2 -> jiraResolver.runWhenResolved(() -> {
                PushRun pushRun = new PushRun(jiraResolver);
                pushRun.push(new PushRequest(context, ((RemoteEntry2) remotes.get(context)).getUrlEntry(),
                        targets, finalPushMode, false));
                repositoryContext.getGitContext().run(new PushOperation(pushRun, ctx2),
                        createPushOperation("Push"));
            }, repositoryContext.getRefs(), ctx2);
        });
    }

    /**
     * Maps the one commit to a target ref. With no head branch the ref spec is null. With exactly
     * one upstream it is that upstream's full name, and with none it is the head branch's own full
     * name. Two or more upstreams throw GitException2, as does a missing remote entry returning
     * null first.
     */
    @Nullable
    private PushTargets buildPushTargets(GitFlowContext context, CommitId commitId, Map remotes) throws GitException2 {
        RemoteEntry2 remoteSpec = (RemoteEntry2) remotes.get(context);
        if (remoteSpec == null) {
            return null;
        }
        PushCommit pushCommit = new PushCommit(commitId);
        BranchName branch = context.getHeadBranch();
        if (branch == null) {
            return new PushTargets(Collections.singletonMap(pushCommit, null), false);
        }
        ConfirmActionPair upstream = context.getSettings().resolveUpstream(branch, null, true, true);
        // The first half of the resolved pair holds the list of upstream branches.
        List list = upstream != null ? (List) upstream.first : null;
        if (list != null && list.size() > 0) {
            if (list.size() >= 2) {
                throw new GitException2("Can't push commits to multiple branches",
                        "Your current Git configuration specifies to push to multiple branches at once. This is currently not possible.");
            }
            String upstreamName = ((BranchName) Assert.notNull((BranchName) list.get(0))).getFullName();
            return new PushTargets(Collections.singletonMap(pushCommit, PushRefSpec.of(upstreamName)), false);
        }
        return new PushTargets(Collections.singletonMap(pushCommit, PushRefSpec.of(branch.getFullName())), false);
    }

    private ActionLabel createPushOperation(String s) {
        return JiraPushMenuAction.createObjectProgress(s, "git.push", repositoryContext.getStatus(), false);
    }

    /**
     * Loads the commit net for the context into a new graph and classifies the commit from the
     * status found in that view. A missing commit net yields inapplicable, and the client
     * environment is closed when the try ends.
     */
    private static PushKind computePushKind(GitFlowContext context, CommitId commitId, boolean allowAny, NetResolver commitNetProvider, PushOptions pushOptions, ClientEnvironmentFactory factory) throws GitException2 {
        CommitNet commitNet = commitNetProvider.getCommitNet(context);
        if (commitNet == null) {
            return PushKind.inapplicable;
        }
        try (RepoContext4 context4 = factory.createClientEnvironment(context)) {
            RepoConfig repoConfig = context4.getRepoConfig();
            CommitGraph2 commitGraph = CommitGraph2.create(repoConfig);

            RepoHandle handle = RepoFactory.instance().open(repoConfig.getRepoKey());

            RepoSource source = repoConfig.getSource();
            Provider provider = commitNet.open(handle, SourceSupplier.of(source));
            SourceSupplier sourceSupplier = () -> source;
            // The provider is attached at the graph root before load, which then fills the graph
            // through it.
            provider.attach(commitGraph.getRoot(), () -> source, Flag.NONE);

            commitNet.load(commitGraph, Collections.emptySet(), provider, sourceSupplier, Flag.NONE);

            return PushUpToAction.classifyPush(((StatusLookup)commitNet.withView(query -> StatusLookup.of(query))).statusOf(commitId),
                    pushOptions, allowAny);
        }
    }

    /**
     * Example traces: AHEAD and not diverged gives fastforward. AHEAD and diverged gives
     * inapplicable unless allowAny or force is set, in which case it gives diverged. Otherwise,
     * allowAny with a null or non-tracking status gives reset, so a tracking branch that is not
     * ahead is inapplicable even with allowAny.
     */
    private static PushKind classifyPush(@Nullable BranchStatus status, @NotNull PushOptions pushOptions, boolean allowAny) {
        if (pushOptions == null) throwNullArgument(6);
        if (status != null && status.getState() == BranchState.AHEAD) {
            if (status.isDiverged()) {
                if (!allowAny && !pushOptions.isForce()) {
                    return PushKind.inapplicable;
                }
                return PushKind.diverged;
            }
            return PushKind.fastforward;
        }
        if (allowAny && (status == null || !status.isTracking())) {
            return PushKind.reset;
        }
        return PushKind.inapplicable;
    }

    /**
     * Indices 1 and 6 report "1", 2 and 3 report their own number, and everything else reports
     * "0".
     */
    private static void throwNullArgument(int i) {
        Object[] os = new Object[1];
        switch (i) {
            case 1:
            case 6:
                os[0] = "1";
                break;
            case 2:
                os[0] = "2";
                break;
            case 3:
                os[0] = "3";
                break;
            default:
                os[0] = "0";
                break;
        }

        String s = String.format("Argument %s for @NotNull parameter must not be null", os);
        throw new IllegalArgumentException(s);
    }
}
