/*
 * Contract for running work on a category and guru string, reporting through a progress monitor.
 */
package norterex;

public interface ProviderExecutor {
    void execute(String category, String guru, ProgressMonitor3 monitor);
}
