package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The root a commit message is proposed for: its entries (left and right side of each change) are searched
 * for an issue key and a message.
 */
public interface FileRoot {
    @NotNull
    List getEntries();
}
