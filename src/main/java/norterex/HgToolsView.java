/*
 * Lists, for a ToolsPage, only the repositories whose RepoRef2 says they are not Git repositories.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

// the Mercurial repositories of a ToolsPage
final class HgToolsView extends ToolsView {

    HgToolsView(@NotNull HgContext hg, @NotNull ToolsPage page) {
        super(page);
    }

    @Override
    protected boolean shows(@NotNull RepoRef2 ref) {
        return !ref.isGitRepo();
    }
}
