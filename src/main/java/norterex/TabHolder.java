/*
 * Gathers the action providers of a page under string ids and offers one combined action list and
 * one refresh over them. The LinkedHashMap keeps the providers in first-add order, so getActions
 * returns each provider's actions grouped in that order.
 */
package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

// the action providers of a page, by id
public final class TabHolder {

    private final Map<String, ActionProvider> providers = new LinkedHashMap<>();

    public void add(@NotNull String id, @NotNull ActionProvider provider) {
        // Adding an existing id again replaces its provider but keeps that id's original position.
        providers.put(id, provider);
    }

    @NotNull
    public List<ActionBase> getActions() {
        final List<ActionBase> actions = new ArrayList<>();
        for (ActionProvider provider : providers.values()) {
            actions.addAll(provider.getActions());
        }
        return actions;
    }

    public void refresh() {
        for (ActionProvider provider : providers.values()) {
            provider.refresh();
        }
    }
}
