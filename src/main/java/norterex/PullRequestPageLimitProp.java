/*
 * Integer setting for how many pages of pull requests to fetch, with minimum 1 and default 3.
 */
package norterex;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;

class PullRequestPageLimitProp extends @QPropDescI(key="github.pullRequestPageLimit", min=1, def=3, needsRestart=false,
		desc="The number of pull requests to fetch from GitHub is limited by /pages/ " +
				"(one page contains a couple of pull requests).") IntProp {
}
