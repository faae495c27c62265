package norterex;

/** The kind of a Log graph node. */
public enum NodeType {
    COMMIT, MERGE, ROOT, STASH, WORKING_TREE
}
