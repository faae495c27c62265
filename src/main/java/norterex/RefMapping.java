/*
 * Describes one ref mapping: a source ref and commit, optional destination and remote ref and
 * commit pairs, and force and delete flags. All fields are final and set once by the constructor.
 * equals and hashCode cover the same eight fields, with null-safe handling of the nullable ones,
 * so instances can serve as keys in hash maps and sets.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefMapping {
    final BranchName sourceRef;
    final CommitId sourceId;
    final BranchName destRef;
    final CommitId destId;
    final BranchName remoteRef;
    final CommitId remoteId;
    final boolean forceUpdate;
    /**
     * Private, yet it takes part in equals and hashCode like the other fields.
     */
    private final boolean deleteFlag;

    /**
     * The parameter order differs from the field order and mixes two nullable BranchName
     * arguments, so swapping destRef and remoteRef still compiles.
     */
    protected RefMapping(@NotNull BranchName sourceRef, @Nullable BranchName destRef, boolean forceUpdate, @Nullable BranchName remoteRef, boolean deleteFlag, @NotNull CommitId sourceId, @Nullable CommitId destId, @Nullable CommitId remoteId) {
        this.sourceRef = sourceRef;
        this.destRef = destRef;
        this.forceUpdate = forceUpdate;
        this.remoteRef = remoteRef;
        this.deleteFlag = deleteFlag;
        this.sourceId = sourceId;
        this.destId = destId;
        this.remoteId = remoteId;
    }

    /**
     * Requires the exact same runtime class, so an instance of a subclass never equals a plain
     * RefMapping; the fields are compared one at a time and the method returns false at the first
     * difference.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            RefMapping m = (RefMapping)o;
            if (!this.sourceRef.equals(m.sourceRef)) {
                return false;
            } else {
                // Null-safe pattern used for every nullable field: two nulls match, and a null
                // never matches a non-null value.
                if (this.destRef != null) {
                    if (!this.destRef.equals(m.destRef)) {
                        return false;
                    }
                } else if (m.destRef != null) {
                    return false;
                }

                if (this.forceUpdate != m.forceUpdate) {
                    return false;
                } else {
                    if (this.remoteRef != null) {
                        if (!this.remoteRef.equals(m.remoteRef)) {
                            return false;
                        }
                    } else if (m.remoteRef != null) {
                        return false;
                    }

                    if (this.deleteFlag != m.deleteFlag) {
                        return false;
                    } else if (!this.sourceId.equals(m.sourceId)) {
                        return false;
                    } else {
                        if (this.destId != null) {
                            if (!this.destId.equals(m.destId)) {
                                return false;
                            }
                        } else if (m.destId != null) {
                            return false;
                        }

                        return this.remoteId != null ? this.remoteId.equals(m.remoteId) : m.remoteId == null;
                    }
                }
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier mix in field order: two mappings differing only in forceUpdate
        // get hashes that differ by 31^5 = 28629151, since five more fields follow that flag.
        int result = this.sourceRef.hashCode();
        result = 31 * result + (this.destRef != null ? this.destRef.hashCode() : 0);
        result = 31 * result + (this.forceUpdate ? 1 : 0);
        result = 31 * result + (this.remoteRef != null ? this.remoteRef.hashCode() : 0);
        result = 31 * result + (this.deleteFlag ? 1 : 0);
        result = 31 * result + this.sourceId.hashCode();
        result = 31 * result + (this.destId != null ? this.destId.hashCode() : 0);
        result = 31 * result + (this.remoteId != null ? this.remoteId.hashCode() : 0);
        return result;
    }

    /**
     * The only accessor; the other fields are read directly by code in the same package.
     */
    @Nullable
    protected BranchName getDestRef() {
        return this.destRef;
    }

    @Nullable
    protected CommitId getDestId() {
        return this.destId;
    }
}
