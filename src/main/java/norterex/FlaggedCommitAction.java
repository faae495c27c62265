/*
 * Context action made in two variants over the selected item: createFlagged sets amend to true and
 * createUnflagged sets it to false. The action applies when FlagCommits.canFlag accepts the item.
 * When run, it passes the item, the amend flag and the environment's window to FlagCommits.flag.
 * It tells the base class that an empty selection is allowed, but the item lookup still demands a
 * non-null Selection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class FlaggedCommitAction extends ContextAction {
    private final boolean amend;

    public static ActionBase createFlagged(@NotNull ActionContext context, @NotNull RepoEnvironment environment) {
        if(context == null) {
            throwNullArgument(0);
        }
        if(environment == null) {
            throwNullArgument(1);
        }
        return new FlaggedCommitAction(context, true, environment);
    }

    public static ActionBase createUnflagged(@NotNull ActionContext context, @NotNull RepoEnvironment environment) {
        if(context == null)
            throwNullArgument(2);
        if(environment == null)
            throwNullArgument(3);
        return new FlaggedCommitAction(context, false, environment);
    }

    /**
     * Private, so the two factory methods are the only way to choose the amend value.
     */
    private FlaggedCommitAction(@NotNull ActionContext context, boolean amend, @NotNull RepoEnvironment environment) {
        super(context, environment);
        if(context == null)
            throwNullArgument(4);
        if(environment == null)
            throwNullArgument(5);
        this.amend = amend;
        initialize();
    }

    /**
     * Answers true, so the base class is told an empty selection is acceptable; the applicability
     * check still goes through canFlag.
     */
    @Override
    protected boolean allowsEmptySelection() {
        return true;
    }

    /**
     * Uses the same item lookup as runOn, so the item tested by canFlag is the one that gets
     * flagged.
     */
    protected boolean isRunnable(@NotNull ActionContext context) {
        if(context == null)
            throwNullArgument(6);
        return FlagCommits.canFlag(getEntryOf(context));
    }

    protected void runOn(@NotNull ActionContext context) {
        if(context == null)
            throwNullArgument(7);
        FlagCommits.flag(getEntryOf(context), amend, environment.getWindow());
    }

    @NotNull
    private Selection getEntryOf(@NotNull ActionContext context) {
        if(context == null)
            throwNullArgument(8);
        // A null item is raised as IllegalStateException through index 9 instead of being passed
        // on to FlagCommits.
        Selection selection = context.getItem(true);
        if(selection == null)
            throwNullArgument(9);
        return selection;
    }

    @Override
    protected boolean isApplicable(@NotNull Job job) {
        return isRunnable((ActionContext) job);
    }

    @Override
    protected void execute(@NotNull Object o) {
        runOn((ActionContext) o);
    }

    /**
     * Index 9 alone reports a null return, as IllegalStateException with no argument. The others
     * throw IllegalArgumentException naming 1 for indices 1 and 3, 2 for index 5, and 0 otherwise.
     */
    private static void throwNullArgument(int i) {
        String s;
        switch(i) {
            case 9:
                s = "@NotNull method must not return null";
                break;
            default:
                s = "Argument %s for @NotNull parameter must not be null";
        }

        int i1;
        switch(i) {
            case 9:
                i1 = 0;
                break;
            default:
                i1 = 1;
                break;

        }

        Object[] os = new Object[i1];
        switch(i) {
            case 9:
                break;
            case 1:
            case 3:
                os[0] = "1";
                break;
            case 5:
                os[0] = "2";
                break;
            default:
                os[0] = "0";
        }

        s = String.format(s, os);
        RuntimeException e;
        switch(i) {
            case 9:
                e = new IllegalStateException(s);
                break;
            default:
                e = new IllegalArgumentException(s);
        }

        throw e;
    }
}
