/*
 * Table that paints its own rows: for each item it fills a full-width band in that row's colors,
 * then lets the owning dialog draw the content. Detail rendering is turned off.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

class LicenseRowRenderer extends ItemTable {

		final LicenseListDialog owner;

		LicenseRowRenderer(final LicenseListDialog dialog, final Composite parent, final int flags) {
			super(parent, flags);
			this.owner = dialog;
		}

		@Override
		protected boolean showsDetails() {
			return false;
		}

		@Override
		protected void paintDetails(final Object item, final int padding, final DescriptionBuilder details, final BoolFlag small) {

		}

		@Override
		protected void paintRows(final List items, final Set indices, final int clientWidth, final int clientHeight, final int rowHeight, final boolean isTwoDimensional, final Color foreground, final Color background, final Color selectedForeground, final Color rowBackground, final Color alternateBackground, final Color selectedBackground, final org.eclipse.swt.graphics.GC gc, final Event permitResult) {
			final int padding = 3;
			int y = 0;
			for (int i = 0; i < items.size(); ++i) {
				final Object item = items.get(i);
				// Selection is tested by whether the set contains the item itself, not its
				// position.
				final boolean selected = indices.contains(item);

				final Color itemBack;
				final Color itemFore;
				if (selected) {
					itemBack = selectedBackground;
					itemFore = selectedForeground;
				} else {
					// Striping, where the platform uses it, colors odd positions; e.g. the second
					// row (i = 1) gets the alternate background.
					itemBack = Platform.hasStripedRows() && (i % 2 == 1) ? alternateBackground : rowBackground;
					itemFore = foreground;
				}

				gc.setBackground(itemBack);
				gc.setForeground(itemFore);
				gc.fillRectangle(0, y, clientWidth, rowHeight);

				// Content is inset by 3 on each side, so the width passed is clientWidth minus 6.
				owner.paintRow(item, padding, y, clientWidth - 2 * padding, rowHeight, padding, selected, itemFore, itemBack, permitResult);

				// Rows stack from the top at a fixed height, so row n starts at n times rowHeight.
				y += rowHeight;
			}
		}
	}
