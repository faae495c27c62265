package norterex;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/** Texts in the user's language: English, or Chinese where a translation is given and the locale is Chinese. */
public final class Localizer {
    private Localizer() {
    }

    public static boolean isLocalized() {
        return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
    }

    @NotNull
    public static String localize(@NotNull String text) {
        return text;
    }

    @NotNull
    public static String localize(@NotNull String text, @NotNull String chinese) {
        return isLocalized() ? chinese : text;
    }
}
