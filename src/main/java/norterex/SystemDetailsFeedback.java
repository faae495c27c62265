/*
 * Mail task whose recipient comes from a static lookup and whose subject joins a prefix, the
 * product name and the build version. The body is an optional header and blank line, a "System
 * Details" line, then one "key: value" line each for version, build, several system properties,
 * the property named by details and four license properties.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Feedback mail whose body lists system and license details.
 */
public class SystemDetailsFeedback extends MailTask {
	private final String details;
	private final BuildInfo buildInfo;

	private final String subject;

	private final String header;


	/**
	 * Creates the task with the given strings overriding the
	 * default values.
	 * @param subject Can be null.
	 * @param header Can be null.
	 */
	public SystemDetailsFeedback(final String details,
								 final BuildInfo qh,
								 @NotNull final TaskRunner taskRunner,
								 @Nullable final String subject,
								 @Nullable final String header) {
		super(taskRunner);
		this.details = details;
		this.buildInfo = qh;

		// A null subject falls back to "Feedback to", giving e.g. "Feedback to <product>
		// <version>".
		this.subject = subject != null ? subject : "Feedback to";
		this.header = header;
	}

	@Override
	protected String getRecipient() {
		return BackgroundWindowName.getFeedbackAddress();
	}

	@Override
	protected String getSubject() {
		return subject + " " + BackgroundWindowName.getProductName() + " " + buildInfo.getVersion();
	}

	@Override
	protected String getBody() {
		final StringBuilder sb = new StringBuilder();

		if (header != null) {
			sb.append(header);
			sb.append("\n\n");
		}

		sb.append("System Details\n");

		appendLine("version", buildInfo.getVersion(), sb);
		appendLine("build", String.valueOf(buildInfo.getBuild()), sb);

		appendProperty("os.name", sb);
		appendProperty("os.version", sb);

		appendProperty("java.runtime.name", sb);
		appendProperty("java.runtime.version", sb);

		// details is used as a property name, not as text, and its value is looked up like the
		// fixed keys.
		appendProperty(details, sb);
		appendProperty("license.LicenseCount", sb);
		appendProperty("license.SupportUntil", sb);
		appendProperty("license.Email", sb);
		appendProperty("license.Id", sb);

		return sb.toString();
	}

	protected void appendProperty(final String property, final StringBuilder sb) {
		// Whatever Settings returns is appended as is; a null value is written as "null" by
		// StringBuilder.
		appendLine(property, Settings.getProperty(property), sb);
	}

	protected void appendLine(final String key, final String value, final StringBuilder sb) {
		sb.append(key).append(": ").append(value).append("\n");
	}
}
