package norterex;

import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Merge: merges a branch or commit into the current branch (`git merge`); conflicts are left in the working tree to resolve. */
public final class MergeFactory extends RepoJobFactory {
    static final List<String> MODES = List.of("Fast-forward if possible", "Always create a merge commit", "Fast-forward only", "Squash (no commit)", "Subtree merge");

    public MergeFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Merge...");
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull SelectionModel selection) {
        return repo.getHeadCommit() != null;
    }

    @Override
    @Nullable
    protected Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        final BranchName head = repo.getHeadBranch();
        final List<String> others = branchNames(repo).stream().filter(name -> head == null || !name.equals(head.getName())).collect(Collectors.toList());
        final List<String> values = new JobDialog("sgMerge", "Merge", "Merge a branch or commit into the current branch.", "Merge", ui)
                .text("Branch or commit:", "", others).choice("Mode:", MODES, 0).ask();
        return values == null ? null : merge(toRef(repo, values.get(0)), MODES.indexOf(values.get(1)));
    }

    /** Merges {@code ref} in the mode of that index in {@link #MODES}. */
    @NotNull
    static Step merge(@NotNull Branch ref, int mode) {
        return (repo, monitor) -> {
            final MergeCommand merge = repo.getMergeCommand();
            if (mode == 4) {
                merge.mergeSubtree(ref, monitor);
            }
            else {
                merge.merge(ref, mode != 3, mode != 1, mode != 2, mode == 3, null, null, monitor);
            }
            // a committing merge that stopped leaves MERGE_HEAD: its conflicts are to be resolved
            return Files.exists(repo.getGitDir().resolve("MERGE_HEAD")) ? "Merging failed with conflicts. Resolve them, stage the files and commit."
                    : mode == 3 ? "The merged changes are in the Index: commit them to finish the squash." : null;
        };
    }
}
