package norterex;

/** The Index state and the working-tree state of the file in one column. */
final class CombinedStateColumn extends FileColumn {
    CombinedStateColumn() {
        super("State", change -> {
            String index = IndexStateColumn.stateOf(change);
            String workingTree = WorkingTreeStateColumn.stateOf(change);
            return index.isEmpty() ? workingTree : workingTree.isEmpty() ? index : index + ", " + workingTree;
        });
    }
}
