package org.eclipse.jgit.treewalk;

import org.eclipse.jgit.lib.Config;

// the working-tree options of a repository's config that WorkingTreeOptions2Closure parses
final class WorkingTreeOptions2 {
	final boolean fileMode;

	WorkingTreeOptions2(final Config config)
	{
		fileMode = config.getBoolean("core", "filemode", true);
	}
}
