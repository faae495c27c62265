/*
 * Declares an integer setting for how many objects each page request asks for, capped at 1000; 0
 * keeps the server's default.
 */
package norterex;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;

class BitbucketPerPageLimitProp extends @QPropDescI(
        key = "stash.perPageLimit",
        max = 1000,
        def = 0,
        needsRestart = false,
        desc = "The number of objects per page retrieved from the server (0 denotes the server's default).")
        IntProp {
}
