package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A popup menu of texts for a message field (templates, recent messages, ...); the chosen text is handed to the
 * field, which inserts it at {@link #getPosition()} (the first line the menu's filter does not accept), or appends it.
 */
public abstract class MenuItemBase {

    @NotNull
    private final MenuParent parent;
    @NotNull
    private final UiContext uiContext;
    @Nullable
    private String filterText;
    private int position = -1;
    @Nullable
    private Consumer<String> handler;
    @NotNull
    private final List<MenuAction> actions = new ArrayList<>();

    protected MenuItemBase(@NotNull MenuParent parent, @NotNull UiContext uiContext) {
        this.parent = parent;
        this.uiContext = uiContext;
    }

    /** Builds the items: menu actions, null for a separator; notes (e.g. why an item is missing) go to {@code filterTexts}. */
    @NotNull
    protected abstract List createMenuItems(@NotNull MenuItemBase parent, @NotNull List filterTexts, @Nullable ViewSettings viewSettings);

    /** The message text changed. */
    public void onTextChanged(@Nullable String text) {
        filterText = text;
        // The old line index refers to the previous text, so it falls back to appending until a
        // subclass calls setPosition again.
        position = -1;
    }

    protected final void setPosition(int line) {
        position = line;
    }

    /** The line of the message the chosen text is inserted at, -1 to append. */
    public final int getPosition() {
        return position;
    }

    @Nullable
    public String getTitle() {
        return null;
    }

    /** The message text the menu is for, null if it offers nothing for it. */
    @Nullable
    public String getFilterText() {
        return filterText;
    }

    protected void populate(@NotNull MenuBuilder builder) {
    }

    protected boolean hasRepository() {
        return false;
    }

    @NotNull
    public final UiContext getUiContext() {
        return uiContext;
    }

    /** Opens the menu at the parent's control; the chosen text goes to the handler. */
    public final void open(@NotNull Consumer<String> handler, @Nullable ViewSettings viewSettings) {
        this.handler = handler;
        Control control = parent.getControl();
        MenuBuilder builder = new MenuBuilder();
        populate(builder);
        Menu2 menu = new Menu2(false, control.getShell());
        // A subclass title wins over the builder's search text; if both are null, the menu has no
        // heading or separator.
        String title = getTitle() != null ? getTitle() : builder.getSearchText();
        if (title != null) {
            menu.add(note(title));
            menu.addSeparator();
        }
        String template = builder.getTemplate();
        if (template != null) {
            // Inserts the builder's template unchanged, with nothing to release on close.
            MenuAction templateItem = new MenuAction("Template", this) {
                @Override
                protected void select(@NotNull Consumer consumer) {
                    consumer.accept(template);
                }

                @Override
                protected void onClose() {
                }
            };
            menu.add(templateItem);
        }
        List notes = new ArrayList();
        // Cleared so that reopening the menu does not keep the actions of the last opening; the
        // copy below keeps this opening's own list.
        actions.clear();
        for (Object item : createMenuItems(this, notes, viewSettings)) {
            if (item == null) {
                menu.addSeparator();
            } else {
                actions.add((MenuAction) item);
                menu.add((MenuAction) item);
            }
        }
        for (Object text : notes) {
            menu.add(note(String.valueOf(text)));
        }
        menu.finish();
        Menu swtMenu = menu.getMenu();
        // closed with its window: a chosen item's pending work (JIRA's issues) goes on after the menu hides
        List<MenuAction> menuActions = new ArrayList<>(actions);
        // onClose runs in a later turn of the event loop, not inside the dispose notification, so
        // a chosen item's work started on selection comes first.
        swtMenu.addListener(SWT.Dispose, event -> event.display.asyncExec(() -> {
            for (MenuAction action : menuActions) {
                action.onClose();
            }
        }));
        // The bottom left corner of the control in display coordinates, so the menu opens just
        // below the field.
        Point location = control.toDisplay(0, control.getSize().y);
        swtMenu.setLocation(location);
        swtMenu.setVisible(true);
    }

    final void insert(@NotNull String text) {
        // Does nothing if the menu was never opened.
        if (handler != null) {
            handler.accept(text);
        }
    }

    @NotNull
    private MenuAction note(@NotNull String text) {
        MenuAction note = new MenuAction(text, this) {
            @Override
            protected void select(@NotNull Consumer consumer) {
            }

            @Override
            protected void onClose() {
            }
        };
        // Disabled so a heading or note shows but cannot be chosen.
        note.setEnabled(false);
        return note;
    }
}
