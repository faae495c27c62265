/*
 * Ties dependent check boxes to a master: link registers a listener on the master and also applies
 * its value immediately, so the dependents are enabled exactly while the master is checked, both
 * initially and after each change.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

// check boxes that are enabled only while the check box they depend on is checked
public final class CheckBoxGroup {

    private CheckBoxGroup() {
    }

    @NotNull
    public static Dependent dependent(@NotNull OptionCheckBox checkBox) {
        return new Dependent(checkBox);
    }

    public static void link(@NotNull OptionCheckBox master, @NotNull Dependent... dependents) {
        master.addListener(sender -> update(master, dependents));
        // Applied once right away, so the initial enabled state is correct without waiting for the
        // first change.
        update(master, dependents);
    }

    private static void update(@NotNull OptionCheckBox master, @NotNull Dependent[] dependents) {
        for (Dependent dependent : dependents) {
            dependent.checkBox.setEnabled(master.getValue());
        }
    }

    /**
     * Wrapping the box means link accepts only boxes made through dependent.
     */
    public static final class Dependent {

        private final OptionCheckBox checkBox;

        private Dependent(@NotNull OptionCheckBox checkBox) {
            this.checkBox = checkBox;
        }
    }
}
