/*
 * Gives a node the lowest rank among the Git-Flow categories of its branches. A category's rank is
 * its position in the branch-order option, read once when the class loads. Nodes without branches,
 * and nodes whose single child is unranked, get null. Groups are never ranked here.
 */
package norterex;

import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ranks nodes by the Git-Flow category of their branches, following the configured branch order.
 */
class GitFlowRankProvider extends DelegatingRankProvider<GraphNode2> {

    private static final Logger LOG = LoggerFactory.getLogger("norterex.log.graph.cache");

    private static final int DEVELOP_RANK;
    private static final int FEATURE_RANK;
    private static final int RELEASE_RANK;
    private static final int MASTER_RANK;
    private static final int HOTFIX_RANK;
    private static final int SUPPORT_RANK;

    static {
        final String organised = new BranchOrderOption().getValue();
        final List expected = StringUtils.split("develop,feature,release,master,hotfix,support", ", ", false);
        final List tokens = StringUtils.split(organised, ", ", false);
        // A custom order whose tokens differ from the six expected names, compared as sets, only
        // produces a warning; the ranks are still taken from it.
        if (!new HashSet(tokens).equals(new HashSet(expected))) {
            LOG.warn("Invalid custom log priorities '" + organised +
                            "', because not exactly following set of tokens has been used 'develop,feature,release,master,hotfix,support'");
        }
        // indexOf returns -1 for a token missing from the order, so that category ranks ahead of
        // every listed one. With 'develop,feature,release,master,hotfix,support', develop ranks 0
        // and support ranks 5.
        DEVELOP_RANK = tokens.indexOf("develop");
        FEATURE_RANK = tokens.indexOf("feature");
        RELEASE_RANK = tokens.indexOf("release");
        MASTER_RANK = tokens.indexOf("master");
        HOTFIX_RANK = tokens.indexOf("hotfix");
        SUPPORT_RANK = tokens.indexOf("support");
    }

    private final GitFlowConfig categories;

    public GitFlowRankProvider(@NotNull final RankProvider inner,
                               @NotNull final GitFlowConfig categories) {
        super(inner);

        this.categories = categories;
    }

    @Nullable
    @Override
    public Integer rankOf(final GraphNode2 node) {
        final List branches = node.getBranches();
        if (branches.isEmpty()) {
            return null;
        }

        final List children = node.getChildren();
        // Applies only when there is exactly one child and that child is unranked.
        if (children.size() == 1 && ((GraphNode2) children.get(0)).isUnranked()) {
            return null;
        }

        // lowest rank of all categorized branches
        int result = Integer.MAX_VALUE;

        // Each branch counts for the first category it matches, tested in the order develop,
        // feature, release, master, hotfix, support; branches with no category are skipped. Under
        // the order above, branches matching feature and master give min(1, 3) = 1.
        for (final BranchHead branchHead : (List<BranchHead>) branches) {
            final BranchName local = branchHead.getBranchName();
            if (categories.matchesDevelop(local, true)) {
                result = Math.min(DEVELOP_RANK, result);
                continue;
            }
            if (categories.isFeatureBranch(local)) {
                result = Math.min(FEATURE_RANK, result);
                continue;
            }
            if (categories.isReleaseBranch(local)) {
                result = Math.min(RELEASE_RANK, result);
                continue;
            }
            if (categories.matchesMaster(local, true)) {
                result = Math.min(MASTER_RANK, result);
                continue;
            }
            if (categories.isHotfixBranch(local)) {
                result = Math.min(HOTFIX_RANK, result);
                continue;
            }
            if (categories.isSupportBranch(local)) {
                result = Math.min(SUPPORT_RANK, result);
                continue;
            }
        }

        // MAX_VALUE means no branch matched any category.
        return result != Integer.MAX_VALUE ? result : null;
    }

    @Nullable
    @Override
    public Integer rankOfGroup(final GraphNode2 group) {
        return null;
    }

}
