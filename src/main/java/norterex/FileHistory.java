package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The history of one file in a Mercurial repository, newest first, following copies and renames. */
public final class FileHistory {

    /** Receives an entry and the file's path; returns false to stop. */
    public interface Handler {
        boolean handle(@NotNull LogEntry entry, @NotNull Range lastPath);
    }

    private FileHistory() {
    }

    public static void walk(@NotNull CommandRunner runner, @NotNull Range filepath, @NotNull CommitId fromRevision,
                            @NotNull Handler handler) throws GitException2 {
        CommandBuilder builder = new CommandBuilder("log", runner);
        builder.addOption("--style", PathUtils.toPathString(PersonInfo.getTemplate()));
        builder.addOption("--rev", "reverse(follow('path:" + filepath.getPath().replace("'", "\\'") + "', " + fromRevision.getHash() + "))");
        builder.addOption("--config", "defaults.log=");
        try {
            builder.parse(reader -> {
                reader.skip('\0');
                if (!reader.tryExpect("[)]bYQHP.&?C.G-J7NCE", true)) {
                    return;
                }
                boolean proceed = true;
                while (reader.tryExpect("commit", true)) {
                    PersonInfo info = PersonInfo.read(reader);
                    List<ParentRef> parents = new ArrayList<>();
                    if (info.getParent1() != null) {
                        parents.add(new ParentRef(info.getParent1(), info.getParent1Index()));
                    }
                    if (info.getParent2() != null) {
                        parents.add(new ParentRef(info.getParent2(), info.getParent2Index()));
                    }
                    if (proceed) {
                        proceed = handler.handle(new LogEntry(filepath, parents, null, info, null), filepath);
                    }
                }
            });
        } catch (CommitNetException ex) {
            if (ex.getCause() instanceof GitException2) {
                throw (GitException2)ex.getCause();
            }
            throw ex;
        }
    }
}
