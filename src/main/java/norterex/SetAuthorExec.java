package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A rebase step that gives the commit just picked a new author (keeping its message and author date).
 */
final class SetAuthorExec implements TodoExec {

    @NotNull
    private final String name;
    @NotNull
    private final String email;

    SetAuthorExec(@NotNull String name, @NotNull String email) {
        this.name = name;
        this.email = email;
    }

    @NotNull
    @Override
    public String getCommand() {
        String author = (name + " <" + email + ">").replace("'", "'\\''");
        return "git commit --amend --allow-empty --no-verify --no-edit --author='" + author + "'";
    }
}
