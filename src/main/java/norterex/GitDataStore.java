/*
 * Storage contract for record entries keyed by commit, and for refs looked up through log entries.
 * Per the annotations, findEntry and resolveRef may return null while createCommit and listRefs
 * never do, and the ref name may be passed as null.
 */
package norterex;

import java.util.List;

import org.eclipse.jgit.lib.CommitBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GitDataStore {
  @Nullable
  RecordEntry findEntry(@NotNull CommitRef commitRef);

  @NotNull
  CommitRef createCommit(@NotNull CommitBuilder commitBuilder, String text, @NotNull RecordEntry entry);

  void storeEntry(@NotNull CommitRef commitRef, @NotNull RecordEntry entry);

  @Nullable
  RefRecord resolveRef(@Nullable String aRef, @NotNull LogEntry2 logEntry, long someLong, @NotNull CommitRef commitRef);

  @NotNull
  List listRefs(@Nullable String aRef, @NotNull LogEntry2 logEntry, @NotNull BoundedRange boundedRange);

  void deleteRef(@Nullable String aRef, @NotNull LogEntry2 logEntry);
}
