package norterex;

import org.jetbrains.annotations.Nullable;

/** Receives the progress of a long load; closed when the load ends. */
public interface ProgressCallback2 extends AutoCloseable {

    void setProgress(long value, long maximum);

    void setText(@Nullable String text);

    @Override
    void close();
}
