/*
 * Defines a boolean setting, on by default, that decides whether unchanged files are loaded for
 * the Git Log's Files view.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

/**
 * Marked as not needing a restart.
 */
class IncludeUnchangedProperty
  extends @QPropDescB(key = "log.files.includeUnchanged", def = true, needsRestart = false, desc = "Specifies whether unchanged files will be loaded for the Git Log's *Files* view. For huge repositories with many files, loading unchanged files into memory may slow down the *Files* view.") BooleanProp
{
}
