/*
 * Supplies a commit view's diff source, view settings, notifier and a date formatter that in turn
 * yields the DateFormat to use.
 */
package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

public interface CommitSource {
    @NotNull
    DiffSource getDiffSource();

    @NotNull
    ViewSettings getSettings();

    @NotNull
    DateFormatter getDateFormatter();

    @NotNull
    Notifier getNotifier();

    interface DateFormatter {
        @NotNull
        DateFormat getDateFormat();
    }
}
