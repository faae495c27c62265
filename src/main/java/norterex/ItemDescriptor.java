package norterex;

/** What a list item stands for, as its model describes it to the list (for drag and drop and selection). */
public interface ItemDescriptor {
}
