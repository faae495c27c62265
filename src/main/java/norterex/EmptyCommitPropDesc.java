/*
 * Boolean property type annotated with the key, false default and description of the empty-commit
 * setting.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class EmptyCommitPropDesc extends @QPropDescB(key="commit.allowToCreateEmpty", def=false, needsRestart=false, desc="If `true`, the user can create empty commits.") BooleanProp {
}
