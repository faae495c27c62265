/*
 * Declares a boolean preference, false by default and applied without a restart, that turns on
 * image buffering for table-like components.
 */
package norterex;

import com.miratra.core.prop.ImageBufferProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(
		key = "ui.tablelike.useImageBuffer",
		def = false,
		needsRestart = false,
		desc = "Specifies whether Table-like components will use image buffers to reduce possibly expensive repaints."
)
class TableImageBufferOption extends ImageBufferProperty {

}
