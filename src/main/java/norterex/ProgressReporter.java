/*
 * Declares two callbacks that receive a range plus start and end positions; only reportStatus,
 * which also takes text, may throw IOException.
 */
package norterex;

import java.io.IOException;

public interface ProgressReporter
{
  void reportProgress( Range range, int startLine, int startColumn, int endLine, int endColumn );

  void reportStatus( Range range, int startLine, int startColumn, int endLine, String text ) throws IOException;
}
