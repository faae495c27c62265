/*
 * A threaded comment that also records its reviewer; hash and equality extend the inherited ones
 * by taking the reviewer into account.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ReviewComment extends ThreadedComment {
  private final Reviewer reviewer;


  protected ReviewComment(@NotNull PullRequest pullRequest, long id, @NotNull CommitId commitId, @NotNull Date date, @NotNull String content, @NotNull String link, Reviewer reviewer, @Nullable ThreadedComment parent) {
    super(pullRequest, id, commitId, date, content, link, parent);
    this.reviewer = reviewer;
  }

  @Override
  protected int computeHash() {
    // Combines the inherited hash with the reviewer's hash using XOR.
    return super.computeHash() ^ hashOf(this.reviewer);
  }

  @Override
  protected boolean isEqualTo(CommentBase other) {
    // The cast throws ClassCastException if other is not a ReviewComment.
    return super.isEqualTo(other) && equalsOf(this.reviewer, ((ReviewComment) other).reviewer);
  }

  @NotNull
  public final Reviewer getReviewer() {
    Reviewer reviewer = this.reviewer;
    return reviewer;
  }
}
