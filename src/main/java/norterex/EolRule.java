/*
 * Holds a text attribute, an eol attribute and two svn-side values as one line-ending rule, and
 * resolves it into a ResolvedEolRule. The two factories differ only in argument order.
 * needsEolConversion checks whether either svn-side value is combined, and toStrictRule requires
 * that neither is.
 */
package norterex;

public class EolRule {

    private final TextAttribute textAttribute;
    private final EolStyle eolAttribute;
    protected final EolStyle2 svnEolStyle;
    protected final MimeTypeAttribute svnMimeType;

    /**
     * Argument order differs from the constructor: the two attribute values come last here.
     */
    public static EolRule createRule(EolStyle2 svnEolStyle, MimeTypeAttribute svnMimeType, TextAttribute textAttribute, EolStyle eolAttribute) {
      return new EolRule(textAttribute, eolAttribute, svnEolStyle, svnMimeType);
    }

    public static EolRule createRuleFromAttributes(TextAttribute textAttribute, EolStyle eolAttribute, EolStyle2 svnEolStyle, MimeTypeAttribute svnMimeType) {
        return new EolRule(textAttribute, eolAttribute, svnEolStyle, svnMimeType);
    }
  
    protected EolRule(TextAttribute textAttribute, EolStyle eolAttribute, EolStyle2 svnEolStyle, MimeTypeAttribute svnMimeType) {
        this.textAttribute = textAttribute;
        this.eolAttribute = eolAttribute;
        this.svnEolStyle = svnEolStyle;
        this.svnMimeType = svnMimeType;
    }

    @Override
    public String toString() {
        return "GsEolRule{" +
                "textAttributeValue=" + textAttribute +
                ", eolAttributeValue=" + eolAttribute +
                ", svnEolStyleValue=" + svnEolStyle +
                ", svnMimeTypeValue=" + svnMimeType +
                '}';
    }

    public TextAttribute getTextAttribute() {
        return textAttribute;
    }

    public EolStyle getEolAttribute() {
        return eolAttribute;
    }

    /**
     * True if either svn-side value reports being combined; the attribute fields are not
     * consulted.
     */
    public boolean needsEolConversion() {
        return svnEolStyle.isCombined() || svnMimeType.isCombined();
    } 

    /**
     * Only the svn-side values are resolved, with the given flag; the attribute values pass
     * through as stored.
     */
    public ResolvedEolRule toRule(boolean strict) {
        return new ResolvedEolRule(textAttribute, eolAttribute, svnEolStyle.resolve(strict), svnMimeType.resolve(strict));
    }

    /**
     * Fails the Check when conversion is needed, so callers test needsEolConversion first.
     */
    public ResolvedEolRule toStrictRule() {
        Check.isTrue(!needsEolConversion());
        return toRule(false);
    }

}
