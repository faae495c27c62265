package norterex;

import org.jetbrains.annotations.NotNull;

/** Text shown in an info area (e.g. of a commit), written into a description when enabled. */
public interface InfoContent {
    boolean isEnabled();

    void write(@NotNull DescriptionBuilder writer);
}
