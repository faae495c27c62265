package norterex;

import org.eclipse.swt.SWT;

/**
 * The kind of a popup message, which decides its icon.
 */
public enum NotificationStyle {
    INFO(SWT.ICON_INFORMATION),
    WARNING(SWT.ICON_WARNING),
    ERROR(SWT.ICON_ERROR);

    final int icon;

    NotificationStyle(int icon) {
        this.icon = icon;
    }
}
