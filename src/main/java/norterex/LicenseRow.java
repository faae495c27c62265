/*
 * Holds a row's name, action and index, writes its text for column 0 or 1, and reports a toggle
 * icon state; styling comes from the dialog's shared column settings.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Row data for a named action.
 */
public class LicenseRow {
	final String name;

	final ActionBase action;

	final int index;

	protected LicenseRow(@NotNull final String name, @NotNull final ActionBase action, final int index) {
		this.name = name;
		this.action = action;
		this.index = index;
	}

	protected void writeDescription(final int column, @NotNull final DescriptionBuilder builder) {
		final ColumnDefs settings = LicenseListDialog.getSettings();
		switch (column) {
		case 0: {
			// Disabled actions are styled from the start of their text.
			if (!action.isEnabled()) {
				builder.setStyle(settings);
			}

			// A name containing " | " shows the part after the last separator, then the part
			// before it in parentheses; e.g. "Tools | Check" becomes "Check (Tools)". A separator
			// at position 0 is not split.
			int cutIndex = name.lastIndexOf(" | ");
			if (cutIndex > 0) {
				builder.append(name.substring(cutIndex + " | ".length()));
				builder.setStyle(settings);
				builder.append(" (");
				builder.append(name.substring(0, cutIndex));
				builder.append(")");
			} else {
				builder.append(name);
			}
			break;
		}
		case 1:
			final ActionInfo repositoryName = action.getInfo();
			if (repositoryName != null) {
				builder.append(repositoryName.getText(), settings);
			}
			break;
		}
	}

	protected IconType getIconType() {
		if (!action.isToggle()) return IconType.NONE;
		return action.isChecked() ? IconType.CHECKED : IconType.UNCHECKED;
	}
}
