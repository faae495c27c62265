/*
 * Offers a wrapper that lets threads share a DateFormat. Every format and parse call on the
 * wrapper is delegated to the given format while holding the wrapper's lock, so the calls run one
 * at a time.
 */
package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

public final class DateFormats {
    private DateFormats() {
    }

    /**
     * A date format that may be shared between threads.
     */
    @NotNull
    public static DateFormat wrap(@NotNull DateFormat format) {
        return new DateFormat() {
            @Override
            public synchronized StringBuffer format(java.util.Date date, StringBuffer to, java.text.FieldPosition pos) {
                return format.format(date, to, pos);
            }

            @Override
            public synchronized java.util.Date parse(String source, java.text.ParsePosition pos) {
                return format.parse(source, pos);
            }
        };
    }
}
