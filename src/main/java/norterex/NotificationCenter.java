/*
 * Shows messages as small always-on-top tool windows near the lower right corner of a parent
 * window, or of the primary monitor when there is no parent, each with a severity icon and a
 * wrapping Link whose clicked href goes to the caller's consumer. The shorter show overload passes
 * the context's shell as parent to the full one, which builds, places and opens the window and
 * records it so later windows stack above it. toLinkText turns a DescriptionBuilder's segments and
 * options into that Link's markup. Suppressed types are kept in a set guarded by the instance
 * lock.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// shows hints and notices as small windows in the lower right corner of the main window; their links call back
public final class NotificationCenter {

    private static final int WIDTH = 420;

    private final UiContext uiContext;
    /**
     * Read and written only through the synchronized isSuppressed and suppress, and it only grows.
     */
    private final Set<String> suppressedTypes = new HashSet<>();
    /**
     * Notice windows opened by show; disposed ones are dropped only at the start of the next show
     * call's stacking step.
     */
    private final List<Shell> windows = new ArrayList<>();
    @Nullable
    private TrayNotifier tray;

    public NotificationCenter(@NotNull UiContext uiContext) {
        this.uiContext = uiContext;
    }

    @NotNull
    public UiContext getUiContext() {
        return uiContext;
    }

    // the tray icon that tells of each notice
    public void setTray(@NotNull TrayNotifier tray) {
        this.tray = tray;
    }

    // notices of a suppressed type are not shown again in this run
    public synchronized boolean isSuppressed(@NotNull String type) {
        return suppressedTypes.contains(type);
    }

    public synchronized void suppress(@NotNull String type) {
        suppressedTypes.add(type);
    }

    // returns the window; closing it runs onClose
    @NotNull
    public Shell show(@NotNull String title, @NotNull Severity severity, @NotNull DescriptionBuilder text,
                      @NotNull Consumer<String> onLink, @Nullable Runnable onClose) {
        return show(uiContext.getShell(), title, severity, text, onLink, onClose);
    }

    // the same at the lower right corner of that window (a repository window's own notice), closed with it
    @NotNull
    public Shell show(@Nullable Shell parent, @NotNull String title, @NotNull Severity severity, @NotNull DescriptionBuilder text,
                      @NotNull Consumer<String> onLink, @Nullable Runnable onClose) {
        Display display = Display.getDefault();
        if (parent == null || parent.isDisposed()) { // its window is gone: another window's, so that no notice keeps the program running
            // Picks the first top-level shell that is not itself a notice window; when none exists
            // the notice gets a display-level shell.
            parent = Arrays.stream(display.getShells()).filter(s -> s.getParent() == null && !windows.contains(s)).findFirst().orElse(null);
        }
        Shell shell = parent != null && !parent.isDisposed() ? new Shell(parent, SWT.TITLE | SWT.CLOSE | SWT.TOOL | SWT.ON_TOP)
                : new Shell(display, SWT.TITLE | SWT.CLOSE | SWT.TOOL | SWT.ON_TOP);
        shell.setText(title);
        if (tray != null) {
            tray.setTooltip(title);
        }
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        layout.horizontalSpacing = 10;
        shell.setLayout(layout);
        Label icon = new Label(shell, SWT.NONE);
        // Any severity other than ERROR or WARNING gets the information icon.
        icon.setImage(display.getSystemImage(severity == Severity.ERROR ? SWT.ICON_ERROR : severity == Severity.WARNING ? SWT.ICON_WARNING : SWT.ICON_INFORMATION));
        icon.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        Link link = new Link(shell, SWT.WRAP);
        link.setText(toLinkText(text));
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // A fixed width hint makes the Link wrap at WIDTH pixels, so pack computes the height from
        // the wrapped text.
        data.widthHint = WIDTH;
        link.setLayoutData(data);
        // event.text is the href of the clicked anchor: a segment's link or an option's second
        // element.
        link.addListener(SWT.Selection, event -> onLink.accept(event.text));
        if (onClose != null) {
            // Dispose also fires when the parent shell is disposed, so onClose runs then too.
            shell.addListener(SWT.Dispose, event -> onClose.run());
        }
        shell.pack();
        Rectangle screen = (parent != null && !parent.isDisposed() ? parent.getMonitor() : display.getPrimaryMonitor()).getClientArea();
        Rectangle area = parent != null && !parent.isDisposed() ? parent.getBounds() : screen;
        Rectangle size = shell.getBounds();
        // E.g. area x=100, width=1200, notice width 440: 100+1200-440-16=844; a screen from 0 to
        // 1920 allows up to 1480, so x=844, and max keeps it from starting left of the screen.
        int x = Math.max(screen.x, Math.min(area.x + area.width - size.width - 16, screen.x + screen.width - size.width));
        // The upper bound is applied only after stacking, at the clamp below.
        int y = Math.min(area.y + area.height - size.height - 16, screen.y + screen.height - size.height);
        // above the notices still open
        windows.removeIf(Shell::isDisposed);
        for (Shell other : windows) {
            if (other.getParent() == shell.getParent()) {
                // Only notices with the same parent stack; e.g. one at y=700 with a new height of
                // 120 limits y to 700-120-8=572.
                y = Math.min(y, other.getBounds().y - size.height - 8);
            }
        }
        // Clamped to the monitor's top, so once the column is full new notices overlap there.
        y = Math.max(screen.y, y);
        windows.add(shell);
        shell.setLocation(x, y);
        shell.open();
        return shell;
    }

    // the text as SWT Link markup: links become <a>, other text is escaped
    @NotNull
    static String toLinkText(@NotNull DescriptionBuilder text) {
        StringBuilder markup = new StringBuilder();
        for (DescriptionBuilder.Segment segment : text.getSegments()) {
            // A single & in Link text marks a mnemonic, so it is doubled to show literally.
            String escaped = segment.text.replace("&", "&&").replace("<", "\\<");
            if (segment.link != null) {
                // Quotes are removed so the link cannot end the href attribute early.
                markup.append("<a href=\"").append(segment.link.replace("\"", "")).append("\">").append(escaped).append("</a>");
            }
            else {
                markup.append(escaped);
            }
        }
        for (String[] option : text.getOptions()) {
            // Each option is a pair of shown text and href, appended on its own line after all
            // segments.
            markup.append("\n<a href=\"").append(option[1]).append("\">").append(option[0]).append("</a>");
        }
        return markup.toString();
    }
}
