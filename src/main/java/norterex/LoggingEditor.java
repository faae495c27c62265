/*
 * Passes every DeltaEditor call straight through to a delegate after writing one debug line that
 * names the call and its arguments, so the calls reach the delegate in an unchanged order.
 * describeArgs builds each line from the call name and most of the arguments. The diff window in
 * textDeltaChunk and the branch in deleteBranch are left out, and finish is forwarded without
 * logging.
 */
package norterex;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

public class LoggingEditor implements DeltaEditor {

	final DeltaEditor delegate;
	/**
	 * Receives one debug line per logged call, written before the delegate runs, so a call that
	 * throws still shows in the log.
	 */
	final Log log;

	/**
	 * The delegate and log are stored as given; neither is checked for null here.
	 */
	public LoggingEditor(final DeltaEditor delegate,
						 final Log log) {
		this.log = log;
		this.delegate = delegate;
	}

	@Override
	public void addBranch(@NotNull BranchRef branch, @Nullable String copyFromPath, long copyFromRevision) {
		// A null copy source appears as the word null in the line.
		log("addBranch", branch, copyFromPath, copyFromRevision);
		delegate.addBranch(branch, copyFromPath, copyFromRevision);
	}

	@Override
	public void openBranch(@NotNull BranchRef branch, long revision) {
		log("openBranch", branch, revision);
		delegate.openBranch(branch, revision);
	}

	@Override
	public void closeBranch() {
		log("closeBranch");
		delegate.closeBranch();
	}

	@Override
	public void deleteBranch(@NotNull BranchRef branch) {
		log("deleteBranch");
		delegate.deleteBranch(branch);
	}

	@Override
	public void targetRevision(long revision) {
		log("targetRevision", revision);
		delegate.targetRevision(revision);
	}

	@Override
	public void openRoot(long revision) {
		log("openRoot", revision);
		delegate.openRoot(revision);
	}

	@Override
	public void deleteEntry(@NotNull String path, long revision) {
		log("deleteEntry", path, revision);
		delegate.deleteEntry(path, revision);
	}

	@Override
	public void absentDir(@NotNull String path) {
		log("absentDir", path);
		delegate.absentDir(path);
	}

	@Override
	public void absentFile(@NotNull String path) {
		log("absentFile", path);
		delegate.absentFile(path);
	}

	@Override
	public void addDir(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
		log("addDir", path, copyFromPath, copyFromRevision);
		delegate.addDir(path, copyFromPath, copyFromRevision);
	}

	@Override
	public void openDir(@NotNull String path, long revision) {
		log("openDir", path, revision);
		delegate.openDir(path, revision);
	}

	@Override
	public void changeDirProperty(@NotNull String propertyName, @Nullable SVNPropertyValue svnPropertyValue) {
		log("changeDirProperty", propertyName, svnPropertyValue);
		delegate.changeDirProperty(propertyName, svnPropertyValue);
	}

	@Override
	public void closeDir() throws CategorizedException {
		log("closeDir");
		delegate.closeDir();
	}

	@Override
	public void addFile(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
		log("addFile", path, copyFromPath, copyFromRevision);
		delegate.addFile(path, copyFromPath, copyFromRevision);
	}

	@Override
	public void openFile(@NotNull String path, long revision) {
		log("openFile", path, revision);
		delegate.openFile(path, revision);
	}

	@Override
	public void changeFileProperty(@NotNull String path, @NotNull String propertyName, @Nullable SVNPropertyValue svnPropertyValue) {
		log("changeFileProperty", path, propertyName, svnPropertyValue);
		delegate.changeFileProperty(path, propertyName, svnPropertyValue);
	}

	@Override
	public void closeFile(@NotNull String path, @Nullable String textChecksum) throws CategorizedException {
		log("closeFile", path, textChecksum);
		delegate.closeFile(path, textChecksum);
	}

	@Override
	public SVNCommitInfo closeEdit() throws CategorizedException {
		log("closeEdit");
		return delegate.closeEdit();
	}

	@Override
	public void abortEdit() {
		log("abortEdit");
		delegate.abortEdit();
	}

	@Override
	public void applyTextDelta(@NotNull String path, @Nullable String baseChecksum) {
		log("applyTextDelta", path, baseChecksum);
		delegate.applyTextDelta(path, baseChecksum);
	}

	@Override
	public OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow svnDiffWindow) {
		log("textDeltaChunk", path);
		return delegate.textDeltaChunk(path, svnDiffWindow);
	}

	@Override
	public void textDeltaEnd(@NotNull String path) {
		log("textDeltaEnd", path);
		delegate.textDeltaEnd(path);
	}

	@Override
	public void finish() {
		delegate.finish();
	}

	private void log(Object... args) {
		// The call name is the first argument, so it is quoted like any other String.
		final String s = describeArgs(args);
		log.debug(s);
	}

	// Joins the arguments with spaces, quoting strings.
	@NotNull
	private static String describeArgs(Object[] args) {
		// Null or empty input gives an empty string, which also keeps deleteCharAt below from
		// running on an empty builder.
		if (args == null || args.length == 0) {
			return "";
		}
		final StringBuilder sb = new StringBuilder();
		for (Object arg : args) {
			// A null argument becomes the word null, and Strings are wrapped in double quotes so
			// an empty or space-containing path stays visible; anything else uses toString.
			if (arg == null) {
				sb.append("null");
			} else if (arg instanceof String) {
				sb.append('"').append(arg).append('"');
			} else {
				sb.append(arg.toString());
			}
			// Every argument is followed by a space, and the trailing one is removed below.
			sb.append(' ');
		}
		// Removes the single trailing space. Example: ("openDir", "/a", 5L) gives "openDir" "/a"
		// 5.
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}
}
