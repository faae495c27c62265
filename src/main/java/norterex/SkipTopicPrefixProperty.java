/*
 * Boolean property type declared through its annotation, with key gerrit.pushTo.skipTopicPrefix,
 * default false and no restart needed. GerritPushDialog reads it when building the master target.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class SkipTopicPrefixProperty extends @QPropDescB(key = "gerrit.pushTo.skipTopicPrefix", def = false, desc =
        "Set to 'true' to skip the 'topic='-prefix; this is a workaround to allow adding various Gerrit options, like hashtag, reviewer, ...",
        needsRestart = false) BooleanProp
{
}
