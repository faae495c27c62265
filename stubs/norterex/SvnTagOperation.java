// Stands in for the svngitkit tag operation (GsTag): a copy to tags/<name> or its removal as a new SVN revision (SVNKit), then git svn fetch.
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SvnTagOperation extends SvnOperation {
    private boolean adding;
    @Nullable
    private String name;
    @Nullable
    private String path;
    @Nullable
    private String description;
    @Nullable
    private String targetPath;

    SvnTagOperation(@NotNull SvnWorkingCopy workingCopy) {
        super(workingCopy);
    }

    public void setAdding(boolean adding) {
        this.adding = adding;
    }

    public void setName(@NotNull String name) {
        this.name = name;
    }

    /** The SVN path the tag is copied from. */
    public void setPath(@NotNull String path) {
        this.path = path;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    /** The SVN path of the tag to delete. */
    public void setTargetPath(@NotNull String targetPath) {
        this.targetPath = targetPath;
    }

    @Override
    protected void run(@NotNull ProgressAdapter progress) throws VcsException {
        if (adding) {
            String tagsDir = workingCopy.getRepository().getSvnLayout().getBaseDir(true);
            if (tagsDir == null) {
                throw new VcsException("The SVN layout has no tags directory.");
            }
            String from = Check.notNull(path);
            workingCopy.copy(from, -1, tagsDir + "/" + Check.notNull(name),
                    "Create tag " + name + " from " + (description != null ? description : from));
            gitSvn(progress, "fetch");
        } else {
            String target = Check.notNull(targetPath);
            workingCopy.delete(target, "Delete tag " + target);
            dropRef(workingCopy, progress, target);
        }
    }

    /** Deletes the git-svn ref of the SVN branch or tag at {@code svnPath}. */
    static void dropRef(@NotNull SvnWorkingCopy workingCopy, @NotNull ProgressAdapter progress, @NotNull String svnPath) throws VcsException {
        for (Object o : workingCopy.getRepository().getBranches()) {
            LogEntry2 entry = (LogEntry2) o;
            if (entry.getPath().equals(svnPath)) {
                workingCopy.getBridge().git(progress, "update-ref", "-d", entry.getRefName());
            }
        }
    }
}
