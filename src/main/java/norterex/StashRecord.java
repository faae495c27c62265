/*
 * Pairs a stash entry with its base commit; StashRegistry keeps one per stash id.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class StashRecord {

  final CommitId commit;
  final StashEntry entry;

  StashRecord ( @NotNull final CommitId commit, @NotNull final StashEntry entry ) {
    this.commit = commit;
    this.entry = entry;
  }
}
