/*
 * Holds an ordered, non-empty list of commit ids, a list of execs and an edit flag, and exposes
 * them through the CommitExecutions interface. The static factories cover the common shapes: one
 * commit alone, one commit with execs, one commit with an edit flag, or several commits with
 * execs. Each factory goes through the public constructor, which enforces the non-empty rule. A
 * null argument or a null getter result is reported through the private helper at the end, which
 * always throws.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CommitExecutions2 implements CommitExecutions {
    /**
     * A private copy made in the constructor; it is never empty.
     */
    private final List commits;
    /**
     * Stored as passed, not copied, so later changes by the caller show through getExecs.
     */
    private final List execs;
    private final boolean edit;

    public static CommitExecutions2 ofCommit(@NotNull CommitId commit) {
        if (commit == null){
            $$$reportNull$$$0(0);
        }

        // The single-commit factories use an immutable empty exec list.
        return new CommitExecutions2(Collections.singletonList(commit), Collections.emptyList(), false);
    }

    public static CommitExecutions2 ofCommitAndExecs(@NotNull CommitId commit, @NotNull List execs) {
        if (commit == null){
            $$$reportNull$$$0(1);
        }

        if (execs == null){
            $$$reportNull$$$0(2);
        }

        return new CommitExecutions2(Collections.singletonList(commit), execs, false);
    }

    public static CommitExecutions2 ofCommitEdit(@NotNull CommitId commit, boolean edit) {
        if (commit == null){
            $$$reportNull$$$0(3);
        }

        return new CommitExecutions2(Collections.singletonList(commit), Collections.emptyList(), edit);
    }

    public static CommitExecutions2 ofCommits(@NotNull List commits, @NotNull List execs) {
        if (commits == null){
            $$$reportNull$$$0(4);
        }

        if (execs == null){
            $$$reportNull$$$0(5);
        }

        return new CommitExecutions2(commits, execs, false);
    }

    public CommitExecutions2(@NotNull List commits, @NotNull List execs, boolean edit) {
        if (commits == null){
            $$$reportNull$$$0(6);
        }

        if (execs == null){
            $$$reportNull$$$0(7);
        }

        // Requires at least one commit. The list is copied after this check, so the caller may
        // change its own list afterwards without affecting this object.
        Check.isTrue((commits.size() >= 1));

        this.commits = new ArrayList(commits);
        this.execs = execs;
        this.edit = edit;
    }

    @Override
    public String toString() {
        // For example, a commit list printed as [a, b] with three execs and edit off gives "[a,
        // b](execs=3;edit=false)".
        return "" + this.commits + "(execs=" + this.execs.size() + ";edit=" + this.edit + ")";
    }

    /** @return {@code List<CommitId>}, where list.size() >= 1 */
    @Override
    @NotNull
    public List getCommits() {
        // A read-only view over the private copy, so callers cannot add or remove commits through
        // it.
        List list = Collections.unmodifiableList(this.commits);
        if (list == null){
            $$$reportNull$$$0(8);
        }

        return list;
    }

    @Override
    @NotNull
    public List getExecs() {
        // Returns the stored list itself, so whether it can be changed depends on the list the
        // creator supplied.
        List execs = this.execs;
        if (execs == null){
            $$$reportNull$$$0(9);
        }

        return execs;
    }

    @Override
    public boolean isEdit() {
        return this.edit;
    }

    private static void $$$reportNull$$$0(int n) {
        String str;
        switch (n) {
            case 8:
            case 9:
                str = "@NotNull method must not return null";
                break;
            default:
                str = "Argument %s for @NotNull parameter must not be null";
        }

        Object[] objects;
        switch (n) {
            case 8:
            case 9:
                objects = new Object[0];
                break;
            default:
                objects = new Object[1];
        }

        switch (n) {
            case 2:
            case 5:
            case 7:
                objects[0] = "1";
                break;
            case 8:
            case 9:
                break;
            default:
                objects[0] = "0";
        }

        String str1 = String.format(str, objects);
        RuntimeException exception;
        switch (n) {
            case 8:
            case 9:
                exception = new IllegalStateException(str1);
                break;
            default:
                exception = new IllegalArgumentException(str1);
        }

        throw exception;
    }
}
