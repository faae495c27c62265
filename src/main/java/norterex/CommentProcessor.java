/*
 * Declares one callback that turns the parsed fields of a pull request comment, including an
 * optional parent for replies, into a ThreadedComment.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface CommentProcessor {
  ThreadedComment processComment(@NotNull PullRequest pullRequest, long id, @NotNull Reviewer reviewer, @NotNull Date date, @NotNull String content, @NotNull String link, @Nullable ThreadedComment parent);
}
