package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

// what a page shows, to open it again the same way: the repositories selected in it
public final class PageState {

    private final List<Path> selectedPaths;

    public PageState(@NotNull List<Path> selectedPaths) {
        this.selectedPaths = Collections.unmodifiableList(selectedPaths);
    }

    @NotNull
    public List<Path> getSelectedPaths() {
        return selectedPaths;
    }
}
