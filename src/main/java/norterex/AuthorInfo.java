package norterex;

import org.jetbrains.annotations.NotNull;

/** The author of a commit as the commit names it ("Name <email>"). */
public final class AuthorInfo {
    @NotNull
    private final String name;
    @NotNull
    private final String email;

    public AuthorInfo(@NotNull String name, @NotNull String email) {
        this.name = name;
        this.email = email;
    }

    @Override
    public String toString() {
        return email.isEmpty() ? name : name + " <" + email + ">";
    }
}
