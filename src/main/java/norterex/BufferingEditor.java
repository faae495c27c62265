/*
 * Sits between an edit driver and another DeltaEditor and holds back openDir and openFile calls in
 * a pending queue. In non-immediate mode it also holds back some addDir and changeDirProperty
 * calls. Any call that produces real output, such as a delete, a file add, a file property change
 * or a text delta, first replays the whole queue through flushPending, so the delegate still gets
 * the opens in their original order. When a directory or file closes while the queue is not empty,
 * nothing under it produced output, so discardToOpen drops its entries and the delegate never sees
 * that node. Branch operations are rejected.
 */
package norterex;

import java.io.OutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

public class BufferingEditor implements DeltaEditor {

	private final DeltaEditor delegate;
	/**
	 * Calls not yet forwarded, oldest first; the tail belongs to the most recently opened or added
	 * node that has produced no output yet.
	 */
	private final LinkedList pending;
	/**
	 * When true, addDir and changeDirProperty are forwarded at once; openDir and openFile are
	 * queued either way.
	 */
	private final boolean immediate;
	/**
	 * Paths passed to deleteEntry; this class only ever adds to it, and isDeleted reads it when
	 * deciding whether a directory property is forwarded.
	 */
	private final Set deletedPaths;
	/**
	 * When set, a new directory whose path matches is forwarded at once instead of being queued.
	 */
	@Nullable
	private IgnoreMatcher ignorePatterns;
	/**
	 * When null, every directory property is forwarded at once; otherwise properties inside a
	 * queued added directory are checked with PropertyUtil.isAccepted.
	 */
	@Nullable
	private NodeProps nodeProps;

	public BufferingEditor(@NotNull DeltaEditor delegate, boolean immediate) {
		this.delegate = delegate;
		pending = new LinkedList();
		this.immediate = immediate;
		deletedPaths = new HashSet();
	}

	public void setIgnorePatterns(@Nullable IgnoreMatcher patterns) {
		ignorePatterns = patterns;
	}

	public void setNodeProps(@Nullable NodeProps nodeProps) {
		this.nodeProps = nodeProps;
	}

	@Override
	public void addBranch(@NotNull BranchRef branch, @Nullable String copyFromPath, long copyFromRevision) {
		// Every branch-level call throws UnsupportedOperationException, so this wrapper only
		// handles edits that make no branch calls.
		throw new UnsupportedOperationException();
	}

	@Override
	public void openBranch(@NotNull BranchRef branch, long revision) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void closeBranch() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteBranch(@NotNull BranchRef branch) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void targetRevision(long revision) {
		delegate.targetRevision(revision);
	}

	@Override
	public void openRoot(long revision) {
		delegate.openRoot(revision);
	}

	@Override
	public void deleteEntry(@NotNull String path, long revision) {
		// A delete changes the tree, so the queued opens of its parents must reach the delegate
		// before it does.
		flushPending();
		// Recorded before forwarding, so isDeleted can recognise later property changes under this
		// path.
		deletedPaths.add(path);
		delegate.deleteEntry(path, revision);
	}

	@Override
	public void absentDir(@NotNull String path) {
		flushPending();
		delegate.absentDir(path);
	}

	@Override
	public void absentFile(@NotNull String path) {
		flushPending();
		delegate.absentFile(path);
	}

	@Override
	public void addDir(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
		// Only a plain new directory that isn't ignored is queued; a copy or an ignored path
		// flushes and goes straight through, as does every addDir in immediate mode.
		if (!immediate && copyFromPath == null && !isIgnored(path)) {
			pending.add(new PendingOperation(false, path, copyFromRevision, OperationKind.ADD, copyFromPath, null, null));
		} else {
			flushPending();
			delegate.addDir(path, copyFromPath, copyFromRevision);
		}
	}

	@Override
	public void openDir(@NotNull String path, long revision) {
		// Queued unconditionally: if nothing inside produces output, closeDir removes this entry
		// again and the delegate never sees the directory.
		pending.add(new PendingOperation(false, path, revision, OperationKind.OPEN, null, null, null));
	}

	@Override
	public void changeDirProperty(@NotNull String propertyName, SVNPropertyValue svnPropertyValue) {
		// Because && binds tighter than ||, the last clause reads (not deleted and accepted). With
		// an empty queue isInAddedDir is false, so getLast never runs on an empty list. The
		// property is forwarded in immediate mode, when the current node was opened rather than
		// added, when nodeProps is null, or when it is accepted on a path outside every deleted
		// one; otherwise it stays queued with the added directory.
		if (immediate || !isInAddedDir() || nodeProps == null ||
				!isDeleted(((PendingOperation) pending.getLast()).path) &&
						PropertyUtil.isAccepted(propertyName, copyNodeProps(nodeProps))) {

			flushPending();
			delegate.changeDirProperty(propertyName, svnPropertyValue);
		} else {
			// The property belongs to the node at the queue's tail. The revision is -1 because
			// apply never reads it for CHANGE_PROPERTY.
			final String path = ((PendingOperation) pending.getLast()).path;
			pending.add(new PendingOperation(false, path, -1, OperationKind.CHANGE_PROPERTY, null, propertyName, svnPropertyValue));
		}
	}

