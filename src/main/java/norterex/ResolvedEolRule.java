/*
 * EolRule whose svn eol style and MIME type are already settled: toRule returns this same object
 * for either fallback flag, and needsEolConversion is always false.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ResolvedEolRule extends EolRule {
    protected ResolvedEolRule(TextAttribute textAttribute, EolStyle eolAttribute,
                              EolStyle2 svnEolStyle, MimeTypeAttribute svnMimeType) {
        super(textAttribute, eolAttribute, svnEolStyle, svnMimeType);
    }

    @Override
    public boolean needsEolConversion() {
        return false;
    }

    @Override
    public ResolvedEolRule toRule(boolean safeFallback) {
        return this;
    }

    /**
     * Reads the inherited field directly; EolRuleTable uses this and getMimeAttribute to rebuild
     * svn keys.
     */
    @NotNull
    public EolStyle2 getEolStyle() {
        EolStyle2 eolStyle = this.svnEolStyle;
        return eolStyle;
    }

    @NotNull
    public MimeTypeAttribute getMimeAttribute() {
        MimeTypeAttribute mimeType = this.svnMimeType;
        return mimeType;
    }
}
