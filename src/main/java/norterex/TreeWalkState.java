/*
 * Per-directory state for a tree walk. The tree path, loader, node, directory and recursive flag
 * are fixed at construction, while visited starts empty and handled starts false, both for the
 * walker to update.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

final class TreeWalkState {
	final Range treePath;
	final ObjectLoader2 loader;
	final TreeNode node;
	final Path directory;
	final boolean recursive;
	final Set visited = new HashSet();
	boolean handled;

	TreeWalkState (final Range treePath, final ObjectLoader2 loader, final TreeNode node, final Path directory, final boolean recursive) {
		this.treePath = treePath;
		this.loader = loader;
		this.node = node;
		this.directory = directory;
		this.recursive = recursive;
	}
}
