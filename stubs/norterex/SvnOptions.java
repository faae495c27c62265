// Stands in for the svngitkit translation options; those git svn has are passed on as its options by the operations.
package norterex;

public final class SvnOptions {
    private boolean strictMode;
    private boolean keepCommitDates;
    private boolean sendCopyFroms = true;
    private boolean glueFeature = true;
    private boolean emptyDirsEnabled;
    private boolean cacheEnabled = true;

    public boolean isStrictMode() {
        return strictMode;
    }

    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }

    public boolean isKeepCommitDates() {
        return keepCommitDates;
    }

    public void setKeepCommitDates(boolean keepCommitDates) {
        this.keepCommitDates = keepCommitDates;
    }

    public boolean isSendCopyFroms() {
        return sendCopyFroms;
    }

    public void setSendCopyFroms(boolean sendCopyFroms) {
        this.sendCopyFroms = sendCopyFroms;
    }

    public boolean isGlueFeature() {
        return glueFeature;
    }

    public void setGlueFeature(boolean glueFeature) {
        this.glueFeature = glueFeature;
    }

    public boolean isEmptyDirsEnabled() {
        return emptyDirsEnabled;
    }

    public void setEmptyDirsEnabled(boolean emptyDirsEnabled) {
        this.emptyDirsEnabled = emptyDirsEnabled;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }
}
