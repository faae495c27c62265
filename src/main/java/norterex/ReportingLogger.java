/*
 * Logger that turns each log call into a message sent to one fixed target, with the severity taken
 * from the flags.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class ReportingLogger extends LoggerBase {
	private final LogTarget target;
	final AppContext context;

	protected ReportingLogger(final AppContext context, final LogTarget target) {
		super(context);
		this.context = context;
		this.target = target;
	}

	@Override
	public void log(@Nullable final String source, final String title, final String message, final int flags) {
		// the two lowest bits hold the severity
		final int level = flags & 3;
		// Level 0 is info, 1 is warning, and both 2 and 3 map to error; e.g. flags 6 gives level
		// 2, an error.
		final LogSeverity severity = level == 0 ?
				LogSeverity.INFO :
				level == 1 ?
						LogSeverity.WARNING :
						LogSeverity.ERROR;
		new MessageWriter(this, title, severity, target, message).send();
	}
}
