/*
 * Process streams whose stdin reads an in-memory byte buffer; GitCommand3's final execute passes
 * getStdin to runProcess, and the other streams come from MonitorStreams.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

class ByteStreamResult
        extends MonitorStreams {
    final ByteArrayInputStream stream;
    final PathspecFileCommand owner;

    ByteStreamResult(PathspecFileCommand owner, ProgressMonitor3 progressMonitor, ByteArrayInputStream stream) {
        super(progressMonitor);
        this.owner = owner;
        this.stream = stream;
    }

    @Override
    public InputStream getStdin() {
        return this.stream;
    }
}
