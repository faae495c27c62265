/*
 * Receives progress counts, item events for each path along with sizes, and a final completion
 * signal.
 */
package norterex;

public interface ProgressCallback {
  ProgressCallback NO_OP = new NoOpProgressCallback();
  void onProgress(long completed, long total);
  void onItem(long counter, String path, boolean added, ObjectEntry e, long oldSize);
  void onDone();
}
