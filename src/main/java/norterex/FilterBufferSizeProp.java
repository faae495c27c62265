/*
 * Declares the filter content buffer size setting, which can change without a restart; its default
 * and minimum are both 1024 * 1000 = 1,024,000.
 */
package norterex;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;

@QPropDescI(key="core.cat.filterContentBufferSize", min = 1024 * 1000, def = 1024 * 1000, needsRestart = false, desc = "The maximum file content size which will be buffered in memory to avoid possibly expensive git filter rereads.")
class FilterBufferSizeProp extends IntProp
{
}
