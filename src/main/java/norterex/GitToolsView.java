/*
 * Restricts a ToolsPage's view to repository references that are Git repositories: shows returns
 * true exactly when isGitRepo does.
 */
package norterex;

import com.miratra.norterex.GitContext;
import org.jetbrains.annotations.NotNull;

// the Git repositories of a ToolsPage
final class GitToolsView extends ToolsView {

    GitToolsView(@NotNull GitContext git, @NotNull ToolsPage page) {
        super(page);
    }

    @Override
    protected boolean shows(@NotNull RepoRef2 ref) {
        return ref.isGitRepo();
    }
}
