/*
 * A CommandSpec whose inherited rules and successMessage fields are set through calls that return
 * this, so they can be chained after the constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ActionLabel extends CommandSpec {

    public ActionLabel(@NotNull String name, @NotNull String... progressPrefixes) {
        super(name, progressPrefixes);
    }

    public void setRules(@Nullable OutputMessageRules rules) {
        this.rules = rules;
    }

    @NotNull
    public ActionLabel add(@Nullable OutputMessageRules rules) {
        setRules(rules);
        return this;
    }

    @NotNull
    public ActionLabel toCommand(@Nullable String successMessage) {
        this.successMessage = successMessage;
        return this;
    }
}
