/*
 * Decides per branch whether resolving applies: git-flow feature and hotfix branches are excluded
 * first, then a per-branch config flag decides.
 */
package norterex;

final class JiraResolveFilter {
    private final GitFlowConfig ignoreRules;
    private final ReadableConfig config;

    public JiraResolveFilter(RepoConfig repo, RenameSupport renameSupport) {
        ignoreRules = GitFlowConfig.fromConfig(repo, renameSupport);
        config = repo.getConfig();
    }

    public boolean shouldResolve(BranchName branch) {
        if (ignoreRules != null &&
                (ignoreRules.isFeatureBranch(branch) || ignoreRules.isHotfixBranch(branch))) {
            return false;
        }

        // Reads branch.<name>.norterexJiraResolve with default true, so an unset flag resolves; a
        // config error is logged and counts as false.
        try {
            boolean resolve = config.getBoolean("branch", branch.getName(), "norterexJiraResolve", true);
            if (!resolve) {
                return false;
            }
            return true;
        } catch (ConfigException e) {
            PushJiraResolver.log.error(e);
            return false;
        }
    }
}
