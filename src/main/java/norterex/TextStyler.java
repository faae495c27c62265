package norterex;

import java.util.Locale;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// text prepared for the kind of widget that shows it, and the user's choice of UI language
public final class TextStyler {

    public static final String LANGUAGE_KEY = "ui.language";

    private TextStyler() {
    }

    // labels, check boxes and menu items treat '&' as mnemonic marker, so a literal '&' is doubled
    @NotNull
    public static String create(@NotNull String text, @NotNull WidgetStyle style, @Nullable Control control) {
        switch (style) {
            case label:
            case checkbox:
            case menuItem:
                return text.replace("&", "&&");
            default:
                return text;
        }
    }

    @NotNull
    public static String formatLabel(@NotNull String text, @NotNull WidgetStyle style, @Nullable Control control) {
        return create(text, style, control);
    }

    @Nullable
    public static Locale toLocale(@Nullable String language) {
        return language == null || language.isEmpty() ? null : Locale.forLanguageTag(language.replace('_', '-'));
    }

    @Nullable
    public static String toLanguage(@Nullable Locale locale) {
        return locale == null ? null : locale.toLanguageTag();
    }
}
