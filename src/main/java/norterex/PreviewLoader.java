/*
 * Loads the two sides of one preview spec from a repository and diffs them line by line. It
 * records line-separator and file-mode notes for the title, plus the separator info needed to
 * write edits back. loadLines opens a client environment for the spec's repo key, asks the spec
 * for content streams, runs LineDiff.compare and then fills the fields the getters return. Those
 * fields stay null until a load gets past the stream checks. Git errors are logged and rethrown as
 * IOException.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PreviewLoader implements PreviewSource {
	private static final Logger log = LoggerFactory.getLogger("norterex.preview");
	private final ClientEnvironmentFactory environmentFactory;
	private final ContentsFactory contentsFactory;
	private final PreviewSpec request;
	private final ContentOptions options;

	private LineContents leftContents;
	private LineContents rightContents;
	private LineSeparatorInfo leftLineSeparator;
	private LineSeparatorInfo rightLineSeparator;
	/**
	 * The texts appendModeInfo puts in parentheses; null means there is nothing to report.
	 */
	private String eolMessage;
	private String modeMessage;

	public PreviewLoader (
			@NotNull PreviewSpec request,
			@NotNull ClientEnvironmentFactory environmentFactory,
			@NotNull ContentsFactory contentsFactory,
			@Nullable ContentOptions options) {

		this.request = request;
		this.environmentFactory = environmentFactory;
		this.contentsFactory = contentsFactory;
		this.options = options;
	}

	@Override
	public Range getRevision () {
		return this.request.getRepoPath();
	}

	@Override
	@Nullable
	public PreviewResult loadLines (boolean working, CancelFlag cancelFlag) throws IOException, CancellationChecker {
		Range repoPath = this.request.getRepoPath();
		log.info("creating lines for " + repoPath);

		RepoKey repoKey = this.request.getRepoKey();

		try {
			// Try-with-resources closes the environment on every exit, including the early null
			// returns.
			try (RepoContext4 context = this.environmentFactory.createClientEnvironment(repoKey)) {
				FilteredContentAccess contentAccess = context.createFilteredAccess(2);
				StreamsInfo streams = this.request.createStreams(contentAccess);
				// A spec may yield no streams, or no source on either side; both cases return null
				// and leave the fields from any earlier load in place.
				if (streams == null) {
					log.info("  ... streams == null");
					return null;
				}

				ContentsSource leftFactory = streams.leftFactory;
				ContentsSource rightFactory = streams.rightFactory;

				if (leftFactory == null && rightFactory == null) {
					log.info("  ... factories == null");
					return null;
				}

				RefKeyPath refUtils = new RefKeyPath(repoKey, repoPath);
				// Each side gets its own LineContents for the same key, and both are passed to the
				// diff.
				this.leftContents = this.contentsFactory.create(refUtils, false);
				this.rightContents = this.contentsFactory.create(refUtils, false);

				// In working mode no content options are passed, and the diff's flag argument is
				// false.
				ContentOptions sourceOptions = working ? null : this.options;
				LineSeparator gitLineSeparator = detectLineSeparators(context);
				log.info("  ... gitLineSeparators = " + gitLineSeparator);

				// The repository's separator is enforced only when the streams ask for it;
				// otherwise null is passed, and describeEolMismatch compares the two sides with
				// each other instead.
				LineSeparator requiredSeparator = streams.useGitLineSeparators ? gitLineSeparator : null;
				LineDiff diff = LineDiff.compare(this.leftContents, this.rightContents,
						ContentsSource.toProvider(leftFactory),
						ContentsSource.toProvider(rightFactory),
						requiredSeparator, null, sourceOptions, !working, cancelFlag
				);

				LineSide left = diff.getLeft();
				LineSide right = diff.getRight();
				LineSeparator leftLineSeparators = left.getLineSeparators();
				LineSeparator rightLineSeparators = right.getLineSeparators();
				log.info("  ... leftLineSeparators = " + leftLineSeparators);
				log.info("  ... rightLineSeparators = " + rightLineSeparators);
				log.info("  ... useGitLineSeparators = " + streams.useGitLineSeparators);

				// EOL notes are made only when the right side allows block editing and neither
				// side is binary.
				if (streams.rightBlocks && !left.isBinary() && !right.isBinary()) {
					this.eolMessage = describeEolMismatch(
							leftLineSeparators,
							rightLineSeparators,
							requiredSeparator,
							streams.mixedEolAllowed
					);
				} else {
					this.eolMessage = null;
				}

				this.modeMessage = checkModes(refUtils, leftFactory, rightFactory, context, contentAccess);
				this.leftLineSeparator = leftLineSeparators.getSeparatorInfo();
				this.rightLineSeparator = rightLineSeparators.getSeparatorInfo();
				boolean found = this.leftLineSeparator != null && this.rightLineSeparator != null;
				// A side allows block editing only outside working mode, only when both sides
				// yielded separator info, and only when the streams allow blocks for that side.
				EditMode leftEditMode = (working || !found || !streams.leftBlocks) ? EditMode.NONE : EditMode.BLOCKS;
				EditMode rightEditMode = (working || !found || !streams.rightBlocks) ? EditMode.NONE : EditMode.BLOCKS;
				String mixedEditMessage = leftLineSeparators == LineSeparator.MIXED
						|| rightLineSeparators == LineSeparator.MIXED ? "Not editable because of mixed line-endings." : null;

				return new PreviewResult(diff, leftEditMode, rightEditMode, mixedEditMessage);
			}
		}
		catch (GitException2 e) {
			log.error(e.getMessage(), e);
			throw new IOException(e.getMessage());
		}
	}

	@NotNull
	public RefKeyPath getContentsKey () {
		return new RefKeyPath(this.request.getRepoKey(), this.request.getRepoPath());
	}

	@NotNull
	public LineContents getLeftContents () {
		return this.leftContents;
	}

	@NotNull
	public LineContents getRightContents () {
		return this.rightContents;
	}

	@Nullable
	public LineSeparatorInfo getLeftLineSeparator () {
		return this.leftLineSeparator;
	}

	@Nullable
	public LineSeparatorInfo getRightLineSeparator () {
		return this.rightLineSeparator;
	}

	/**
	 * Adds nothing when both notes are null. Example: with no EOL note and a mode note of
	 * "Executable", it appends " (Mode: Executable)".
	 */
	public void appendModeInfo (StringBuilder sb) {
		if (this.eolMessage == null && this.modeMessage == null) {
			return;
		}
		sb.append(" (");

		if (this.eolMessage != null) {
			sb.append("EOL: ");
			sb.append(this.eolMessage);
		}
		if (this.modeMessage != null) {
			if (this.eolMessage != null) {
				sb.append(", ");
			}
			sb.append("Mode: ");
			sb.append(this.modeMessage);
		}
		sb.append(")");
	}

	@NotNull
	public PreviewSpec getRequest () {
		return this.request;
	}

	@Nullable
	private LineSeparator detectLineSeparators (RepoContext4 repoContext) {
		try {
			return LineSeparatorDetector.detect(getContentsKey(), true, repoContext.getEnvironment());
		}
		catch (IOException e) {
			log.error(e.getMessage());
			return null;
		}
	}

	/**
	 * With a required separator, it reports the right side as "right - expected required" when
	 * they differ, or the right side alone if mixed endings are allowed. Without one, it reports
	 * "left vs. right" when the left side has separators and they differ; otherwise it reports the
	 * right side alone if mixed endings are allowed. An empty result becomes null.
	 */
	@Nullable
	private static String describeEolMismatch (
			LineSeparator leftLineSeparators,
			LineSeparator rightLineSeparators,
			@Nullable LineSeparator requiredSeparator,
			boolean mixedAllowed) {

		StringBuilder sb = new StringBuilder();
		if (requiredSeparator != null) {
			if (rightLineSeparators != requiredSeparator) {
				sb.append(rightLineSeparators);
				sb.append(" - expected ");
				sb.append(requiredSeparator);
			}
			else if (mixedAllowed) {
				sb.append(rightLineSeparators);
			}
		}
		else if (leftLineSeparators == LineSeparator.NONE || leftLineSeparators == rightLineSeparators) {
			if (mixedAllowed) {
				sb.append(rightLineSeparators);
			}
		}
		else {
			sb.append(leftLineSeparators);
			sb.append(" vs. ");
			sb.append(rightLineSeparators);
		}

		return StringUtils.emptyToNull(sb.toString());
	}

	/**
	 * With one side's mode unknown or both equal, it only notes an executable right side.
	 * Otherwise it reports both; for example, left EXECUTABLE_FILE and right REGULAR_FILE give
	 * "Regular - expected Executable".
	 */
	@Nullable
	private static String checkModes (
			@NotNull RefKeyPath contentsKey,
			@Nullable ContentsSource leftFactory,
			@Nullable ContentsSource rightFactory,
			@NotNull RepoContext4 repoContext,
			FilteredContentAccess contentAccess) throws IOException {

		try {
			PathKind leftFileMode = leftFactory != null
					? getFileMode(contentsKey.getRange(), leftFactory, repoContext, contentAccess) : null;

			PathKind rightFileMode = rightFactory != null
					? getFileMode(contentsKey.getRange(), rightFactory, repoContext, contentAccess) : null;

			if (leftFileMode == null || rightFileMode == null || leftFileMode == rightFileMode) {
				return rightFileMode == PathKind.EXECUTABLE_FILE ? describeFileMode(rightFileMode) : null;
			}
			else {
				return describeFileMode(rightFileMode) + " - expected " + describeFileMode(leftFileMode);
			}
		}
		catch (GitException2 e) {
			throw new IOException(e);
		}
	}

	private static String describeFileMode (PathKind fileMode) {
		if (fileMode == PathKind.EXECUTABLE_FILE) {
			return "Executable";
		}
		else if (fileMode == PathKind.REGULAR_FILE) {
			return "Regular";
		}
		else if (fileMode == PathKind.TREE) {
			return "Directory";
		}
		else if (fileMode == PathKind.GITLINK) {
			return "Gitlink";
		}
		else {
			return "?";
		}
	}

	@Nullable
	private static PathKind getFileMode (Range path, ContentsSource factory, RepoContext4 repoContext, FilteredContentAccess contentAccess) throws GitException2 {
		if (factory instanceof BlobContentsSource) {
			PathKind pathKind = contentAccess.getFileModeFor(path, ((BlobContentsSource)factory).getTreeish());
			return pathKind != PathKind.GITLINK ? pathKind : PathKind.TREE;
		}
		else {
			Path workTreePath = WorkTreePaths.resolve(repoContext.getPath(), path);
			if (!Files.exists(workTreePath)) {
				return null;
			}
			else {
				return Files.isDirectory(workTreePath) ? PathKind.TREE : (
						WorkTreePaths.isExecutable(workTreePath) ? PathKind.EXECUTABLE_FILE : PathKind.REGULAR_FILE
				);
			}
		}
	}
}
