/*
 * Classifies where pending changes live. Each constant carries a label, which toString returns,
 * and two flags for whether the index and the working tree are affected.
 */
package norterex;

/**
 * Where changes are present: in the index and/or in the working tree.
 */
public enum ChangeArea {

    NONE("none", false, false),
    INDEX("index", true, false),
    WT("wt", false, true),
    MIXED("mixed", true, true),
    /**
     * Has the same flags as MIXED, so only the constant itself or its label sets conflicts apart.
     */
    CONFLICTS("conflicts", true, true);

    private final String label;
    private final boolean inIndex;
    private final boolean inWorkTree;

    ChangeArea(final String label, final boolean inIndex, final boolean inWorkTree) {
        this.label = label;
        this.inIndex = inIndex;
        this.inWorkTree = inWorkTree;
    }

    public boolean isInIndex() {
        return inIndex;
    }

    public boolean isInWorkTree() {
        return inWorkTree;
    }

    @Override
    public String toString() {
        return label;
    }
}
