/*
 * PathTree that accepts a path only when the PathRules filter neither ignores nor excludes it.
 */
package norterex;

import java.nio.file.Path;

class PathFilteredTree extends PathTree {

	final PathRules filter;

	PathFilteredTree( PathMapper pathMapper, boolean includeFiles, PathRules filter ) {
		super( pathMapper, includeFiles );
		this.filter = filter;
	}

	@Override
	protected boolean accept( Path path ) {
		boolean accept = !filter.isIgnored( path ) && !filter.isExcluded( path );
		return accept;
	}

}
