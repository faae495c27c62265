/*
 * One factory per Kind gives the label and the job for one git-svn action on a repository with an
 * svn-remote section. appliesTo gates each kind on the repository's state. ask shows a
 * confirmation or a dialog and returns a Step that calls the repository's SVN client; it returns
 * null when the user cancels or there is nothing to choose. svnRefs, svnPrefix and svnPath
 * translate between the refs git-svn creates and SVN paths, all for the default remote id.
 */
package norterex;

import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The SVN jobs of a git-svn clone (an svn-remote in its config) that have no other entry: dcommit, push a branch, merge, tags, reset, relocate. */
public final class SvnJobFactory extends RepoJobFactory {
    /**
     * Each constant carries its menu label; dialog titles use the label without its trailing
     * "...".
     */
    public enum Kind {
        DCOMMIT("Push to SVN"), PUSH_BRANCH("Push Branch to SVN..."), MERGE("Merge SVN Branch..."), ADD_TAG("Add SVN Tag..."),
        DELETE_TAG("Delete SVN Tag..."), RESET("Reset Branch to SVN"), RESET_MAPPING("Reset SVN Mapping..."), RELOCATE("Relocate SVN Repository...");

        private final String text;

        Kind(String text) {
            this.text = text;
        }
    }

    private final Kind kind;

    public SvnJobFactory(@NotNull RepoEnvironment environment, @NotNull Kind kind) {
        super(environment, kind.text);
        this.kind = kind;
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull SelectionModel selection) {
        // Every kind needs an svn-remote; RESET also needs a checked-out branch and DELETE_TAG at
        // least one SVN tag ref.
        return !repo.getConfig().getSubsections("svn-remote").isEmpty()
               && (kind != Kind.RESET || repo.getHeadBranch() != null) && (kind != Kind.DELETE_TAG || !svnRefs(repo, "SVN Tags").isEmpty());
    }

