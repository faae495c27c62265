/*
 * Extends the base handler's messages for merges: a base message wins when present, otherwise exit
 * code 1 is reported as a conflict, and other codes give null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class MergeErrorHandler
        extends GitMessageHandler {
    final MergeCommand owner;

    MergeErrorHandler(MergeCommand mergeCommand, ProgressMonitor3 monitor, ProgressLineTracker progressLineTracker) {
        super(monitor, progressLineTracker);
        this.owner = mergeCommand;
    }

    @Override
    @Nullable
    public String getErrorMessage(int exitCode) {
        String string = super.getErrorMessage(exitCode);
        if (string != null) {
            return string;
        }
        if (exitCode == 1) {
            return "Merging failed with conflicts.";
        }
        return null;
    }
}
