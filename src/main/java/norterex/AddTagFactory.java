/*
 * Builds the Add Tag action, offered only once the repository has a HEAD commit. ask() collects
 * name, target, message and kind, and tag() wraps them in a Step that calls the repository's tag
 * creator.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Add Tag: an annotated or signed tag with a message, `git tag -F <msgfile> [-s] <name> [<commit>]`. */
public final class AddTagFactory extends RepoJobFactory {
    /**
     * The position of the chosen kind decides signing: index 1 signs, so the order of this list
     * matters.
     */
    static final List<String> KINDS = List.of("Annotated", "Signed (GPG)");

    public AddTagFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Add Tag...");
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull SelectionModel selection) {
        return repo.getHeadCommit() != null;
    }

    @Override
    @Nullable
    protected Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        // HEAD comes first, followed by the branch names, as the choices of the Commit field.
        final List<String> refs = new ArrayList<>(List.of("HEAD"));
        refs.addAll(branchNames(repo));
        final List<String> values = new JobDialog("sgTagAdd", "Add Tag", "Enter the name and the message of the new tag.", "Add Tag", ui)
                .text("Name:", "", List.of()).text("Commit:", "HEAD", refs).text("Message:", "", List.of()).choice("Kind:", KINDS, 0).ask();
        // Choosing HEAD passes null as the commit; any other value is turned into a ref with
        // toRef. The kind is compared by its index in KINDS.
        return values == null ? null : tag(values.get(0), "HEAD".equals(values.get(1)) ? null : toRef(repo, values.get(1)), values.get(2), KINDS.indexOf(values.get(3)) == 1);
    }

    @NotNull
    static Step tag(@NotNull String name, @Nullable Branch commit, @NotNull String message, boolean signed) {
        return (repo, monitor) -> {
            repo.getTagCreator().createTag(name, commit, false, signed, message, monitor);
            return null;
        };
    }
}
