/*
 * Mutable holder of one file's status data, filled in through package-visible fields and read back
 * through the FileStatusInfo getters. isFile2 and toStatus require path to be set and check it
 * with Check.assertNotNull. isFile2 asks the filesystem on every call, and toStatus builds a
 * FileStatus from entryPath, path and the loader and context given at construction.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

class FileStatusEntry implements FileStatusInfo {
	private final ResultLoader database;
	private final RepoContext context;
	
	boolean   valid;
	@Nullable Path path;
	
	FileStat stat;
	long     size;
	long     modified;
	@Nullable String linkTarget;
	boolean  exists;
	long     lastChecked;
	Range     entryPath;
	boolean  executable;
	long     createdNanos;

	protected FileStatusEntry (final ResultLoader database, final RepoContext context) {
		this.database = database;
		this.context = context;
	}

	@Override
	public FileStat getStat () {
		return this.stat;
	}

	@Override
	public boolean isPresent () {
		return this.exists;
	}

	@Override
	public long getSize () {
		return this.size;
	}

	@Override
	public long getModified () {
		return this.modified;
	}
	
	@Override
	public long getLastChecked () {
		return this.lastChecked;
	}
	
	@Override
	public String getPathString () {
		// String.valueOf turns a null path into the text "null" instead of throwing.
		return String.valueOf(this.path);
	}

	@Override
	public @Nullable String getLinkTarget () {
		return this.linkTarget;
	}

	@Override
	public boolean isFile2 () {
		// Unlike the cached size and modified fields, this result reflects the disk at the moment
		// of the call.
		return Check.assertNotNull(this.path).toFile().isFile();
	}

	@Override
	public FileStatus toStatus () {
		return FileStatusFactory.create(this.entryPath, Check.assertNotNull(this.path), this.database, this.context);
	}
}
