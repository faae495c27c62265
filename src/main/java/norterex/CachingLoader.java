/*
 * Caches one value per Range node of a tree. getOrLoad first loads the node's parent, or takes the
 * constructor's base for the root, then asks the subclass hook resolve2 to derive the node's value
 * from that parent value. When resolve2 returns null, the node reuses its parent's value, so a
 * cached entry is never null as long as the base is non-null.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class CachingLoader {
	private final Path root;
	private final Object base;
	private final Map cache;
	
	protected abstract @Nullable Object resolve2 (Path path, @NotNull Range key, @NotNull Object base) throws IOException, GitException2;
	
	protected CachingLoader (@NotNull final Path root, @NotNull final Object base) {
		this.cache = new HashMap();
		this.root = root;
		this.base = base;
	}
	
	public Set getCachedKeys () {
		return Collections.unmodifiableSet(this.cache.keySet());
	}

	public final Object getOrLoad (final Range node) throws IOException, GitException2 {
		final Object exists = this.cache.get(node);
		if (exists != null) {
			return exists;
		}
		
		final Object base;
		if (node.isRoot()) {
			base = this.base;
		}
		else {
			// The recursion climbs to the root first, so loading a deep node also caches every
			// ancestor it passes on the way.
			base = getOrLoad(node.getParent());
		}
		
		final Object holder = resolve2(this.root, node, base);
		// A null from resolve2 means this node adds nothing of its own, so it inherits the
		// parent's value. Caching that non-null value also keeps later calls from taking the
		// reload path.
		final Object result = holder != null ? holder : base;
		
		this.cache.put(node, result);
		return result;
	}
}
