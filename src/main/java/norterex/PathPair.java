/*
 * Holds a path, a base directory and a resolver, all fixed at construction. Its protected
 * constructor on a final class limits creation to this package.
 */
package norterex;

import java.nio.file.Path;

public final class PathPair
{
	public final Path path;
	protected final Path baseDir;
	public final BranchName resolver;

	protected PathPair(final Path path, final Path baseDir, final BranchName resolver)
	{
		this.path = path;
		this.baseDir = baseDir;
		this.resolver = resolver;
	}
}
