package norterex;

/** Kinds of refs shown in the Log graph, in the order they are listed at a commit. */
public enum RefType {
    head, bookmark, branch, tag_local, tag_global, branch_closed
}