	private boolean isDeleted(String path) {
		// Linear scan over the recorded deletes that returns true as soon as PathMatcher.isSubPath
		// matches one, so its cost grows with the number of deletes in the edit.
		for (String deletedPath : (Iterable<? extends String>) deletedPaths) {
			if (PathMatcher.isSubPath(path, deletedPath, false)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void closeDir() throws CategorizedException {
		// A non-empty queue means this directory's open or add never reached the delegate, so its
		// entries are discarded instead of closed. An empty queue means its open was flushed, and
		// the delegate needs the matching close.
		if (pending.size() > 0) {
			discardToOpen();
		} else {
			delegate.closeDir();
		}
	}

	@Override
	public void addFile(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
		// A new file is output, so the queued parent opens are flushed first.
		flushPending();
		delegate.addFile(path, copyFromPath, copyFromRevision);
	}

	@Override
	public void openFile(@NotNull String path, long revision) {
		// Queued like openDir; closeFile removes it again unless a property change or text delta
		// flushes it first.
		pending.add(new PendingOperation(true, path, revision, OperationKind.OPEN, null, null, null));
	}

	@Override
	public void changeFileProperty(@NotNull String path, @NotNull String propertyName, SVNPropertyValue svnPropertyValue) {
		flushPending();
		delegate.changeFileProperty(path, propertyName, svnPropertyValue);
	}

	@Override
	public void closeFile(@NotNull String path, @Nullable String textChecksum) throws CategorizedException {
		if (pending.size() > 0) {
			discardToOpen();
		} else {
			delegate.closeFile(path, textChecksum);
		}
	}

	@Override
	public SVNCommitInfo closeEdit() throws CategorizedException {
		// Forwarded without flushing; any entries still queued at this point are not replayed.
		return delegate.closeEdit();
	}

	@Override
	public void abortEdit() {
		flushPending();
		delegate.abortEdit();
	}

	@Override
	public void applyTextDelta(@NotNull String path, String baseChecksum) {
		flushPending();
		delegate.applyTextDelta(path, baseChecksum);
	}

	@Override
	public OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow svnDiffWindow) {
		// Flushes for each chunk, but once applyTextDelta has flushed, the queue is normally empty
		// and these flushes do nothing.
		flushPending();
		return delegate.textDeltaChunk(path, svnDiffWindow);
	}

	@Override
	public void textDeltaEnd(@NotNull String path) {
		flushPending();
		delegate.textDeltaEnd(path);
	}

	@Override
	public void finish() {
		delegate.finish();
	}

	private void flushPending() {
		// Replays each queued call in insertion order, so parent opens come before children and a
		// queued property change comes after its directory's add.
		for (Iterator iterator = pending.iterator(); iterator.hasNext(); ) {
			((PendingOperation) iterator.next()).apply(delegate);
		}
		// Cleared only after the replay, so a close that arrives afterwards finds an empty queue
		// and is forwarded.
		pending.clear();
	}

	// Drops the buffered operations back to and including the last open or add.
	private void discardToOpen() {
		// LinkedList.removeLast throws NoSuchElementException if the queue runs out before an OPEN
		// or ADD turns up; CHANGE_PROPERTY entries removed on the way are dropped with their
		// directory.
		PendingOperation op;
		do {
			op = (PendingOperation) pending.removeLast();
		} while (op.kind != OperationKind.OPEN && op.kind != OperationKind.ADD);
	}

	private boolean isIgnored(String path) {
		// A path counts as ignored only when patterns are set and match returns a non-null result.
		return ignorePatterns != null && ignorePatterns.match(path) != null;
	}

	private boolean isInAddedDir() {
		// Scans back from the tail and skips CHANGE_PROPERTY entries: the nearest OPEN gives
		// false, the nearest ADD gives true, and an empty queue gives false. Example: [OPEN a, ADD
		// a/b, CHANGE_PROPERTY a/b] gives true.
		for (int i = pending.size() - 1; i >= 0; i--) {
			final PendingOperation eachPending = (PendingOperation) pending.get(i);
			if (eachPending.kind == OperationKind.OPEN) {
				return false;
			}
			if (eachPending.kind == OperationKind.ADD) {
				return true;
			}
		}
		return false;
	}

	@NotNull
	private NodeProps copyNodeProps(@NotNull NodeProps props) {
		// Copies the first four values unchanged and sets the fifth constructor argument to false
		// before the copy goes to PropertyUtil.isAccepted.
		return new NodeProps(props.getFirst(), props.getSecond(), props.getThird(), props.getFourth(), false);
	}
}
