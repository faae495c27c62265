package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The message templates of the repositories of an environment: the commit template (commit.template) of each.
 */
final class MessageTemplates {

    MessageTemplates(@NotNull RepoEnvironment environment) {
    }

    @Nullable
    String getTemplate(@NotNull GitFlowContext repository) {
        return repository.getCommitTemplate();
    }
}
