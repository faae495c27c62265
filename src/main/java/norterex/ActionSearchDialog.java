/*
 * Lists the actions behind menu items as rows and keeps those whose name contains the typed text,
 * ignoring case. A text change stores the lowercased filter and schedules a reload, and
 * reloadItems applies it. isItemAccepted records the row picked and accepts it only if its action
 * is enabled; open then starts that action.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Find Action: the actions of the window's menus as "name (group)", toggles with their check mark, filtered by the
// text typed; Enter or a double-click runs the chosen one
final class ActionSearchDialog extends LicenseListDialog {
    private final List<LicenseRow> rows;
    /**
     * Kept in lower case; the empty string matches every row.
     */
    private String filter = "";
    @Nullable
    private LicenseRow chosen;

    ActionSearchDialog(@NotNull List<LicenseRow> rows, @NotNull UiContext ui) {
        super("Find Action", null, "Action name", new ResultCollector(), ui);
        this.rows = rows;
    }

    // the registry's actions of the menu items (group: their menu), then the one chosen runs
    static void open(@NotNull Map<MenuItem, ActionId> items, @Nullable ViewActionRegistry registry, @NotNull UiContext ui) {
        final List<LicenseRow> rows = new ArrayList<>();
        items.forEach((item, id) -> {
            // Items are left out when the registry is null, lacks the id, or the action has no
            // text.
            final ActionBase action = registry != null ? registry.getAction(id) : null;
            if (action != null && action.getText() != null) {
                // The row name joins the parent menu's label and the action's text with "&" marks
                // removed, so "&File" and "&Open" give "File | Open"; rows.size() numbers the rows
                // in order.
                rows.add(new LicenseRow(item.getParent().getParentItem().getText().replace("&", "") + " | " + action.getText().replace("&", ""), action, rows.size()) {
                });
            }
        });
        final ActionSearchDialog dialog = new ActionSearchDialog(rows, ui);
        // The action starts only after the dialog closes with OK and a row was accepted.
        if (dialog.open() == OK && dialog.chosen != null) {
            dialog.chosen.action.start();
        }
    }

    @Override
    protected void paintRow(Object item, int x, int y, int width, int height, int padding, boolean selected, Color foreground, Color background, Event event) {
        final DescriptionBuilder text = new DescriptionBuilder();
        ((LicenseRow) item).writeDescription(0, text);
        final IconType icon = ((LicenseRow) item).getIconType();
        // Checked rows are prefixed with a check mark; all other rows get three spaces instead.
        event.gc.drawText((icon == IconType.CHECKED ? "\u2713 " : "   ") + text.getSegments().stream().map(s -> s.text).collect(Collectors.joining()), x, y, true);
    }

    @Override
    protected void onDispose() {
    }

    @Override
    protected void onTextChanged(String filter) {
        // A null text is treated as empty and shows every row.
        this.filter = filter != null ? filter.toLowerCase() : "";
        scheduleReload();
    }

    @Override
    protected void reloadItems() {
        setItems(rows.stream().filter(row -> row.name.toLowerCase().contains(filter)).collect(Collectors.toList()), null);
    }

    @Override
    protected boolean isItemAccepted(Object item) {
        // The row is recorded before the check, and a row whose action is disabled is refused.
        chosen = (LicenseRow) item;
        return chosen.action.isEnabled();
    }
}
