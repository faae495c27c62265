/*
 * MessageFilter that returns the given message unchanged, null included. It ignores the author,
 * committer, encoding, entry name and timestamp.
 */
package norterex;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PassthroughMessageFilter implements MessageFilter {
  @Override
  public String filterMessage(@NotNull PersonIdent originalAuthor, @NotNull PersonIdent originalCommitter, @Nullable String originalEncoding, @NotNull String entryName, long timestamp, @Nullable String message) {
    return message;
  }
}
