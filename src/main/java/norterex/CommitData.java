package norterex;

import org.jetbrains.annotations.Nullable;

public interface CommitData extends TableRow {
	@Nullable
	Credentials2 getAuthor();

	@Nullable
	Credentials2 getCommitter();

	@Nullable
	String getRevision();
}
