/*
 * Sorts lines of command output. Lines the progress tracker accepts are dropped. Every other line
 * goes to the base handler, with a "warning: " prefix added where isWarningLine requires it. Lines
 * prefixed "fatal: " or "error: " then become errors without their prefix, and the rest become
 * warnings only when echoWarnings is set.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitMessageHandler extends BaseMessageHandler
{
	private final ProgressLineTracker progressParser;
	private final boolean echoWarnings;

	public GitMessageHandler(@NotNull ProgressMonitor3 monitor, @Nullable ProgressLineTracker progressParser)
	{
		this(monitor, progressParser, false);
	}

	public GitMessageHandler(@NotNull ProgressMonitor3 monitor, @Nullable ProgressLineTracker progressParser, boolean echoWarnings)
	{
		super(monitor);
		
		this.progressParser = progressParser;
		this.echoWarnings = echoWarnings;
	}

	@Override
	public void handleLine(@NotNull String line)
	{
		if (isProgressLine(line))
			return;

		if (!line.startsWith("warning: ") && isWarningLine(line))
			line = "warning: " + line;

		super.handleLine(line);

		// Example: "error: bad ref" is recorded as the error "bad ref" and is not treated as a
		// warning.
		if (consumePrefixed(line, "fatal: ")
				|| consumePrefixed(line, "error: "))
			return;

		if (line.startsWith("warning: "))
			line = line.substring("warning: ".length());

		if (echoWarnings)
			addWarning(line);
	}

	protected boolean isWarningLine(String line)
	{
		// The default adds no extra warnings. Subclasses override this to tag unprefixed lines.
		return false;
	}

	public boolean isProgressLine(String line)
	{
		return progressParser != null && progressParser.acceptLine(line);
	}

	private boolean consumePrefixed(String line, @NotNull String prefix)
	{
		if (!line.startsWith(prefix))
			return false;

		addError(line.substring(prefix.length()));
		return true;
	}
}
