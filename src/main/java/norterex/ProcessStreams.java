package norterex;

import java.io.InputStream;
import java.io.OutputStream;

/** The streams a process is connected to. */
public interface ProcessStreams {
    OutputStream getStdout();

    OutputStream getStderr();

    InputStream getStdin();
}
