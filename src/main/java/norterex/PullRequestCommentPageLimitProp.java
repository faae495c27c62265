/*
 * Integer setting for how many pages of pull request comments to fetch. The default is 100, and
 * changing it needs no restart.
 */
package norterex;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;

class PullRequestCommentPageLimitProp extends @QPropDescI(key="github.pullRequestCommentPageLimit", def=100, needsRestart=false,
		desc="The number of GitHub pull request comment /pages/ to retrieve from the server. Set to `0` " +
				"to disable comments retrieval entirely.") IntProp {
}
