/*
 * Config section parser that builds a fresh WorkingTreeOptions2 from a JGit Config on each call.
 */
package org.eclipse.jgit.treewalk;

import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.Config.SectionParser;

class WorkingTreeOptions2Closure implements SectionParser
{
	public WorkingTreeOptions2 parse(final Config config)
	{
		return new WorkingTreeOptions2(config);
	}
}
