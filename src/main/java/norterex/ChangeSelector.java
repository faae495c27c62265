/*
 * Maps a path chosen elsewhere to the change group holding it and asks the diff presenter to show
 * that group, with the matching entry's location marked as a working-tree location.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ChangeSelector implements PathHandler {
    private final DiffPresenter diffPresenter;
    private final ChangeModel model;

    public ChangeSelector(@NotNull final DiffPresenter diffPresenter, @NotNull final ChangeModel model) {
        this.diffPresenter = diffPresenter;
        this.model = model;
    }

    @Override
    public void selectPath(final Path path) {
        // Groups and their entries are scanned in model order, so if a path appears in several
        // groups the first one wins; a path found in none leaves the presenter untouched.
        for (final ChangeGroup change : (List<ChangeGroup>) model.getChanges()) {
            for (final FileEntry entry : (Collection<FileEntry>) change.getEntries()) {
                // Path.equals compares the paths as given without touching the file system, so a
                // relative and an absolute form of one file do not match.
                if (!entry.getPath().equals(path)) {
                    continue;
                }

                diffPresenter.show(change, Collections.singleton(new FileLocation(entry.getLocation(), LocationKind.WORKING_TREE)));
                return;
            }
        }
    }

}
