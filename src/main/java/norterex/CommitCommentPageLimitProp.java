/*
 * Defines an integer setting with a default of 0 that takes effect without a restart; its help
 * text says that 0 turns off fetching commit comments that are not tied to a pull request.
 */
package norterex;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;

class CommitCommentPageLimitProp extends @QPropDescI(key="github.commitCommentPageLimit", def=0, needsRestart=false,
		desc="The number of /pure/ commit comments to fetch from GitHub is limited by /pages/ " +
				"(one page contains a couple of commit comments). /Pure/ commit comments are not " +
				"related to a pull request and thus are usually not interesting. To disable " +
				"fetching pure commit comments entirely, set to `0`.") IntProp {
}
