/*
 * Immutable set of five flags saying which kinds of SVN property are translated, with per-flag
 * accessors, any/all checks and a text form.
 */
package norterex;

/** Which SVN properties the Git-SVN bridge translates: svn:externals, svn:ignore, svn:eol-style, tags and all others. */
public final class NodeProps {
    private final boolean externals;
    private final boolean ignores;
    private final boolean eols;
    private final boolean tags;
    private final boolean otherProperties;

    public NodeProps(boolean externals, boolean ignores, boolean eols, boolean tags, boolean otherProperties) {
        this.externals = externals;
        this.ignores = ignores;
        this.eols = eols;
        this.tags = tags;
        this.otherProperties = otherProperties;
    }

    /**
     * getFirst through getFourth return the flags in constructor order: externals, ignores, eols,
     * tags. The fifth flag is reached only through isProcessOtherProperties.
     */
    public boolean getFirst() {
        return externals;
    }

    public boolean getSecond() {
        return ignores;
    }

    public boolean getThird() {
        return eols;
    }

    public boolean getFourth() {
        return tags;
    }

    public boolean isProcessExternals() {
        return externals;
    }

    public boolean isProcessOtherProperties() {
        return otherProperties;
    }

    /** Whether any property is translated. */
    public boolean isEnabled() {
        return externals || ignores || eols || tags || otherProperties;
    }

    /** Whether every kind of property is translated. */
    public boolean isFullySupported() {
        // With every flag true except tags, isEnabled is true but this is false.
        return externals && ignores && eols && tags && otherProperties;
    }

    @Override
    public String toString() {
        // Yields, for example, "externals=true;ignores=false;eols=true;tags=false;other=true".
        return "externals=" + externals + ";ignores=" + ignores + ";eols=" + eols + ";tags=" + tags + ";other=" + otherProperties;
    }
}
