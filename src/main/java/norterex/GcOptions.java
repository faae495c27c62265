package norterex;

/**
 * Options of a repository garbage collection; git's defaults apply unless a runner reads more.
 */
public final class GcOptions {
}
