/*
 * Expands a template in a single left-to-right pass. Characters are copied as they are, "$$"
 * collapses to one '$', and each ${...} placeholder is replaced by its looked-up value. The result
 * comes back as a list with one element.
 */
package norterex;

import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TemplateExpander {

    private TemplateExpander() {
    }

    // replaces each ${name} by resolver(name) (or fallback(name) where the resolver gives null); "$$" is a literal '$'
    @NotNull
    public static List<String> expand(@NotNull String template, @NotNull Function<String, String> resolver,
                                      @Nullable Function<String, String> fallback) throws ParseException {
        StringBuilder result = new StringBuilder();
        int i = 0;
        while (i < template.length()) {
            char c = template.charAt(i);
            // This is checked before "${", so "$${a}" yields the literal "${a}": '$$' becomes '$'
            // at i=2, and "{a}" is then copied character by character.
            if (c == '$' && i + 1 < template.length() && template.charAt(i + 1) == '$') {
                result.append('$');
                i += 2;
            }
            else if (c == '$' && i + 1 < template.length() && template.charAt(i + 1) == '{') {
                // The name ends at the first '}', so a name cannot contain '}'. A '$' followed by
                // any other character, or a trailing '$', is copied unchanged.
                int end = template.indexOf('}', i + 2);
                if (end < 0) {
                    // The error offset is the index of the '$' that opened the placeholder.
                    throw new ParseException("unclosed '${' in " + template, i);
                }
                String name = template.substring(i + 2, end);
                String value = resolver.apply(name);
                if (value == null && fallback != null) {
                    value = fallback.apply(name);
                }
                // A name that neither function resolves expands to nothing: "a${x}b" gives "ab".
                result.append(value != null ? value : "");
                i = end + 1;
            }
            else {
                result.append(c);
                i++;
            }
        }
        return Collections.singletonList(result.toString());
    }
}
