/*
 * Callback that writes extra text into a StringBuilder; EMPTY writes nothing.
 */
package norterex;

public interface DetailsAppender {
    DetailsAppender EMPTY = builder -> {};

    void appendDetails(StringBuilder builder);
}
