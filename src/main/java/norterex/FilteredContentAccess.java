/*
 * Reads file modes and contents for a path from the index, the working tree side or a commit.
 * Contents can optionally be piped through the smudge filter command configured for that path.
 * readContent and readIndexFile locate the blob and pass its stream to filterStream. filterStream
 * then gives the consumer the raw stream, a cached copy, or the output of a FilterPipe, and it may
 * capture that output into a small cache with the newest entry first. Static helpers map index and
 * tree modes onto TreeEntryKind values. Most lookups return null rather than throw when something
 * is missing.
 */
package norterex;

import com.miratra.core.prop.IntProp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FilteredContentAccess extends RepoAccess
{
	/**
	 * Global switch read once when the class loads. When it is false, no filter pipe is created,
	 * whatever a caller passes as applyFilter.
	 */
	private static final boolean applyFilters = Settings.getBoolean("core.cat.applyFilters", true);
	/**
	 * Its value is the capacity of each capture buffer. Filter output larger than this is never
	 * cached.
	 */
	private static final IntProp bufferSizeProp = new FilterBufferSizeProp();
	
	/**
	 * A null value disables caching. Otherwise it is the largest number of cache entries kept.
	 */
	@Nullable
	private final Integer cacheSize;
	/**
	 * Each entry holds a path, a side and the captured bytes, with the newest entry at index 0. It
	 * is null whenever cacheSize is null.
	 */
	private final List cache;
	private final RepoLocator filterRunner;
	private final @NotNull TaskRunner executor;
	private final ClientEnvironmentFactory clientEnvironmentFactory;
	
	/**
	 * Retrieve index entry for path and stage; throws if the index has no such entry.
	 */
	@NotNull
	public static IndexEntry lookupIndexEntry(final Range path, final Stage stage, final RepoConfig repo) throws GitException2 {
		final IndexEntry entry = findIndexEntry(path, stage, repo);

		if (entry == null) {
			throw new GitException2("Index doesn't contain file " + Range.toPath(repo.getPath(), path) + " at stage '" + stage + "'");
		} else {
			return entry;
		}
	}

	/**
	 * Retrieve the {@link TreeEntryKind} for a given repository and path.
	 *
	 * @return {@code null} if some resource in the scope has not been found
	 */
	@Nullable
	public static TreeEntryKind getStreamType(@NotNull Range filePath, @NotNull SideKind contentKind, @NotNull RepoConfig repo)
	{
		try {
			// The index side uses the default stage only. The working tree side accepts an entry
			// at any stage, so a conflicted path still resolves, and its kind comes from the index
			// mode rather than the file system.
			if (contentKind == SideKind.INDEX) {
				IndexEntry entry = findIndexEntry(filePath, Stage.DEFAULT, repo);
				return entry != null ? toStreamType(entry.getMode()) : null;
			}
			else if (contentKind == SideKind.WORKING_TREE) {
				IndexEntry entry = findIndexEntryAnyStage(filePath, repo);
				return entry != null ? toStreamType(entry.getMode()) : null;
			}
			else {
				// Any other side must name a commit. The root path counts as a directory without a
				// tree lookup.
				CommitId commitId = contentKind.getCommitId();
				if (commitId == null)
					return null;
				if (filePath.isRoot())
					return TreeEntryKind.DIRECTORY;
	
				TreeLookup lookup = TreeLookup.find(repo.getRepository(), filePath, commitId);
				// No entry at position 0 means the path does not exist in that commit.
				if (lookup == null || lookup.getEntry(0) == null)
					return null;
				return toStreamType(lookup.getMode(0));
			}
		} catch (GitException2 ignored) {
			/* ignore */
		}

		return null;
	}

	public static @Nullable TreeEntryKind getStageStreamType(final @NotNull Range path, final @NotNull Stage stage, final @NotNull RepoConfig repo)
	{
		try {
			if (false) {
				throw (GitException2) null;
			}
			final IndexEntry entry = findIndexEntry(path, stage, repo);
			return entry != null ? toStreamType(entry.getMode()) : null;
		} catch (GitException2 ignored) {
			/* ignore */
		}
		return null;
	}

	public FilteredContentAccess(@NotNull RepoConfig repo, @Nullable Integer cacheSize, @NotNull RepoLocator filterRunner, @NotNull ClientEnvironmentFactory clientEnvironmentFactory, @NotNull TaskRunner executor)
	{
		super(repo);
		
		this.cacheSize = cacheSize;
		// A cache list exists only when a size is given.
		this.cache = cacheSize != null ? new ArrayList() : null;
		this.filterRunner = filterRunner;
		this.clientEnvironmentFactory = clientEnvironmentFactory;
		this.executor = executor;
	}

	public RepoConfig getRepository()
	{
		return getRepo();
	}

	/** @return true if the path is a file or submodule */
	public boolean isFile(final Range filePath, final SideKind contentKind)
	{
		final TreeEntryKind streamType = getStreamTypeChecked(filePath, contentKind);
		// A missing path yields a null kind, so the result is false.
		return streamType == TreeEntryKind.FILE || streamType == TreeEntryKind.SUBMODULE;
	}
	
	public @Nullable CommitId getBlobId(@NotNull Range path, @NotNull Stage stage)
	{
		// Returns null when the repository has no index or the stage has no entry for the path.
		IndexEntry entry = findIndexEntry(path, stage, getRepo());
		return entry != null ? entry.getObjectId() : null;
	}
	
	public @NotNull PathKind getFileMode(Range path, Stage stage) throws GitException2
	{
		// Unlike getBlobId, this throws when the entry is missing.
		IndexEntry entry = lookupIndexEntry(path, stage, getRepo());
		return entry.getMode();
	}

	/** @param contentKind version to look up
	 * @return null if nonexistent */
	public @Nullable PathKind getFileModeFor(@NotNull Range filePath, @NotNull SideKind contentKind)
	{
		try {
			RepoConfig repo = getRepo();
			// Every side other than the index, including the working tree, is resolved through its
			// commit id. A missing index entry throws inside getFileMode and ends up here as null.
			if (contentKind == SideKind.INDEX)
				return getFileMode(filePath, Stage.DEFAULT);
			
			CommitId commitId = contentKind.getCommitId();
			return commitId != null ? getTreeMode(filePath, commitId) : null;
		} catch (GitException2 ignored) {
			/* ignore */
		}

		return null;
	}

	public @Nullable TreeEntryKind getStreamTypeChecked(@NotNull Range filePath, @NotNull SideKind contentKind)
	{
		try {
			if (false) {
				throw (GitException2) null;
			}
			return getStreamType(filePath, contentKind, getRepo());
		} catch (GitException2 ignored) {
			/* ignore */
		}
		return null;
	}

	public @Nullable Object readContent(Range filePath, SideKind contentKind, boolean applyFilter, StreamConsumer consumer) throws GitException2
	{
		if (contentKind == SideKind.INDEX) {
			RepoConfig repo = getRepo();
			IndexEntry entry = lookupIndexEntry(filePath, Stage.DEFAULT, repo);
			
			// For submodules the index entry holds the submodule commit id instead of a blob id,
			// so the id itself is returned as the content.
			if (toStreamType(entry.getMode()) == TreeEntryKind.SUBMODULE) {
				CommitId commitId = entry.getObjectId();
				try {
					return consumer.consume(new ByteArrayInputStream((commitId.getHash()).getBytes(StandardCharsets.UTF_8)));
				} catch (IOException e) {
					throw new GitException2(e);
				}
			}
			else {
				// for the index, the blob id is recorded in the index entry
				return ConfigFiles.readBlob(repo.getObjectReader(), entry.getObjectId(), stream -> filterStream(stream, filePath, contentKind, applyFilter, consumer));
			}
		}
		else {
			// The working tree side also takes this path and reads the file from its commit, not
			// from disk.
			CommitId commitId = contentKind.getCommitId();
			if (commitId == null)
				throw new GitException2("tree " + contentKind + " not found");
	
			return ConfigFiles.readFile(filePath, commitId, getRepo().getObjectReader(), stream -> filterStream(stream, filePath, contentKind, applyFilter, consumer));
		}
	}
	
	public @Nullable Object readIndexFile(Range filePath, Stage stage, boolean applyFilter, @NotNull StreamConsumer consumer) throws GitException2
	{
		RepoConfig repo = getRepo();
		IndexEntry entry = lookupIndexEntry(filePath, stage, repo);
		
		// Symlinks map to FILE and pass this check. Submodules and directories are rejected.
		if (toStreamType(entry.getMode()) != TreeEntryKind.FILE)
			throw new GitException2("Path '" + filePath + "' does not point to a file in Index.");

		CommitId commitId = entry.getObjectId();
		return ConfigFiles.readBlob(repo.getObjectReader(), commitId, stream -> filterStream(stream, filePath, SideKind.INDEX, applyFilter, consumer));
	}

	/** @return true if <code>filePath</code> is in the index for <code>stage</code> */
	public boolean hasIndexEntry(Range filePath, Stage stage)
	{
		return findIndexEntry(filePath, stage, getRepo()) != null;
	}
	
	public boolean hasStageEntry(Range filePath)
	{
		// Stages 1 to 3 hold the sides of a merge conflict, so this is true only for a path that
		// is in conflict.
		return hasIndexEntry(filePath, Stage.STAGE_1)
				|| hasIndexEntry(filePath, Stage.STAGE_2)
				|| hasIndexEntry(filePath, Stage.STAGE_3);
	}
	
	public @NotNull DiffPair getFilteredContent(@NotNull Range path, @NotNull SideKind contentKind) throws GitException2
	{
		// Example: no id gives (null, null). An invalid nested environment or an object missing
		// from the nested repository gives (null, id). Only when the object is present is its
		// entry read.
		CommitId id = getBlobIdFor(path, contentKind);
		if (id == null)
			return new DiffPair(null, null);
	
		RepoConfig repo = getRepo();
		try (RepoContext4 ctx = clientEnvironmentFactory.createClientEnvironment(new RepoKey(Range.toPath(repo.getPath(), path)))) {
			if (!ctx.isValid())
				return new DiffPair(null, id);
				
			RepoConfig inner = ctx.getRepoConfig();
			if (inner.hasObject(id))
				return new DiffPair(inner.readWorkingTreeEntry(id), id);
			else
				return new DiffPair(null, id);
		}
	}

	public @Nullable CommitId getBlobIdFor(@NotNull Range filePath, @NotNull SideKind contentKind) throws GitException2
	{
		// Filtering is switched off, so the text parsed is exactly the stored content, such as the
		// commit hash that readContent returns for a submodule.
		return (CommitId) readContent(filePath, contentKind, false, stream -> IdConverter.parse(new String(ProcessUtils.readFully(stream), StandardCharsets.UTF_8)));
	}

	public @Nullable WorkingTreeEntry getWorkingTreeEntry(@NotNull Range path) throws GitException2
	{
		RepoConfig repo = getRepo();
		// Opens the repository nested at the path and reads the entry for its HEAD commit. It
		// returns null when that repository is invalid or has no HEAD. The context is closed on
		// every path out.
		try (final RepoContext4 workingRepo = clientEnvironmentFactory.createClientEnvironment(new RepoKey(Range.toPath(repo.getPath(), path)))) {
			if (!workingRepo.isValid())
				return null;
			
			RepoConfig inner = workingRepo.getRepoConfig();
			CommitId wtRoot = inner.getHeadCommit();
			if (wtRoot == null)
				return null;
			return inner.readWorkingTreeEntry(wtRoot);
		}
	}

	/* Passes the contents, run through the smudge filter if one applies, to the consumer. */
	private @Nullable Object filterStream(InputStream contentStream, Range filePath, SideKind contentKind, boolean applyFilter, StreamConsumer consumer) throws IOException, GitException2
	{
		// A pipe is created only when both the per-call flag and the global switch are on and the
		// path has a configured filter driver.
		FilterPipe pipe = applyFilter && applyFilters 
				? createFilterPipe(filePath, contentKind) 
				: null;
		
		// Unfiltered contents are never cached.
		if (pipe == null)
			return consumer.consume(contentStream);
		
		if (cache != null) {
			// A hit requires both the path and the side to match, and its captured bytes are
			// served instead of running the filter.
			for (TreeEntry doit : (List<TreeEntry>) cache) {
				if (doit.first.equals(filePath) && doit.second.equals(contentKind))
					return consumer.consume(new ByteArrayInputStream((byte[]) doit.third));
			}
		}
		
		// The try-with-resources closes the filter stream before the finally block calls
		// pipe.close, so the read end is already shut when close waits for the task.
		try (InputStream filterInput = pipe.filter(contentStream)) {
			Object result;
			
			// Check to see if we want to cache the contents. That is, the whole thing fits in our default buffer.
			CaptureBuffer buf = cache != null ? new CaptureBuffer(bufferSizeProp.getValue()) : null;
			InputStream in = filterInput;
			if (buf != null) {
				in = new CapturingInputStream(filterInput, buf);
			}
			
			result = consumer.consume(in);
			if (buf != null) {
				byte[] dude = new byte[64 * 1024];
				// The consumer may stop early, so the rest of the output is drained into the
				// buffer in 64 KB chunks. Draining stops on overflow, when the consumer has closed
				// the pipe input, or at end of stream. Example: if the consumer reads 10 KB of a
				// 200 KB output, four more reads fetch the rest.
				while (!buf.isOverflowed() && !pipe.closedByStream && in.read(dude) >= 0)	// consume the remaining stream
					{}	// fill the file into the buffer
				// The bytes are inserted at the front and the oldest entries are trimmed. Example:
				// with cacheSize 2 and entries [B, A], adding C gives [C, B, A] and A is removed.
				if (!buf.isOverflowed()) {
					cache.add(0, new TreeEntry(filePath, contentKind, buf.getBytes()));
					while (cache.size() > Check.notNull(cacheSize)) {
						cache.remove(cache.size() - 1);
					}
				}
			}
			// This tells close to ignore an authentication failure raised by the filter task.
			pipe.markSucceeded();
			return result;
		}
		catch (IOException | RuntimeException | Error e) {
			// The error is recorded so close can attach it as suppressed. If close then throws the
			// task's failure, that exception replaces this one.
			pipe.setError(e);
			throw e;
		}
		finally {
			// Runs on every outcome, so the filter task has always finished before this method
			// returns or throws.
			pipe.close();
		}
	}

	/* Retrieve the mode defined in a tree for the given path. */
	private @Nullable PathKind getTreeMode(Range filePath, CommitId commitId) throws GitException2
	{
		// The root has no tree entry of its own.
		if (filePath.isRoot())
			return null;

		TreeLookup lookup = TreeLookup.find(getRepo().getRepository(), filePath, commitId);
		return lookup != null && lookup.getEntry(0) != null ? lookup.getMode(0) : null;
	}
	
	/** @return null if no filter-pipe should be initialized. */
	private @Nullable FilterPipe createFilterPipe(Range filePath, SideKind contentKind) throws GitException2
	{
		RepoConfig repo = getRepo();
		AttributeLookup lookup;
		// The attribute lookup is chosen to match the side whose contents are being read.
		if (contentKind == SideKind.INDEX)
			lookup = AttributeLookup.forIndex(filePath, repo);
		else if (contentKind == SideKind.WORKING_TREE)
			lookup = AttributeLookup.forWorkingTree(filePath, repo);
		else {
			lookup = AttributeLookup.forRevision(filePath, contentKind.getCommitId(), repo);
		}

		// A null driver name means no filter attribute applies, so contents are read unfiltered.
		String driver = (String) lookup.getFilter(filePath).second;
		if (driver == null)
			return null;
		
		// This reads the filter.<driver>.smudge key from the repository configuration.
		String commandTemplate = repo.getConfig().getString("filter", driver, "smudge");
		// A driver with no smudge command is logged as an error and the contents are passed
		// through unfiltered.
		if (commandTemplate == null) {
			log.info(filePath + ": createFilterPipe: commandTemplate == null");
			log.error("Smudge filter '" + driver + "' is not configured.");
			return null;
		}
		
		List tokens = RepoContext.splitCommand(commandTemplate, filePath);
		if (log.isDebugEnabled()) {
			log.debug(filePath + ": createFilterPipe: commandTemplate=" + commandTemplate);
			log.debug(filePath + ": createFilterPipe: tokens=" + tokens);
		}	

		// The filter command runs in the repository's root directory.
		Path workDir = repo.getPath();
		try {
			return new FilterPipe(workDir, filePath, tokens, executor, filterRunner);
		} catch (IOException e) { 
			throw new GitException2(e);
		}
	}

	private static @Nullable TreeEntryKind toStreamType(final PathKind pathKind)
	{
		// Regular files, executables and symlinks all count as FILE. Any mode not listed here maps
		// to null.
		if (pathKind == PathKind.REGULAR_FILE || pathKind == PathKind.EXECUTABLE_FILE || pathKind == PathKind.SYMLINK)
			return TreeEntryKind.FILE;
		else if (pathKind == PathKind.GITLINK)
			return TreeEntryKind.SUBMODULE;
		else if (pathKind == PathKind.TREE)
			return TreeEntryKind.DIRECTORY;
		return null;
	}
	
	/**
	 * Retrieve index entry for path and the supplied stage.
	 */
	private static @Nullable IndexEntry findIndexEntry(Range filePath, Stage stage, RepoConfig repo)
	{
		// A repository without an index has no entries at any stage.
		IndexAccess index = repo.getIndex();
		return index != null ? index.getEntry(filePath, stage) : null;
	}

	/**
	 * Retrieve an index entry for a path regardless of its stage.
	 */
	private static @Nullable IndexEntry findIndexEntryAnyStage(Range filePath, RepoConfig repo)
	{
		IndexAccess index = repo.getIndex();
		return index != null ? index.getAnyStageEntry(filePath) : null;
	}
}
