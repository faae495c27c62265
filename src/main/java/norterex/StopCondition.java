package norterex;

/**
 *  Defines when a process should be killed by CommandRunner2.
 *
 *  @see CommandRunner2#run(List, Consumer, Path, OutputStream, OutputStream, InputStream, boolean, CommandListener, StopCondition, TaskRunner)
 */
public interface StopCondition {
  /**
   *  Returns true if the process should be killed.
   */
  boolean isStopped();
}
