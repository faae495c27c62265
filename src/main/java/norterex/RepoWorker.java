package norterex;

/** A background operation that works on the open repositories one after the other without asking the user. */
public interface RepoWorker {
}
