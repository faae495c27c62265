package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** Which repositories are fetched in the background: open, marked fetchable, and accessible without password prompts. */
final class BackgroundRefs {
    private BackgroundRefs() {
    }

    @NotNull
    static Set<RepoRef2> collect(@NotNull RepositoryList repositories, @NotNull Settings settings, @NotNull PasswordProvider passwords) {
        Set<RepoRef2> selected = new HashSet<>();
        for (RepoRef2 repository : repositories.getRepositories()) {
            if (repository.isOpen() && repository.isFetchable() && passwords.canAuthenticate(repository)) {
                selected.add(repository);
            }
        }
        return selected;
    }
}
