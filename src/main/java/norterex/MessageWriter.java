/*
 * Log message whose body is just the stored text; the title, severity and target go to the base
 * class along with the owning logger's context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MessageWriter extends MessageBase {
		final String message;
		final ReportingLogger owner;
		MessageWriter(final ReportingLogger owner, final String title, final LogSeverity severity, final LogTarget target, final String message) {
			super(owner.context, title, severity, target);
			this.owner = owner;
			this.message = message;
		}

		@Override
		public void write(@NotNull final DescriptionBuilder builder) {
			builder.append(message);
		}
	}
