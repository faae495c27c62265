/*
 * Builds a push button whose label ends in a down triangle and which, when pressed, opens a menu
 * directly under itself. The menu can be set or replaced at any time, and a missing or disposed
 * menu makes the press do nothing.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A push button that drops down a menu. */
final class MenuButton {
    @NotNull
    private final String text;
    @Nullable
    private Menu menu;

    MenuButton(@NotNull String text) {
        this.text = text;
    }

    void setMenu(@Nullable Menu menu) {
        this.menu = menu;
    }

    @NotNull
    Button create(@NotNull Composite parent) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text + " \u25be");
        button.addListener(SWT.Selection, event -> {
            if (menu == null || menu.isDisposed()) {
                return;
            }
            Rectangle bounds = button.getBounds();
            // The bounds are relative to the parent, so the parent converts the button's
            // bottom-left corner into display coordinates for the menu.
            Point location = button.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
            menu.setLocation(location);
            menu.setVisible(true);
        });
        return button;
    }
}
