/*
 * Ways a pull integrates upstream: two merge modes, rebase, or RESET, which moves the branch onto
 * the upstream commit.
 */
package norterex;

enum PullStrategy {
  MERGE_ONLY,
  MERGE_COMMIT,
  REBASE,
  RESET
}
