/*
 * Records one held-back editor call with all its arguments so that BufferingEditor can replay it
 * later through apply; isFile and kind together choose which DeltaEditor method receives it.
 */
package norterex;

import org.tmatesoft.svn.core.SVNPropertyValue;

class PendingOperation {

	private final boolean isFile;
	final String path;
	/**
	 * Holds the copy-from revision for ADD and the base revision for OPEN; CHANGE_PROPERTY ignores
	 * it.
	 */
	private final long revision;
	final OperationKind kind;
	private final String copyFromPath;
	private final String propName;
	private final SVNPropertyValue propValue;

	public PendingOperation(final boolean isFile,
							final String path,
							final long revision,
							final OperationKind kind,
							final String copyFromPath,
							final String propName,
							final SVNPropertyValue propValue) {
		this.isFile = isFile;
		this.path = path;
		this.revision = revision;
		this.kind = kind;
		this.copyFromPath = copyFromPath;
		this.propName = propName;
		this.propValue = propValue;
	}

	public void apply(final DeltaEditor delegate) {
		switch (kind) {
			case ADD:
				if (isFile) {
					delegate.addFile(path, copyFromPath, revision);
				} else {
					delegate.addDir(path, copyFromPath, revision);
				}
				break;
			case OPEN:
				if (isFile) {
					delegate.openFile(path, revision);
				} else {
					delegate.openDir(path, revision);
				}
				break;
			case CHANGE_PROPERTY:
				if (isFile) {
					delegate.changeFileProperty(path, propName, propValue);
				} else {
					// No path is passed here, so only replay order ties the change to its
					// directory's add queued before it.
					delegate.changeDirProperty(propName, propValue);
				}
				break;
		}
	}
}
