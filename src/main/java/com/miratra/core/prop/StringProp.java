/*
 * A string setting described by a QPropDescS annotation, with an optional list of allowed values.
 * A looked-up value outside that list counts as unset. The nullable result comes from getValue and
 * the non-null one from getString.
 */
package com.miratra.core.prop;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.Check;
import norterex.Settings;
import norterex.StringUtils;

public abstract class StringProp extends PropBase {

    private String def;
    /**
     * Stays null unless the annotation has a non-empty "options" string, which is split on ",".
     * Like the other subclass fields, it must keep no initializer.
     */
    private List options;


    protected StringProp() {
        super(QPropDescS.class);
    }

    @Override
    protected void setDefault(Object v) {
        this.def = (String) v;
    }

    @Override
    protected void applyAttribute(String n, Object v) {
        if (n.equals("options") && v instanceof String) {
            String vv = (String) v;
            if (!StringUtils.isEmpty(vv)) {
                this.options = StringUtils.split(vv, ",", false);
            }
        }

    }

    /**
     * Passes the annotation default to resolveValue and hands the result to
     * StringUtils.emptyToNull.
     */
    @Nullable
    public String getValue() {
        return this.normalize(this.def);
    }

    @Nullable
    private String normalize(@Nullable String def) {
        String value = this.resolveValue(def);
        return StringUtils.emptyToNull(value);
    }

    @NotNull
    public String getString() {
        return this.getStringOrDefault(this.def);
    }

    @NotNull
    public String getStringOrDefault(@Nullable String def) {
        String value = this.resolveValue(def);
        return StringUtils.nullToEmpty(value);
    }

    @Nullable
    private String resolveValue(@Nullable String def) {
        String value = null;
        if (this.isLoaded()) {
            value = (String) this.getRawValue();
        } else {
            // Each name's lookup passes the value found so far as the fallback argument of
            // Settings.getProperty.
            for (String name : (List<String>) this.names) {
                value = Settings.getProperty(name, value);
            }

            // Example: with options "a,b" and a stored value "c", the cache holds null and callers
            // get their own default. The check runs only at load time, so a cached value is never
            // re-validated.
            if (value != null && this.options != null && !this.options.contains(value)) {
                Check.isTrue(this.options.size() > 0);
                value = null;
            }

            this.setRawValue((Object) value);
        }

        // The per-call default is applied after caching, so it never enters the cache and
        // different callers may pass different defaults.
        if (value == null) {
            value = def;
        }

        return value;
    }

}
