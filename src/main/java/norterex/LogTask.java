/*
 * Work that runExclusive runs under LogGraphLoader's lock; may throw GitException2.
 */
package norterex;

interface LogTask {

  void run() throws GitException2;
}
