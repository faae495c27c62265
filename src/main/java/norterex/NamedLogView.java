package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A log view with an id, whose column visibility and author format are kept in the view settings under that id;
 * listeners hear when they change.
 */
public abstract class NamedLogView {
    @NotNull
    private final String id;
    @NotNull
    private final ViewSettings settings;
    private final List<ColumnToggle> columns = new ArrayList<>();
    private final List<Runnable> listeners = new ArrayList<>();

    protected NamedLogView(@NotNull String id, @NotNull ViewSettings settings) {
        this.id = id;
        this.settings = settings;
    }

    @NotNull
    public String getId() {
        return id;
    }

    /** Registers a column the user can show or hide. */
    protected void addColumn(@NotNull String label, @NotNull TableColumn column, @NotNull String key, boolean visibleByDefault) {
        column.setVisible(settings.getBoolean(id + ".column." + key, visibleByDefault));
        columns.add(new ColumnToggle(label, column, key));
    }

    /** Re-applies the stored visibility of the registered columns. */
    public void updateState() {
        for (ColumnToggle toggle : columns) {
            toggle.column.setVisible(settings.getBoolean(id + ".column." + toggle.key, toggle.column.isVisible()));
        }
    }

    /** Adds an item per registered column, to show or hide it. */
    public void buildColumnMenu(@NotNull Menu2 menu) {
        for (ColumnToggle toggle : columns) {
            if (toggle.column.isEnabled()) {
                menu.add(toggle);
            }
        }
    }

    /** Whether the author is left out when it is the same as in the row above. */
    public boolean isRepeatHidden() {
        return settings.getBoolean(id + ".hideRepeatedAuthor", true);
    }

    @NotNull
    public AuthorFormat getAuthorFormat() {
        String value = settings.getString(id + ".authorFormat", null);
        for (AuthorFormat format : AuthorFormat.values()) {
            if (format.name().equals(value)) {
                return format;
            }
        }
        return AuthorFormat.compact;
    }

    public void setAuthorFormat(@NotNull AuthorFormat format) {
        settings.setString(id + ".authorFormat", format.name());
        fireColumnsChanged();
    }

    public void addListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }

    /** Tells the listeners that the columns or their format changed. */
    public void fireColumnsChanged() {
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }

    private final class ColumnToggle extends ActionBase {
        @NotNull
        final TableColumn column;
        @NotNull
        private final String key;

        ColumnToggle(@NotNull String label, @NotNull TableColumn column, @NotNull String key) {
            super(label);
            this.column = column;
            this.key = key;
            setToggle(true);
        }

        @Override
        protected boolean isChecked() {
            return column.isVisible();
        }

        @Override
        protected void perform() {
            column.setVisible(!column.isVisible());
            settings.setBoolean(id + ".column." + key, column.isVisible());
            fireColumnsChanged();
        }
    }
}
