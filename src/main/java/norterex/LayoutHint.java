package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Groups radio options: selecting one deselects the others of the group.
 */
public final class LayoutHint {
    private final List options = new ArrayList();

    void add(@NotNull OptionSelector option) {
        this.options.add(option);
    }

    void selected(@NotNull OptionSelector selected) {
        for (Object option : this.options) {
            if (option != selected) {
                ((OptionSelector) option).getButton().setSelection(false);
            }
        }
    }
}
