/*
 * Finds reflog heads that neither HEAD nor any other ref points to. collect records HEAD and the
 * commit of each other ref, keeps the reflog heads whose reflog can be read, and then removes the
 * known commits. getCandidates returns a copy of what is left.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ReflogCollector {

    private static final Logger LOG = LoggerFactory.getLogger("norterex.log.graph.cache");

    @NotNull
    public Set getCandidates() {
        return new HashSet(orphanHeads);
    }

    /**
     * Never cleared, so commits recorded by earlier collect calls keep filtering out heads in
     * later ones.
     */
    private final Set knownRefs = new HashSet();

    private Set orphanHeads = new HashSet();


    void collect(@NotNull final RepoConfig repoConfig) throws GitException2 {

        final CommitId head = repoConfig.getHeadCommit();
        if (head != null) {
            knownRefs.add(head);
        }
        final RefRange repo = RefRange.read(repoConfig.getRepository(), false);

        for (final BranchName ref : (List<BranchName>) BranchListing.getOtherRefs(repo)) {
            // Each other ref must resolve to a commit id, which Check.notNull enforces.
            knownRefs.add(Check.notNull(repo.getCommitId(ref)));
        }

        final Set detached = ConfigFiles.getReflogHeads(repoConfig.getRepository());

        orphanHeads = new HashSet();

        final ReflogStore logs = repoConfig.getReflogStore();
        for (final CommitId head2 : (Set<CommitId>) detached) {
            try {
                // A head whose reflog cannot be read is logged and skipped instead of failing the
                // whole collect.
                logs.read(head2);
            } catch (final GitException2 ignored) {
                LOG.warn("Reflog head '" + head2 + "' not found.");
                continue;
            }
            orphanHeads.add(head2);
        }

        // keep only heads that are not reachable by HEAD or a ref
        orphanHeads.removeAll(knownRefs);
    }
}
