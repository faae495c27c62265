/*
 * Boolean property core.merge.shortCommitMessage, default false. MergeCommand reads it once to
 * decide whether to supply a short "Merge branch" message.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class ShortCommitMessageProperty extends @QPropDescB(
        key = "core.merge.shortCommitMessage",
        def = false,
        desc = "When merging, Git's verbose default messages are used. If you prefer shorter, " +
                "easier readable messages (as default until NorteRex 5), set this value to `true`."
) BooleanProp {
}
