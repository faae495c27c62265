/*
 * Collects rules into two hash maps, keyed the way the table looks them up, and passes them to
 * EolRuleTable; a repeated key replaces the earlier rule.
 */
package norterex;

import java.util.HashMap;

class EolRuleTableBuilder {
    final HashMap pairRules = new HashMap();
    final HashMap svnRules = new HashMap();

    public EolRuleTable build() {

        return new EolRuleTable(pairRules, svnRules);
    }

    public EolRuleTableBuilder addPairRule(EolRule rule) {

        pairRules.put(new GitEolPair(rule.getTextAttribute(),
                                            rule.getEolAttribute()), rule);
        return this;
    }

    public EolRuleTableBuilder addSvnRule(EolRule rule) {
        // Keys the entry by the strictly resolved values but stores the unresolved rule.
        ResolvedEolRule resolvedRule = rule.toStrictRule();
        svnRules.put(new SvnEolPair(resolvedRule.getEolStyle(), resolvedRule.getMimeAttribute()), rule);
        return this;
    }
}
