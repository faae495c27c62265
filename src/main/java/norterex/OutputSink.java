package norterex;

import java.io.IOException;
import java.io.InputStream;

/** Consumes what a process writes to one of its output streams. */
interface OutputSink {
    /** reads the stream up to its end */
    void read(InputStream in) throws IOException;

    /** called once the stream has been read completely */
    void finish();

    /** called when the process is over, also after a failure */
    default void close() {
    }
}
