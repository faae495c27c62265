package norterex;

/** Something that happened to a list item, passed on to its list. */
public interface ItemEvent {
}
