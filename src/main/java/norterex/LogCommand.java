/*
 * Log queries run through the repository graph's command runner. logRange runs the log command
 * over a revision range with a template style, turns each "commit" record into a LogEntry with up
 * to two parent references and passes it to the handler. logFile and logFileWithProgress walk a
 * single file's history with FileHistory.walk, starting at the head commit when no revision is
 * given.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogCommand
	extends GitCommand {

	public LogCommand(@NotNull RepoGraph repoGraph) {
		super(repoGraph);
	}

	public void logRange(int revFrom, int revTo, LogEntryHandler2 handler,
		CommandResult result, CancelFlag cancelFlag) {

		// A negative end revision is clamped to 0.
		if (revTo < 0) {
			revTo = 0;
		}

		CommandBuilder builder = new CommandBuilder("log", getGraph().getRunner());
		builder.addArgument("--debug");
		builder.addOption("--style", PathUtils.quote(PersonInfo.getTemplate()));
		builder.addOption("--rev", revFrom + ":" + revTo);
		builder.addOption("--config", "defaults.log=");
		builder.parse(reader -> {
			reader.skip('\0');

			boolean callback = true;
			// When the expected marker is absent, the method returns without calling the handler.
			if (!reader.tryExpect("[)]bYQHP.&?C.G-J7NCE", true)) {
				return;
			}

			while (reader.tryExpect("commit", true)) {
				PersonInfo personInfo = PersonInfo.read(reader);

				// Holds zero, one or two entries, always in the order parent1, parent2.
				List<ParentRef> parents = new ArrayList<>();
				CommitId parent1 = personInfo.getParent1();
				CommitId parent2 = personInfo.getParent2();
				if (parent1 != null) {
					parents.add(new ParentRef(parent1, personInfo.getParent1Index()));
				}
				if (parent2 != null) {
					parents.add(new ParentRef(parent2, personInfo.getParent2Index()));
				}

				// once the handler declines, the remaining output is only consumed
				if (callback) {
					callback = handler.handleLogEntry(new LogEntry(Range.ROOT, parents, null, personInfo,
						null));
				}
			}
		});
	}

	public void logFile(@NotNull Range filepath, @Nullable CommitId fromRevision,
		@NotNull LogEntryHandler2 handler, CommandResult commandResult, CancelFlag cancelFlag)
		throws GitException2 {

		if (fromRevision == null) {
			fromRevision = getGraph().getHeadCommit();
		}

		// Only a path reported as "file" at the start revision is walked; otherwise the call fails
		// before any history is read.
		boolean isFile = FileKinds.getFileKind(getGraph().getRunner(), fromRevision, filepath) == FilterMode.FILE;
		if (!isFile) {
			throw new GitException2("File " + filepath + " not found in repository.");
		}

		FileHistory.walk(getGraph().getRunner(), filepath, fromRevision, (logEntry, lastPath) -> {
			// Checked before each entry so that a cancellation stops the walk; otherwise the
			// handler's own answer decides whether to continue.
			if (cancelFlag != null && cancelFlag.isCancelled()) {
				return false;
			}

			return handler.handleLogEntry(logEntry);
		});
	}

	public void logFileWithProgress(@NotNull Range filepath, @Nullable CommitId fromRevision,
		@NotNull LogEntryHandler2 handler, CommandResult commandResult, CancelFlag cancelFlag)
		throws GitException2 {

		if (fromRevision == null) {
			fromRevision = getGraph().getHeadCommit();
		}

		FileHistory.walk(getGraph().getRunner(), filepath, fromRevision, (logEntry, lastPath) -> {
			// Unlike logFile, this variant skips the file-kind check, reports progress such as
			// "Processing revision 42..." for each entry, and ignores the handler's return value,
			// continuing until the flag is cancelled.
			commandResult.setText("Processing revision " + logEntry.getRepoNumber() + "...");
			handler.handleLogEntry(logEntry);

			return !cancelFlag.isCancelled();
		});
	}

}
