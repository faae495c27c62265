/*
 * Fetches commit details for a batch of commits, identified either by revision numbers or by
 * hashes, through the "sggetcommitinfo" command. The keys are written one per line to a temporary
 * file whose quoted path is the command's only argument. Output is read as repeated "commit"
 * records, each parsed by PersonInfo.read and stored under the key that the given mapper extracts
 * from it. The temporary file is deleted whether or not parsing succeeds, and I/O errors surface
 * as GitException2.
 */
package norterex;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class CommitInfoLoader {

	public static Map loadByNumbers(@NotNull RepoGraph repoGraph, @NotNull Collection repoNumbers,
		@NotNull TempFileFactory tempFileFactory) throws GitException2 {
		List numbers = new ArrayList<>();
		for (Object mappedRepoNumber : repoNumbers) {
			numbers.add(mappedRepoNumber.toString());
		}
		return loadInfo(repoGraph.getRunner(), numbers, (Function<PersonInfo, Integer>)PersonInfo::getNumber,
			tempFileFactory);
	}

	public static Map loadByHashes(@NotNull RepoGraph repoGraph, @NotNull Collection hashes)
		throws GitException2 {
		List hashCodes = new ArrayList<>();
		for (Object mappedHash : hashes) {
			// Every element must be a CommitId; anything else fails with a ClassCastException
			// here.
			hashCodes.add(((CommitId)mappedHash).getHash());
		}
		return loadInfo(repoGraph.getRunner(), hashCodes, (Function<PersonInfo, CommitId>)PersonInfo::getHash,
			repoGraph.getTempFileFactory());
	}

	private static Map loadInfo(@NotNull CommandRunner runner, @NotNull Collection keys,
		@NotNull Function keyMapper, @NotNull TempFileFactory tempFileFactory)
		throws GitException2 {

		CommandBuilder builder = new CommandBuilder("sggetcommitinfo", runner);
		builder.setName("sggetcommitinfo");

		try {
			// the keys are passed to the command in a temporary file, one per line
			Path hashesFile = tempFileFactory.createTempFile("getcommitinfo.", ".commits");
			try {
				// The try-with-resources block closes the stream before the command runs, so the
				// file is complete when the command reads it.
				try (PrintStream stream = new PrintStream(Files.newOutputStream(hashesFile))) {
					for (Object mappedKey : keys) {
						stream.print(mappedKey.toString());
						stream.print("\n");
					}
				}

				builder.addArgument(PathUtils.quote(hashesFile));

				return builder.parse(reader -> {
					Map infos = new HashMap<>();
					// Reading stops at the first token other than "commit", which also ends the
					// loop at the end of the output.
					while ("commit".equals(reader.readString())) {
						PersonInfo info = PersonInfo.read(reader);

						Object key = keyMapper.apply(info);
						// If two records map to the same key, the later one replaces the earlier.
						infos.put(key, info);
					}

					return infos;
				});
			} finally {
				// Runs after parse returns or throws, so the temporary file never outlives the
				// call.
				Files.deleteIfExists(hashesFile);
			}
		} catch (IOException ex) {
			throw new GitException2(ex);
		}
	}

}
