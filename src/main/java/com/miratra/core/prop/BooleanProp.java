/*
 * A boolean setting described by a QPropDescB annotation. The first read looks the value up in
 * Settings and caches it until PropBase.resetAll runs, and a missing value falls back to the
 * default.
 */
package com.miratra.core.prop;

import java.util.List;

import norterex.Settings;

public abstract class BooleanProp extends PropBase {

    private boolean def;


    protected BooleanProp() {
        super(QPropDescB.class);
    }

    @Override
    protected void setDefault(Object v) {
        this.def = (Boolean) v;
    }

    public boolean getValue() {
        return this.getValueOrDefault(this.def);
    }

    public boolean getValueOrDefault(boolean def) {
        Boolean v = null;
        if (this.isLoaded()) {
            v = (Boolean) this.getRawValue();
        } else {
            // Names run key first, then the alternates in reverse (see PropBase). Each parse gets
            // the previous result as its fallback argument, and the outcome is cached even when it
            // is null, so later reads skip Settings.
            for (String n : (List<String>) this.names) {
                v = Settings.parseBoolean(Settings.getProperty(n, (String) null), v);
            }

            this.setRawValue(v);
        }
        return v != null ? v.booleanValue() : def;
    }

}
