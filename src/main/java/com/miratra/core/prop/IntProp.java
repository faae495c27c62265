/*
 * An int setting described by a QPropDescI annotation, with optional min and max bounds from its
 * attributes. Lookup, caching and default handling follow BooleanProp, but the bounds are passed
 * to every parse.
 */
package com.miratra.core.prop;

import java.util.List;

import norterex.Settings;

public abstract class IntProp extends PropBase {


    /**
     * These fields keep no initializers on purpose: the PropBase constructor fills them before
     * this class's field initializers would run, so adding "= 0" would wipe the annotation values.
     * min and max stay 0 when the attributes are absent.
     */
    private int min;
    private int max;
    private int def;


    protected IntProp() {
        super(QPropDescI.class);
    }

    @Override
    protected void setDefault(Object v) {
        this.def = (Integer) v;
    }

    /**
     * Receives every annotation attribute except key, desc, def and alternates. Names other than
     * min and max are ignored.
     */
    @Override
    protected void applyAttribute(String n, Object v) {
        if (n.equals("min")) {
            this.min = (Integer) v;
        } else if (n.equals("max")) {
            this.max = (Integer) v;
        }

    }

    public int getValue() {
        return this.getValueOrDefault(this.def);
    }

    public int getValueOrDefault(int def) {
        Integer v = null;
        if (this.isLoaded()) {
            v = (Integer) this.getRawValue();
        } else {
            for (String n : (List<String>) this.names) {
                v = Settings.parseInt(Settings.getProperty(n, (String) null), this.min, this.max, v);
            }

            this.setRawValue(v);
        }

        return v != null ? v.intValue() : def;
    }

}
