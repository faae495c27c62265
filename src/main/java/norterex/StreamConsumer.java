package norterex;

import java.io.IOException;
import java.io.InputStream;

/** Turns the content a process writes into a result. */
interface StreamConsumer {
    Object consume(InputStream in) throws IOException, GitException2;
}
