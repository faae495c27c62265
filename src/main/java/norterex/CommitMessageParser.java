/*
 * A singleton that splits a commit message into its metadata and the remaining text. The message
 * is cut with the default separator, and the git-svn-id format extracts the metadata from that
 * piece. A ValueFormatException instead yields the whole message with a null second part.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CommitMessageParser implements RepoOptions {
  public static final CommitMessageParser INSTANCE = new CommitMessageParser();
  private final MetadataFormat parser = new GitSvnIdMetadata();

  private CommitMessageParser() {
  }

  @Override
  @NotNull
  public ParseResult parseCommitMessageAndMetaData(@NotNull String message) {
    if (message == null) {
      invalidArgument(0);
    }

    try {
      String splitted = MetadataSplitter.split(message, MetadataSplitter.defaultSeparator());
      String metaData = this.parser.extract(splitted);
      // The remainder is taken from the original message after the metadata length; for example,
      // 12 metadata characters leave message.substring(12).
      return new ParseResult(metaData, message.substring(metaData.length()));
    } catch (ValueFormatException e) {
      return new ParseResult(message, null);
    }
  }

  private static void invalidArgument(int argument) {
    String msg = String.format("Argument %s for @NotNull parameter must not be null", "0");
    IllegalArgumentException ex = new IllegalArgumentException(msg);
    throw ex;
  }
}
