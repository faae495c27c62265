package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

// the entries a list page of the preferences edits, one a line
public interface TreeSection {

    @NotNull
    List<String> getLines();

    void setLines(@NotNull List<String> lines);
}
