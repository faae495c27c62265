package norterex;

/**
 * An operation that aborts the current state of the repository.
 */
public interface AbortStep extends CommandProvider
{
}
