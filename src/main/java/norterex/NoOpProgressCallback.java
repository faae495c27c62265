/*
 * ProgressCallback.NO_OP implementation whose progress, per-item and completion callbacks all do
 * nothing, so callers can report without checking for a listener.
 */
package norterex;

class NoOpProgressCallback implements ProgressCallback {
  @Override
  public void onProgress(long completed, long total) {
  }

  @Override
  public void onItem(long counter, String path, boolean added, ObjectEntry e, long oldSize) {
  }

  @Override
  public void onDone() {
  }
}
