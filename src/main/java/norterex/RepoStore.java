package norterex;

import org.jetbrains.annotations.NotNull;

/** An opened repository store; close it when done. */
public interface RepoStore extends AutoCloseable {
    @NotNull
    RepoGraph getGraph();

    @Override
    void close();
}
