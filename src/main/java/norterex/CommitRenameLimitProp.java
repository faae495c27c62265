/*
 * Declares the integer setting capping how many added or removed files get content-based rename
 * detection per commit; default 200, also read under an alternate key.
 */
package norterex;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;

class CommitRenameLimitProp extends @QPropDescI(key = "renameDetection.contentDetectionFileLimit.commit", def = 200, needsRestart = false,
        desc = "Specifies the maximum amount of added//removed files for which the expensive, content-related part of Git's rename detection will be performed for entire commits.",
        alternates = "renameDetection.contentDetectionFileLimit") IntProp {
}
