package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** Initialises the folder chosen in the open-repository dialog as Git (first answer) or Mercurial (second answer). */
final class ChooseVcsHandler implements DialogCallback {

    private final OpenRepositoryPage page;
    private final Path dir;

    ChooseVcsHandler(@NotNull OpenRepositoryPage page, @NotNull Path dir) {
        this.page = page;
        this.dir = dir;
    }

    @Override
    public void onResult(int choice) {
        if (choice == ConfirmDialog2.FIRST) {
            new InitGitHandler(page, dir).execute();
        }
        else if (choice == ConfirmDialog2.SECOND) {
            new InitMercurialHandler(page, dir).execute();
        }
    }
}
