/*
 * Runs the status command for a single commit (--change) or for a base-to-commit range (--rev
 * base:commit) and builds a map from path to FileState. Each output line is a status letter, a
 * blank and a path; a line whose letter is also a blank names the copy source of the file before
 * it. After reading, every copied file whose source is marked Removed becomes Renamed and the
 * source entry is dropped. Copy sources stay recorded in a second map that getCopyTarget reads.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileStatus2 {

	public static FileStatus2 read(@NotNull CommitId commitId, @Nullable CommitId base, boolean showCopies,
		boolean includeUnchanged,
		@NotNull CommandRunner runner) {

		CommandBuilder builder = new CommandBuilder("status", runner);
		if (includeUnchanged) {
			builder.addArgument("--all");
		}
		if (showCopies) {
			builder.addArgument("--copies");
		}

		if (base != null) {
			builder.addArgument("--rev");
			builder.addArgument(base.getHash() + ":" + commitId.getHash());
		} else {
			builder.addArgument("--change");
			builder.addArgument(commitId.getHash());
		}

		return builder.parse(reader -> {
			Map map = new HashMap<>();
			Map copySources = new HashMap<>();

			Range lastRange = null;
			for (String fileStatusLine = reader.readLine(); fileStatusLine != null;
				fileStatusLine = reader.readLine()) {
				// The second character must be a blank; any other layout is rejected with an
				// IOException before the path is taken.
				char ch = fileStatusLine.charAt(0);
				char separator = fileStatusLine.charAt(1);
				if (separator != ' ') {
					throw new IOException("Unexpected output received from 'hg status'.");
				}
				// Paths are normalized to '/' so keys look the same on every platform.
				Range currentRange = Range.of(fileStatusLine.substring(2)
					.replace(File.separatorChar, '/'));

				// a line starting with a blank names the copy source of the previous file
				if (ch == ' ') {
					// A source line is only valid right after a file line, which set lastRange.
					Check.isTrue(lastRange != null);

					// Overwrites the previous file's own status, for example Added, with Copied.
					map.put(lastRange, FileState.Copied);
					copySources.put(lastRange, currentRange);
				} else {
					FileState status;
					if (ch == 'M') {
						status = FileState.Modified;
					} else if (ch == 'A') {
						status = FileState.Added;
					} else if (ch == 'R') {
						status = FileState.Removed;
					} else if (ch == 'C') {
						status = FileState.Clean;
					} else {
						// Any status letter outside M, A, R and C aborts parsing.
						throw new CommitNetException(String.valueOf(ch));
					}

					lastRange = currentRange;
					map.put(currentRange, status);
				}
			}

			// a copy whose source was removed is a rename
			for (Object aBoxedKeySet : new HashSet<>(map.keySet())) {
				Range aBoxedRange = (Range)aBoxedKeySet;

				if (map.get(aBoxedRange) != FileState.Copied) {
					continue;
				}

				Range copySource = (Range)copySources.get(aBoxedRange);
				if (copySource != null) {
					if (map.get(copySource) == FileState.Removed) {
						map.put(aBoxedRange, FileState.Renamed);
						map.remove(copySource);
					}
				}
			}

			return new FileStatus2(map, copySources);
		});
	}

	private FileStatus2(@NotNull Map map, @NotNull Map copySources) {
		this.map = map;
		this.copySources = copySources;
	}

	@NotNull
	public Set getFiles() {
		return Collections.unmodifiableSet(map.keySet());
	}

	@Nullable
	public FileState getStatus(@NotNull Range range) {
		return (FileState)map.get(range);
	}

	@Nullable
	public Range getCopyTarget(@NotNull Range range) {
		// Returns the source recorded for a copied or renamed file; the entry is kept even after
		// its source is removed from the status map.
		return (Range)copySources.get(range);
	}

	private final Map map;
	private final Map copySources;

}