    @Override
    @Nullable
    protected Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        final String title = kind.text.replace("...", "");
        final List<String> branches = svnRefs(repo, "SVN Branches");
        final List<String> values;
        switch (kind) {
            case DCOMMIT:
                // Push to SVN runs at once, without a dialog.
                return (env, monitor) -> {
                    env.getSvn().commitPaths(SvnLocation.DEFAULT, null, null, false, monitor, CommandResult.NONE, CancelFlag.NONE);
                    return null;
                };
            case RESET:
                // Not null here, since appliesTo offers RESET only when there is a head branch.
                final BranchName head = repo.getHeadBranch();
                return !MessageBox.confirm("sgSvnReset", title, "Do you want to reset '" + head.getName() + "' to its SVN branch?", "Its commits that are not in SVN are lost.", "Reset", true, ui) ? null : (env, monitor) -> {
                    env.getSvn().stagePath(head, monitor);
                    return null;
                };
            case RESET_MAPPING:
                return !MessageBox.confirm("sgSvnResetMapping", title, "Do you want to reset the SVN mapping?", "The mapping of SVN revisions to commits is built again from the git-svn-id lines.", "Reset", false, ui) ? null : (env, monitor) -> {
                    env.getSvn().reset(monitor, CommandResult.NONE);
                    return null;
                };
            case PUSH_BRANCH:
                values = new JobDialog("sgSvnPushBranch", title, "Creates the SVN branch branches/<name> with the commits of the current branch.", "Push", ui)
                        .text("SVN branch:", repo.getHeadBranch() != null ? repo.getHeadBranch().getName() : "", List.of()).ask();
                // The name is checked as refs/heads/<name>. An invalid one still yields a step,
                // but its result is the error text instead of a push.
                return values == null ? null : !BranchName.isValid(BranchName.HEADS + values.get(0)) ? (env, monitor) -> "'" + values.get(0) + "' is not a valid branch name." : (env, monitor) -> {
                    final String path = "branches/" + values.get(0);
                    // -1 marks the head revision.
                    env.getSvn().pushBranch(Range.of(path), new SvnBranchRef(SvnRefName.of(path), SvnRefKind.SVN_REF, -1), false);
                    return null;
                };
            case MERGE:
                // Without SVN branches there is nothing to pick, so there is no dialog and no job.
                values = branches.isEmpty() ? null : new JobDialog("sgSvnMerge", title, "Merges the SVN branch into the current branch.", "Merge", ui)
                        .choice("SVN branch:", branches, 0).ask();
                // A false result from mergeBranch means conflicts, which are reported as the
                // step's message.
                return values == null ? null : (env, monitor) ->
                        env.getSvn().mergeBranch(Range.of(svnPath(values.get(0))), false, false, monitor, CommandResult.NONE, CancelFlag.NONE)
                        ? null : "The merge has conflicts; resolve them and commit.";
            case ADD_TAG:
                // The source defaults to trunk, or to the first branch when there is no trunk:
                // indexOf then gives -1 and Math.max turns it into 0.
                values = branches.isEmpty() ? null : new JobDialog("sgSvnTag", title, "Copies the SVN branch to tags/<name>.", "Add Tag", ui)
                        .text("Tag:", "", List.of()).choice("From:", branches, Math.max(0, branches.indexOf("trunk"))).ask();
                return values == null ? null : (env, monitor) -> {
                    env.getSvn().createTag(values.get(0), Range.of(svnPath(values.get(1))), monitor);
                    return null;
                };
            case RELOCATE:
                values = new JobDialog("sgSvnRelocate", title, "Enter the new URL of the SVN repository.", "Relocate", ui)
                        .text("URL:", String.valueOf(repo.getConfig().getString("svn-remote", SvnLocation.DEFAULT.getId(), "url")), List.of()).ask();
                return values == null ? null : (env, monitor) -> {
                    env.getSvn().relocate(PathUtil.of(values.get(0)));
                    return null;
                };
            default:
                // Only DELETE_TAG reaches this branch, and appliesTo has already ensured at least
                // one tag exists; e.g. "origin/tags/v1" is cut to "tags/v1" before decoding.
                values = new JobDialog("sgSvnTagDelete", title, "Removes the tag from the SVN repository.", "Delete", ui)
                        .choice("Tag:", svnRefs(repo, "SVN Tags"), 0).ask();
                return values == null ? null : (env, monitor) -> {
                    env.getSvn().deleteTag(Range.of(UrlEncoding.decode(values.get(0).substring(values.get(0).lastIndexOf("tags/")))), monitor); // without the clone's prefix (origin/), git-svn's escapes undone
                    return null;
                };
        }
    }

    /** The SVN path of a git-svn branch of the standard layout: trunk, else branches/&lt;name&gt; (git-svn's escapes undone). */
    @NotNull
    static String svnPath(@NotNull String branch) {
        // E.g. "trunk" stays "trunk" and "feature" becomes "branches/feature"; only the branch
        // name is decoded.
        return branch.equals("trunk") ? branch : "branches/" + UrlEncoding.decode(branch);
    }

    /** The names of the git-svn refs of that group of the Branches view ("tags/v1" for a tag); the SVN branches without the clone's prefix (origin/). */
    @NotNull
    static List<String> svnRefs(@NotNull GitFlowContext repo, @NotNull String group) {
        final String prefix = svnPrefix(repo.getConfig());
        final List<BranchName> refs = repo.getRefs().getBranchState(true);
        // A full name counts as an SVN branch only if exactly one path segment follows the prefix.
        // With prefix "refs/remotes/origin/", "refs/remotes/origin/trunk" gives "trunk", while
        // "refs/remotes/origin/tags/v1" is dropped for its slash. Other groups are picked by the
        // Branches view's grouping and listed by getName.
        return group.equals("SVN Branches") ? refs.stream().map(BranchName::getFullName).filter(n -> n.matches(Pattern.quote(prefix) + "[^/]+")).map(n -> n.substring(prefix.length())).collect(Collectors.toList())
                : refs.stream().filter(b -> BranchesView.getRemoteGroup(b).equals(group)).map(BranchName::getName).collect(Collectors.toList());
    }

    /** Where git-svn keeps the refs of the SVN branches: refs/remotes/, or refs/remotes/origin/ with git's default prefix; "" without an svn-remote. */
    @NotNull
    static String svnPrefix(@NotNull ReadableConfig config) {
        final String fetch = String.valueOf(config.getString("svn-remote", SvnLocation.DEFAULT.getId(), "fetch")); // trunk:refs/remotes/<prefix>trunk
        // Takes the text after ':' up to and including the last '/'; e.g.
        // "trunk:refs/remotes/origin/trunk" gives "refs/remotes/origin/". When the key is unset,
        // the value is "null": indexOf and lastIndexOf both give -1, so substring(0, 0) yields "".
        return fetch.substring(fetch.indexOf(':') + 1, fetch.lastIndexOf('/') + 1);
    }
}
