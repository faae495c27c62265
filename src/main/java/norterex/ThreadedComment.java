/*
 * A comment that can reply to a parent comment. It is keyed by pull request and id, and its hash
 * and equality are based on the parent.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ThreadedComment extends CommentBase {
  private final ThreadedComment parent;


  protected ThreadedComment(@NotNull PullRequest pullRequest, long id, @NotNull CommitId commitId, @NotNull Date date, @NotNull String content, @NotNull String link, @Nullable ThreadedComment parent) {
    // The key pairs the pull request with the id, so the same id under another pull request gives
    // a different key.
    super(new CommentKey(pullRequest, id), commitId, date, content, link);
    this.parent = parent;
  }

  @Override
  protected int computeHash() {
    return hashOfNullable(this.parent);
  }

  @Override
  protected boolean isEqualTo(CommentBase other) {
    // The cast assumes other is also a ThreadedComment; two top-level comments both have null
    // parents.
    return equalsOf(this.parent, ((ThreadedComment) other).parent);
  }

  @Nullable
  public final ThreadedComment getParent() {
    return this.parent;
  }
}
