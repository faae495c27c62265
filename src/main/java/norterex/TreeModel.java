package norterex;

import org.jetbrains.annotations.NotNull;

// what a list page of the preferences shows: the section it edits
public final class TreeModel {

    private TreeSection section;

    public void setSection(@NotNull TreeSection section) {
        this.section = section;
    }

    @NotNull
    public TreeSection getSection() {
        return section;
    }
}
