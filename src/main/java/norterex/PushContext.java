package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What the Push action pushes: each repository's branches with their targets, how, and who resolves the JIRA issues of the pushed commits. */
public interface PushContext {
    /** The resolver of the JIRA issues of pushed commits; null for none. */
    @Nullable
    PushJiraResolver getRepoInfo();

    @NotNull
    PushMode getOptions();

    /** The branches of {@code repository} to push, each to its {@link PushTarget} (null: the branch of the same name). */
    @NotNull
    Map getRefs(@NotNull GitFlowContext repository);
}
