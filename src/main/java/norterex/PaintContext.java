package norterex;

/** What the Log graph's painter hands to a {@link GraphExtension} drawing extra items into a row. */
public interface PaintContext {
}
