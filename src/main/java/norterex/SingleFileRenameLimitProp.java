/*
 * Declares the integer setting capping how many removed files get content-based rename detection
 * when tracing one file; default Integer.MAX_VALUE, which means no cap in practice.
 */
package norterex;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;

class SingleFileRenameLimitProp extends @QPropDescI(key = "renameDetection.contentDetectionFileLimit.singleFile", def = Integer.MAX_VALUE, needsRestart = false,
        desc = "Specifies the maximum amount of removed files for which the expensive, content-related part of Git's rename detection will be performed when trying to detect the origin of a single file.") IntProp {
}
