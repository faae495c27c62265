/*
 * Kinds of file change tracked for rename detection.
 */
package norterex;

public enum ChangeType {
    /**
     * Each label matches its constant's name.
     */
    added("added"), untracked("untracked"), removed("removed"), missing("missing");

    private final String label;

    ChangeType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
