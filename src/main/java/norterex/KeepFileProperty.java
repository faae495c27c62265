/*
 * Boolean setting, off by default, that keeps the temporary commit message file instead of
 * deleting it after git runs.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class KeepFileProperty extends @QPropDescB(key = "commit.message.keepFile", def = false, needsRestart = false, desc = "Commit messages will be stored in a temporary file that is specified to the Git command. By default they are deleted after the command. To prevent this, e.g. for investigating the executed commands, set this property to `true`.") BooleanProp {
    KeepFileProperty() {
    }
}
