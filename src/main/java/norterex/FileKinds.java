/*
 * Asks "sggetkind" what a path is at a given revision; the answer "file" yields FILE and any other
 * answer yields DIRECTORY.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class FileKinds {

	public static FilterMode getFileKind(@NotNull CommandRunner runner, @NotNull CommitId revision,
		@NotNull Range filepath) {
		CommandBuilder builder = new CommandBuilder("sggetkind", runner);
		builder.setName("sggetkind");
		builder.addArgument(revision.getHash());
		builder.addArgument(filepath.getPath());

		return builder.parse(reader -> {
			String kind = reader.readString();
			if ("file".equals(kind)) {
				return FilterMode.FILE;
			}

			return FilterMode.DIRECTORY;
		});
	}
}
