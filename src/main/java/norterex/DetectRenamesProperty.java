/*
 * Defines a boolean setting, on by default, that switches rename detection for the Git Log's Files
 * view.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

/**
 * Also listed under the alternate key log.detectRenames, and marked as not needing a restart.
 */
class DetectRenamesProperty
  extends @QPropDescB(key = "log.files.detectRenames", def = true, needsRestart = false, alternates = "log.detectRenames", desc = "Specifies whether renames will be computer for the Git Log's *Files* view. In rare cases (large commits with many additions and removals and large files), rename detection may slow down the *Files* view significantly.") BooleanProp
{
}
