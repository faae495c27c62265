/*
 * Wraps a monitor and records the path after each "Would remove " output line, while still
 * forwarding every line to the wrapped monitor.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class DryRunCollector extends ForwardingProgressMonitor {
    final List paths = new ArrayList();

    protected DryRunCollector(ProgressMonitor3 monitor3) {
        super(monitor3);
    }

    @Override
    public void onOutput(@NotNull String line) {
        if (line.startsWith("Would remove ")) {
            this.paths.add(line.substring("Would remove ".length()));
        }
        super.onOutput(line);
    }
}
