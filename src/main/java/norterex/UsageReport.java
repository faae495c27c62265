/*
 * Collects string pairs in insertion order, starting with product, version and build, and renders
 * them as a form-encoded body for upload.
 */
package norterex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the values of one usage-statistics upload: product, version and build, then environment, usage and command counts
public final class UsageReport {

    /**
     * Insertion order sets the order of fields in the body. Rewriting a key keeps its first
     * position.
     */
    private final Map<String, String> values = new LinkedHashMap<>();

    public UsageReport(@NotNull EnvironmentInfo product, @Nullable Map<String, String> initialValues) {
        values.put("product", ProductNames.getProductName());
        values.put("version", product.getVersion());
        values.put("build", String.valueOf(product.getBuildNumber()));
        if (initialValues != null) {
            // Initial values go in after the three fixed keys and may overwrite them.
            values.putAll(initialValues);
        }
    }

    public void put(@NotNull String key, @Nullable String value) {
        // Null is stored as an empty string, so toFormBody never has to encode null.
        values.put(key, value != null ? value : "");
    }

    // adds each count under the prefix ("command." + "fetch" = 3)
    public void addCounts(@NotNull String prefix, @NotNull Map<String, Integer> counts) {
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            values.put(prefix + entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    @NotNull
    public Map<String, String> getValues() {
        // A read-only view; later put or addCounts calls show through it.
        return Collections.unmodifiableMap(values);
    }

    // the values as an application/x-www-form-urlencoded body
    @NotNull
    public String toFormBody() {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Keys and values are each encoded, spaces as +. The pairs product X and build 12 give
            // product=X&build=12.
            body.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
        }
        return body.toString();
    }
}
