/*
 * Immutable map key pairing an svn eol style with a MIME type category. EolRuleTable also compares
 * round-trip results with it, so equality covers both fields.
 */
package norterex;

final class SvnEolPair {
    private final EolStyle2 svnEolStyle;
    private final MimeTypeAttribute svnMimeType;

    public SvnEolPair(EolStyle2 svnEolStyle, MimeTypeAttribute svnMimeType) {
        this.svnEolStyle = svnEolStyle;
        this.svnMimeType = svnMimeType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SvnEolPair other = (SvnEolPair) o;

        // Combined and plain constants are distinct here, so LF_OR_UNSET never equals LF.
        if (svnEolStyle != other.svnEolStyle) {
            return false;
        }
        if (svnMimeType != other.svnMimeType) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hash built the same way as GitEolPair, counting null as 0, consistent with equals.
        int result = (svnEolStyle != null ? svnEolStyle.hashCode() : 0);
        result = 31 * result + (svnMimeType != null ? svnMimeType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "GsSvnEolPair{" +
                "svnEolStyleValue=" + svnEolStyle +
                ", svnMimeTypeValue=" + svnMimeType +
                '}';
    }
}
