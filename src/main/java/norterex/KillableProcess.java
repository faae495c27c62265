/*
 * Handle that lets its holder terminate a running process.
 */
package norterex;

public interface KillableProcess {
  void killProcess();
}
