package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The branch sections of a repository row's tooltip: branch, upstream, push target and commits ahead/behind. */
public final class BranchDetails {
    private BranchDetails() {
    }

    public static void writeBranch(@NotNull BranchName branch, @NotNull DescriptionBuilder builder) {
        write("Branch", branch.getName(), builder);
    }

    /** The branch {@code branch} tracks, when it tracks one. */
    public static void writeUpstream(@NotNull BranchName branch, @Nullable BranchName pushBranch, @Nullable BranchName upstream, @NotNull DescriptionBuilder builder) {
        if (upstream != null) {
            write("Tracks", upstream.getName(), builder);
        }
    }

    /** Where {@code branch} is pushed to and, when it differs, what it is rebased onto. */
    public static void writePushInfo(@NotNull BranchName branch, @Nullable BranchName pushBranch, @Nullable BranchName rebaseTarget, @NotNull DescriptionBuilder builder) {
        if (pushBranch != null) {
            write("Pushes to", pushBranch.getName(), builder);
        }
        // The rebase target is written only when it differs from the push target, so the same
        // branch is never listed twice.
        if (rebaseTarget != null && !rebaseTarget.equals(pushBranch)) {
            write("Rebases onto", rebaseTarget.getName(), builder);
        }
    }

    public static void writeAheadBehind(@Nullable BranchName pushBranch, @Nullable BranchName rebaseTarget, int ahead, int behind, @Nullable RevisionInfo revision,
                                        @NotNull DescriptionBuilder builder) {
        // The counts mean something only against a branch to compare with, so without a push
        // target or rebase target the section is left out.
        if (pushBranch != null || rebaseTarget != null) {
            write("Commits", ahead + " ahead, " + behind + " behind", builder);
        }
    }

    private static void write(@NotNull String heading, @NotNull String text, @NotNull DescriptionBuilder builder) {
        // Every section starts on a new line, so the sections can be written in any order and any
        // of them can be left out.
        builder.newLines(1);
        Sections.writeHeading(heading, builder);
        builder.append(text);
    }
}
