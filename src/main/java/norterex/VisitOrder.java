package norterex;

/** In which order an {@link EntryTree} visits a directory relative to its subdirectories. */
public enum VisitOrder {
    preOrder,
    postOrder
}
