/*
 * Maps end-of-line settings both ways between an svn pair (eol style plus MIME type) and a git
 * pair (text plus eol attribute), using two read-only maps filled by EolRuleTableBuilder. Each
 * lookup builds a GitEolPair or SvnEolPair key and fetches the EolRule stored under it. The
 * round-trip checks chain these lookups: svn to git and back, then compare the final svn pair with
 * the starting one. The constructor passes lookups for every enum combination to Check.check, so
 * all rules must be added before build is called. One shared default table is built once in a
 * static field.
 */
package norterex;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class EolRuleTable {
    // svn rules are keyed by eol-style/mime-type, pair rules by the git text/eol attributes
    private static final EolRuleTable DEFAULT = new EolRuleTableBuilder()
            .addSvnRule(EolRule.createRule(EolStyle2.UNSET, MimeTypeAttribute.TEXT, TextAttribute.UNSET, EolStyle.UNDEF))
            .addSvnRule(EolRule.createRule(EolStyle2.UNSET, MimeTypeAttribute.UNSET, TextAttribute.UNSET, EolStyle.UNDEF))
            .addSvnRule(EolRule.createRule(EolStyle2.UNSET, MimeTypeAttribute.BINARY, TextAttribute.UNSET, EolStyle.UNDEF))
            .addSvnRule(EolRule.createRule(EolStyle2.LF, MimeTypeAttribute.TEXT, TextAttribute.SET, EolStyle.LF))
            .addSvnRule(EolRule.createRule(EolStyle2.LF, MimeTypeAttribute.UNSET, TextAttribute.SET, EolStyle.LF))
            .addSvnRule(EolRule.createRule(EolStyle2.LF, MimeTypeAttribute.BINARY, TextAttribute.UNSET, EolStyle.UNDEF))
            .addSvnRule(EolRule.createRule(EolStyle2.CR, MimeTypeAttribute.TEXT, TextAttribute.UNSET, EolStyle.UNDEF))
            .addSvnRule(EolRule.createRule(EolStyle2.CR, MimeTypeAttribute.UNSET, TextAttribute.UNSET, EolStyle.UNDEF))
            .addSvnRule(EolRule.createRule(EolStyle2.CR, MimeTypeAttribute.BINARY, TextAttribute.UNSET, EolStyle.UNDEF))
            .addSvnRule(EolRule.createRule(EolStyle2.CRLF, MimeTypeAttribute.TEXT, TextAttribute.SET, EolStyle.CRLF))
            .addSvnRule(EolRule.createRule(EolStyle2.CRLF, MimeTypeAttribute.UNSET, TextAttribute.SET, EolStyle.CRLF))
            .addSvnRule(EolRule.createRule(EolStyle2.CRLF, MimeTypeAttribute.BINARY, TextAttribute.UNSET, EolStyle.UNDEF))
            .addSvnRule(EolRule.createRule(EolStyle2.NATIVE, MimeTypeAttribute.TEXT, TextAttribute.AUTO, EolStyle.UNDEF))
            .addSvnRule(EolRule.createRule(EolStyle2.NATIVE, MimeTypeAttribute.UNSET, TextAttribute.AUTO, EolStyle.UNDEF))
            .addSvnRule(EolRule.createRule(EolStyle2.NATIVE, MimeTypeAttribute.BINARY, TextAttribute.UNSET, EolStyle.UNDEF))
            .addPairRule(EolRule.createRuleFromAttributes(TextAttribute.UNSET, EolStyle.UNDEF, EolStyle2.UNSET, MimeTypeAttribute.UNSET_OR_BINARY))
            .addPairRule(EolRule.createRuleFromAttributes(TextAttribute.UNSET, EolStyle.UNSET, EolStyle2.UNSET, MimeTypeAttribute.UNSET_OR_BINARY))
            .addPairRule(EolRule.createRuleFromAttributes(TextAttribute.UNSET, EolStyle.SET, EolStyle2.NATIVE, MimeTypeAttribute.UNSET))
            .addPairRule(EolRule.createRuleFromAttributes(TextAttribute.UNSET, EolStyle.LF, EolStyle2.LF, MimeTypeAttribute.UNSET))
            .addPairRule(EolRule.createRuleFromAttributes(TextAttribute.UNSET, EolStyle.CRLF, EolStyle2.CRLF, MimeTypeAttribute.UNSET))
            .addPairRule(EolRule.createRuleFromAttributes(TextAttribute.UNDEF, EolStyle.UNDEF, EolStyle2.UNSET, MimeTypeAttribute.UNSET_OR_BINARY))
            .addPairRule(EolRule.createRuleFromAttributes(TextAttribute.UNDEF, EolStyle.UNSET, EolStyle2.UNSET, MimeTypeAttribute.UNSET_OR_BINARY))
            .addPairRule(EolRule.createRuleFromAttributes(TextAttribute.UNDEF, EolStyle.SET, EolStyle2.NATIVE, MimeTypeAttribute.UNSET))
            .addPairRule(EolRule.createRuleFromAttributes(TextAttribute.UNDEF, EolStyle.LF, EolStyle2.LF, MimeTypeAttribute.UNSET))
            .addPairRule(EolRule.createRuleFromAttributes(TextAttribute.UNDEF, EolStyle.CRLF, EolStyle2.CRLF, MimeTypeAttribute.UNSET))
            .addPairRule(EolRule.createRuleFromAttributes(TextAttribute.SET, EolStyle.UNDEF, EolStyle2.NATIVE, MimeTypeAttribute.UNSET))
            .addPairRule(EolRule.createRuleFromAttributes(TextAttribute.SET, EolStyle.UNSET, EolStyle2.NATIVE, MimeTypeAttribute.UNSET))
            .addPairRule(EolRule.createRuleFromAttributes(TextAttribute.SET, EolStyle.SET, EolStyle2.NATIVE, MimeTypeAttribute.UNSET))
            .addPairRule(EolRule.createRuleFromAttributes(TextAttribute.SET, EolStyle.LF, EolStyle2.LF, MimeTypeAttribute.UNSET))
            .addPairRule(EolRule.createRuleFromAttributes(TextAttribute.SET, EolStyle.CRLF, EolStyle2.CRLF, MimeTypeAttribute.UNSET))
            .addPairRule(EolRule.createRuleFromAttributes(TextAttribute.AUTO, EolStyle.UNDEF, EolStyle2.NATIVE_OR_UNSET, MimeTypeAttribute.UNSET_OR_BINARY))
            .addPairRule(EolRule.createRuleFromAttributes(TextAttribute.AUTO, EolStyle.UNSET, EolStyle2.NATIVE_OR_UNSET, MimeTypeAttribute.UNSET_OR_BINARY))
            .addPairRule(EolRule.createRuleFromAttributes(TextAttribute.AUTO, EolStyle.SET, EolStyle2.NATIVE_OR_UNSET, MimeTypeAttribute.UNSET_OR_BINARY))
            .addPairRule(EolRule.createRuleFromAttributes(TextAttribute.AUTO, EolStyle.LF, EolStyle2.LF_OR_UNSET, MimeTypeAttribute.UNSET_OR_BINARY))
            .addPairRule(EolRule.createRuleFromAttributes(TextAttribute.AUTO, EolStyle.CRLF, EolStyle2.CRLF_OR_UNSET, MimeTypeAttribute.UNSET_OR_BINARY))
            .build();

    /**
     * Returns the single instance built when the class is initialised, so all callers share it,
     * and its maps can't be changed through it.
     */
    public static EolRuleTable getDefault() {
        return DEFAULT;
    }

    /**
     * Raw map from GitEolPair to EolRule; lookups cast values back to EolRule.
     */
    private final Map pairRules;
    /**
     * Raw map from SvnEolPair to EolRule. Its keys come from the strictly resolved rule, not from
     * the arguments that were passed to createRule.
     */
    private final Map svnRules;

    /**
     * Wraps both maps in read-only views rather than copying them, then runs init. The constructor
     * is package-private, so code outside the package gets a table through the builder or
     * getDefault.
     */
    EolRuleTable(Map pairRules, Map svnRules) {
        this.pairRules = Collections.unmodifiableMap(pairRules);
        this.svnRules = Collections.unmodifiableMap(svnRules);
        init();
    }

    /**
     * Key equality compares both enums by identity, so the same two values always reach the same
     * entry.
     */
    @NotNull
    public EolRule findRuleByAttributes(TextAttribute textAttribute, EolStyle eolAttribute) {
        return getRuleByPair(pairKey(textAttribute, eolAttribute));
    }

    /**
     * Does no resolving of its own, which is why verifySvnRule calls resolve on combined values
     * before calling this.
     */
    @NotNull
    public EolRule findRuleByValues(@NotNull EolStyle2 svnEolStyle, @NotNull MimeTypeAttribute svnMimeType) {
        return getRuleBySvn(svnKey(svnEolStyle, svnMimeType));
    }

    /**
     * Follows the svn pair's rule to its git attributes and back, and reports whether the same svn
     * pair comes out. safeFallback is used only in the final toRule step.
     */
    public boolean isStableRoundTrip(EolStyle2 svnEolStyle, MimeTypeAttribute svnMimeType,
                                     boolean safeFallback) {
        return checkSvnRoundTrip(svnKey(svnEolStyle, svnMimeType), safeFallback);
    }

    /**
     * Same comparison, but it starts from a git pair given by the caller instead of the one the
     * svn rule names. It tests whether that git pair maps back to the given svn pair.
     */
    public boolean isStableRoundTripFor(EolStyle2 svnEolStyle, MimeTypeAttribute svnMimeType,
                                        TextAttribute textAttribute, EolStyle attribute,
                                        boolean safeFallback) {
        return matchesRoundTrip(svnKey(svnEolStyle, svnMimeType), pairKey(textAttribute, attribute),
                safeFallback);
    }

    /**
     * First leg: the svn rule's own text and eol attributes become the git key for the return
     * trip.
     */
    private boolean checkSvnRoundTrip(SvnEolPair svnPair, boolean safeFallback) {
        return matchesRoundTrip(svnPair, pairOf(getRuleBySvn(svnPair)), safeFallback);
    }

    /**
     * Return leg: the pair rule is resolved with toRule, and its eol style and MIME type form a
     * new SvnEolPair that must equal the starting one field by field.
     */
    private boolean matchesRoundTrip(SvnEolPair svnPair, GitEolPair gitPair, boolean safeFallback) {
        return svnKeyOf(getRuleByPair(gitPair).toRule(safeFallback)).equals(svnPair);
    }

    /**
     * Plain map read with an unchecked cast from the raw map.
     */
    @NotNull
    private EolRule getRuleByPair(@NotNull GitEolPair gitPair) {
        EolRule rule = (EolRule) pairRules.get(gitPair);
        return rule;
    }

    /**
     * Svn-side counterpart of getRuleByPair, reading svnRules the same way.
     */
    @NotNull
    private EolRule getRuleBySvn(@NotNull SvnEolPair svnPair) {
        EolRule rule = (EolRule) svnRules.get(svnPair);
        return rule;
    }

    /**
     * Builds a fresh key on each call; equals and hashCode, not identity, make it match the
     * builder's keys.
     */
    private GitEolPair pairKey(TextAttribute textAttribute, EolStyle eolAttribute) {
        return new GitEolPair(textAttribute, eolAttribute);
    }

    private SvnEolPair svnKey(EolStyle2 svnEolStyle, MimeTypeAttribute svnMimeType) {
        return new SvnEolPair(svnEolStyle, svnMimeType);
    }

    /**
     * Rebuilds the git key from an existing rule in the same way addPairRule keys its entries.
     */
    private GitEolPair pairOf(EolRule rule) {
        return new GitEolPair(rule.getTextAttribute(), rule.getEolAttribute());
    }

    /**
     * Reads the settled eol style and MIME type, matching how addSvnRule keys entries after
     * toStrictRule.
     */
    private SvnEolPair svnKeyOf(ResolvedEolRule rule) {
        return svnKey(rule.getEolStyle(), rule.getMimeAttribute());
    }

    /**
     * Runs last in the constructor, after both fields are assigned, because the checks read the
     * maps through the public finders.
     */
    private void init() {
        verifyRules();
        verifyUnsetRules();
    }

    private void verifyRules() {
        verifyPairRules();
        verifySvnRules();
    }

    /**
     * Visits every TextAttribute and EolStyle combination with both fallback flags, handing each
     * lookup result to Check.check.
     */
    private void verifyPairRules() {
        TextAttribute[] textAttributes = TextAttribute.values();
        EolStyle[] eolAttributes = EolStyle.values();
        boolean[] safeValues = { true, false };
        for (TextAttribute textAttribute : textAttributes) {
            for (EolStyle eolAttribute : eolAttributes) {
                for (boolean safe : safeValues) {
                    verifyPairRule(textAttribute, eolAttribute, safe);
                }
            }
        }
    }

    /**
     * Same sweep over svn values, but each value is resolved first. With safe set, combined eol
     * styles become UNSET and combined MIME types become whatever fromString gives for the binary
     * MIME string. Without it, LF_OR_UNSET becomes LF and UNSET_OR_BINARY becomes UNSET.
     */
    private void verifySvnRules() {
        EolStyle2[] svnEolStyles = EolStyle2.values();
        MimeTypeAttribute[] svnMimeTypes = MimeTypeAttribute.values();
        boolean[] safeValues = { true, false };
        for (EolStyle2 svnEolStyle : svnEolStyles) {
            for (MimeTypeAttribute svnMimeType : svnMimeTypes) {
                for (boolean safe : safeValues) {
                    verifySvnRule(svnEolStyle, svnMimeType, safe);
                }
            }
        }
    }

    private void verifyPairRule(TextAttribute textAttribute, EolStyle eolAttribute, boolean safeFallback) {
        Check.check(findRuleByAttributes(textAttribute, eolAttribute));
    }

    private void verifySvnRule(EolStyle2 svnEolStyle, MimeTypeAttribute svnMimeType, boolean safeFallback) {
        Check.check(findRuleByValues(svnEolStyle.resolve(safeFallback), svnMimeType.resolve(safeFallback)));
    }

    private void verifyUnsetRules() {
        verifyCrUnset();
        verifyUnsetUnset();
    }

    /**
     * Requires the CR rule for each strictly resolved MIME type to have text attribute UNSET. In
     * the default table, all three CR rules are built with TextAttribute.UNSET.
     */
    private void verifyCrUnset() {
        for (MimeTypeAttribute mimeType : MimeTypeAttribute.values()) {
            EolRule rule = findRuleByValues(EolStyle2.CR, mimeType.resolve(false));
            Check.check(TextAttribute.UNSET.equals(rule.getTextAttribute()));
        }
    }

    /**
     * Same requirement for the UNSET eol style; the default UNSET rows are likewise built with
     * TextAttribute.UNSET.
     */
    private void verifyUnsetUnset() {
        for (MimeTypeAttribute mimeType : MimeTypeAttribute.values()) {
            EolRule rule = findRuleByValues(EolStyle2.UNSET, mimeType.resolve(false));
            Check.check(TextAttribute.UNSET.equals(rule.getTextAttribute()));
        }
    }
}
