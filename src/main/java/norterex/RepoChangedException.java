package norterex;

/**
 * The repository changed (its HEAD moved) since the user chose what to do: the operation is not run.
 */
public final class RepoChangedException extends GitException2 {

    public RepoChangedException() {
        super("The repository has changed in the meantime.", "Please refresh and try again.");
    }
}
