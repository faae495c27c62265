package norterex;

/**
 * The user's choices for stashing around operations: stash automatically without asking, and include untracked files.
 */
public final class StashSettings {

    private boolean autoStash;
    private boolean includeUntracked;

    public boolean isAutoStash() {
        return autoStash;
    }

    public void setAutoStash(boolean autoStash) {
        this.autoStash = autoStash;
    }

    public boolean isIncludeUntracked() {
        return includeUntracked;
    }

    public void setIncludeUntracked(boolean includeUntracked) {
        this.includeUntracked = includeUntracked;
    }
}
