package norterex;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Converts object ids between JGit's {@link ObjectId}, {@link RawObjectId} and {@link CommitId}. */
public final class IdConverter {
    private IdConverter() {
    }

    public static @NotNull ObjectId toObjectId(@NotNull CommitId id) {
        return ObjectId.fromString(id.getHash());
    }

    public static @NotNull CommitId toCommitId(@NotNull ObjectId id) {
        return new CommitId(id.name());
    }

    public static @NotNull CommitId toCommitId(@NotNull RawObjectId id) {
        return toCommitId(ObjectId.fromRaw(id.getBytes()));
    }

    public static @NotNull CommitId commitIdOf(@NotNull RawObjectId id) {
        return toCommitId(id);
    }

    /** The id of a full 40-digit hex string. */
    public static @NotNull CommitId toCommitId(@NotNull String hash) throws GitException2 {
        CommitId id = parse(hash);
        if (id == null) {
            throw new GitException2("Invalid object id '" + hash + "'.");
        }
        return id;
    }

    /** The id the text holds (surrounding white space ignored), or {@code null} if it is not an object id. */
    public static @Nullable CommitId parse(@NotNull String text) {
        String hash = text.trim();
        return ObjectId.isId(hash) ? new CommitId(hash.toLowerCase()) : null;
    }

    /** The raw form of an id; {@code null} for the zero id, which no object has. */
    public static @Nullable RawObjectId toRaw(@NotNull ObjectId id) {
        if (ObjectId.zeroId().equals(id)) {
            return null;
        }
        byte[] raw = new byte[20];
        id.copyRawTo(raw, 0);
        return RawObjectId.fromRaw(raw);
    }

    /** The id after a change: the new id where there is one, otherwise the old one. */
    public static @Nullable CommitId merge(@Nullable CommitId oldId, @Nullable CommitId newId) {
        return newId != null ? newId : oldId;
    }
}
