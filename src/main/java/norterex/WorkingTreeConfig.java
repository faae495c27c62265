package norterex;

/** How the Log treats special rows (working tree, stashes, pseudo remotes) in its operations. */
public interface WorkingTreeConfig {
    /** Whether ref operations are offered for every row, stashes and pseudo remotes included. */
    boolean isUnrestricted();
}
