/*
 * Loads tree entries through a CachingLoader keyed by directory. Each directory's TreeCache is
 * made from its parent's cache by createChild, starting from the holder passed in. load, exists
 * and isLockable fetch the cache of the path's parent, or of the path itself when it is the root,
 * and ask that cache about the path.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class RepoTreeLoader extends CachingLoader implements ResultLoader {
	public RepoTreeLoader (@NotNull final Path path, @NotNull final TreeCache holder) {
		super(path, holder);
	}
	
	@Override
	public TreeEntry load (final Range path) throws IOException, GitException2 {
		final TreeCache root = (TreeCache)getOrLoad(toRootKey(path));
		return root.getEntry(path);
	}
	
	protected TreeCache resolveNode (final Path path, @NotNull final Range node, @NotNull final TreeCache holder) throws IOException, GitException2 {
		// The parent's cache is both the receiver and the argument, so each child cache is derived
		// from the level above.
		return holder.createChild(node, holder);
	}

	public boolean exists (final Range path) throws IOException, GitException2 {
		final TreeCache root = (TreeCache)getOrLoad(toRootKey(path));
		return root.contains(path);
	}

	/**
	 * Maps a path to the node whose cache describes it: a child maps to its parent, and the root
	 * maps to itself, so sibling lookups share one cached TreeCache.
	 */
	private static @NotNull Range toRootKey (final Range node) {
		if (!node.isRoot()) {
			final Range base = node.getParent();
			return base;
		}
		return node;
	}
	
	@Override
	protected Object resolve2 (final Path path, @NotNull final Range node, @NotNull final Object base) throws IOException, GitException2 {
		return resolveNode(path, node, (TreeCache)base);
	}

	/** Whether .gitattributes make the file lockable (Git-LFS). */
	public boolean isLockable (final Range path) throws IOException, GitException2 {
		return ((TreeCache)getOrLoad(toRootKey(path))).isLockable(path);
	}
}
