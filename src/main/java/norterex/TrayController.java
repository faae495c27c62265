/*
 * Puts one icon in the system tray and drives it: the image closest to the tray size is picked
 * from each icon set, a click stops any blinking and runs the click action, and a right-click
 * builds a fresh Open/Exit menu. setTooltip both sets the text and starts blinking, so a tooltip
 * change doubles as a notice. The blink image is shown only while blinkOn is true, and updateIcon
 * must be called after blinkOn changes.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the tray icon: picks the icon size closest to the tray's, a click runs the click action, its menu opens a window or exits
final class TrayController implements TrayNotifier {

    /**
     * Target width in pixels; pick chooses the icon whose width is closest to it.
     */
    private static final int TRAY_ICON_SIZE = 24;

    private final TrayItem item;
    private final Image icon;
    @Nullable
    private final Image blinkIcon;
    boolean blinkOn;
    @Nullable
    private Runnable clickAction;
    @Nullable
    private TrayIconToggle blinker;

    private TrayController(@NotNull TrayItem item, @NotNull Image icon, @Nullable Image blinkIcon) {
        this.item = item;
        this.icon = icon;
        this.blinkIcon = blinkIcon;
    }

    @NotNull
    static TrayNotifier create(@NotNull Set icons, @Nullable Set blinkIcons, @NotNull TrayOwner owner, @NotNull Tray tray) {
        TrayItem item = new TrayItem(tray, SWT.NONE);
        // A null or empty blink set leaves blinkIcon null, and then no blinker is made and
        // setTooltip never blinks.
        TrayController controller = new TrayController(item, pick(icons), blinkIcons != null && !blinkIcons.isEmpty() ? pick(blinkIcons) : null);
        controller.updateIcon();
        if (controller.blinkIcon != null) {
            controller.blinker = new TrayIconToggle(controller, 500, true, item, item);
        }
        item.setToolTipText(ProductNames.getProductName());
        item.addListener(SWT.Selection, event -> {
            // Blinking stops before the click action runs, so the icon is back to normal whatever
            // the action does.
            controller.stopBlinking();
            if (controller.clickAction != null) {
                controller.clickAction.run();
            }
        });
        item.addListener(SWT.MenuDetect, event -> showMenu(tray, owner));
        return controller;
    }

    // the menu needs a window: the active one, else any, else a hidden one that goes with the menu
    private static void showMenu(@NotNull Tray tray, @NotNull TrayOwner owner) {
        Display display = tray.getDisplay();
        Shell[] shells = display.getShells();
        Shell parent = display.getActiveShell() != null ? display.getActiveShell() : shells.length > 0 ? shells[0] : null;
        // A hidden shell is made only when the display has no shell at all; it is disposed
        // together with the menu.
        Shell hidden = parent == null ? new Shell(display) : null;
        Menu menu = new Menu(parent != null ? parent : hidden, SWT.POP_UP);
        MenuItem open = new MenuItem(menu, SWT.PUSH);
        open.setText("Open " + ProductNames.getProductName());
        open.addListener(SWT.Selection, event -> owner.openWindow());
        MenuItem exit = new MenuItem(menu, SWT.PUSH);
        exit.setText("Exit");
        exit.addListener(SWT.Selection, event -> owner.exit());
        // Disposal is posted to a later turn of the event loop instead of running inside the
        // menu's own Hide event.
        menu.addListener(SWT.Hide, event -> display.asyncExec(() -> {
            menu.dispose();
            if (hidden != null) {
                hidden.dispose();
            }
        }));
        menu.setVisible(true);
    }

    @Override
    public void setClickAction(@NotNull Runnable runnable) {
        clickAction = runnable;
    }

    @Override
    public void setTooltip(String tooltip) {
        if (!item.isDisposed()) {
            item.setToolTipText(tooltip);
        }
        // a notice: the icon blinks until it is clicked
        if (blinker != null) {
            blinker.start();
        }
    }

    private void stopBlinking() {
        if (blinker != null) {
            blinker.stop();
            // Clearing blinkOn before updateIcon puts the normal icon back even if the toggle
            // stopped while the blink image was showing.
            blinkOn = false;
            updateIcon();
        }
    }

    // shows the blink icon while blinkOn is set (toggled by TrayIconToggle)
    void updateIcon() {
        if (!item.isDisposed()) {
            item.setImage(blinkOn && blinkIcon != null ? blinkIcon : icon);
        }
    }

    @NotNull
    private static Image pick(@NotNull Set icons) {
        Image best = null;
        for (Object each : icons) {
            Image image = (Image)each;
            // Strict less-than keeps the earlier image on ties: from widths 16, 32 and 24 the 24
            // wins with distance 0, while 16 and 32 (both 8 away) leave whichever the set yields
            // first.
            if (best == null || Math.abs(image.getBounds().width - TRAY_ICON_SIZE) < Math.abs(best.getBounds().width - TRAY_ICON_SIZE)) {
                best = image;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("no tray icon");
        }
        return best;
    }
}
