/*
 * Boolean property systemtray.enabled, default false, which TrayFactory reads to decide whether a
 * tray notifier is created.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class SystemTrayProp extends @QPropDescB(key = "systemtray.enabled", def = false, desc = "Set to `true` to show the system tray icon. The system tray might not be available on certain platforms.\n\nOn Linux, the system tray icon might cause problems with Unity desktops.") BooleanProp {
}
