/*
 * Declares the integer setting for the minimum similarity score, -1 to 100, default -1;
 * RenameFinder2 turns -1 into a score of 50.
 */
package norterex;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;

class RenameSimilarityProp extends @QPropDescI(key = "renameDetection.similarityThreshold", min = -1, max = 100, def = -1, needsRestart = false,
        desc = "Specifies the minimum required score for two files being considered as renamed:\n" +
                "# `-1` denotes the internal default\n" +
                "# `0` will match additions\\/removals regardless of their content\n" +
                "# `100` will only detect exact matches") IntProp {
}
