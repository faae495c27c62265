package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitData extends TableRow {
	@Nullable
	Credentials2 getAuthor();

	@Nullable
	Credentials2 getCommitter();

	@Nullable
	String getRevision();

	/** What {@link #getRevision()} gives for a commit with this full message: its git-svn-id line, which RevisionColumn2
	 *  parses with GitSvnIdMetadata; null when the commit did not come from SVN. */
	@Nullable
	static String revisionOf(@NotNull String message) {
		final String value = GitSvnIdMetadata.metadataTag().find(message);
		return value == null ? null : "git-svn-id: " + value;
	}
}
