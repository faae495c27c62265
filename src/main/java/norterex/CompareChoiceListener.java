package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Opens the compare the user chose for two selected files: the two files with each other, or each with its previous state. */
final class CompareChoiceListener implements DialogCallback {
    private final @NotNull CompareFilesAction owner;
    private final @NotNull RepoKey repoKey;
    private final @NotNull FileChange first;
    private final @NotNull FileChange second;
    private final @NotNull List files;

    CompareChoiceListener(@NotNull CompareFilesAction owner, @NotNull RepoKey repoKey, @NotNull FileChange first, @NotNull FileChange second, @NotNull List files) {
        this.owner = owner;
        this.repoKey = repoKey;
        this.first = first;
        this.second = second;
        this.files = files;
    }

    @Override
    public void onResult(int choice) {
        if (choice == ConfirmDialog2.FIRST) {
            owner.compareTwoFiles(first, second, repoKey, owner.diffOptions);
        }
        else if (choice == ConfirmDialog2.SECOND) {
            owner.compareEachFile(files, repoKey, owner.diffOptions);
        }
    }
}
