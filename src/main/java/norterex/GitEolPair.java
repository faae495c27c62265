/*
 * Immutable map key pairing a git text attribute with an eol attribute. Equality and hash use both
 * enum fields, so keys built separately by the builder and by EolRuleTable find the same entry.
 */
package norterex;

final class GitEolPair {
    private final TextAttribute textAttribute;
    private final EolStyle eolAttribute;

    public GitEolPair(TextAttribute textAttribute, EolStyle eolAttribute) {
        this.textAttribute = textAttribute;
        this.eolAttribute = eolAttribute;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        GitEolPair other = (GitEolPair) o;

        // Enums compare by identity, and a null field equals only another null.
        if (eolAttribute != other.eolAttribute) {
            return false;
        }
        if (textAttribute != other.textAttribute) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination; a null field counts as 0, consistent with
        // equals.
        int result = (textAttribute != null ? textAttribute.hashCode() : 0);
        result = 31 * result + (eolAttribute != null ? eolAttribute.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "GsGitEolPair{" +
                "textAttributeValue=" + textAttribute +
                ", eolAttributeValue=" + eolAttribute +
                '}';
    }
}
