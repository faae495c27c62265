/*
 * Sends an optional usage ping to a URL template taken from settings. create reads the template
 * and the HTTP method; a missing template or an unknown method yields a disabled instance with a
 * null url. ping fills each template placeholder with user, version, license, system-property or
 * environment data, then sends the result. A GET request keeps the query in the URL, while a POST
 * request moves it into the request body. The response is read and thrown away, and failures are
 * only logged.
 */
package com.miratra.norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.BackgroundWindowName;
import norterex.EnvironmentInfo;
import norterex.HttpConfig;
import norterex.HttpConnections;
import norterex.LicenseManager;
import norterex.Logger;
import norterex.LoggerFactory;
import norterex.NullOutput;
import norterex.ProcessUtils;
import norterex.RequestLogger;
import norterex.Settings;
import norterex.StringUtils;
import norterex.TemplateExpander;

public class ServerPinger {

	private static final Logger LOG = LoggerFactory.getLogger("norterex.license.serverPing");
	private final boolean post;
	private final String url;
	private final EnvironmentInfo versionInfo;
	private final LicenseManager licenses;

	@NotNull
	public static ServerPinger create(EnvironmentInfo versionInfo, LicenseManager licenses) {
		// With no configured template the pinger is disabled, so ping returns at once.
		final String url = Settings.getString("license.serverPing.url", (String) null);
		if (url == null) {
			return new ServerPinger(false, null, versionInfo, licenses); // disabled
		}

		final String methodType = Settings.getString("license.serverPing.method", "get");
		final boolean isPostMethod;
		if ("post".equalsIgnoreCase(methodType)) {
			isPostMethod = true;
		} else {
			// The method name is matched case-insensitively; any value other than get or post logs
			// an error and disables pinging.
			if (!"get".equalsIgnoreCase(methodType)) {
				LOG.error("Invalid method '" + methodType + "'");
				return new ServerPinger(false, null, versionInfo, licenses); // disabled
			}
			isPostMethod = false;
		}

		return new ServerPinger(isPostMethod, url, versionInfo, licenses);
	}

	private ServerPinger(boolean post, @Nullable String url, EnvironmentInfo versionInfo, LicenseManager licenses) {
		this.post = post;
		this.url = url;
		this.versionInfo = versionInfo;
		this.licenses = licenses;
	}

	public void ping(@NotNull HttpConfig httpConfig, @NotNull RequestLogger requestLogger) {
		if (this.url == null) {
			return; // disabled
		}

		try {
			// Placeholder names are resolved here, and each value is encoded by
			// StringUtils.encode. For example, norterex.license.edition looks up the key edition
			// in the license properties. Any unknown name becomes "?".
			List urls = TemplateExpander.expand(this.url, (Function<String, String>) attr -> {
				String result;
				if ("email".equals(attr)) {
					result = StringUtils.nullToEmpty(BackgroundWindowName.getUserEmail());
				} else if ("norterex.version".equals(attr)) {
					result = this.versionInfo.getVersion() + "#" + this.versionInfo.getBuildNumber();
				} else if ("norterex.license".equals(attr)) {
					// The license key is cut to at most 40 characters.
					result = StringUtils.truncate(this.licenses.getLicenseKey(), 40, "");
				} else if (attr.startsWith("norterex.license.")) {
					result = StringUtils.nullToEmpty(this.licenses.getLicenseProperties().get(attr.substring("norterex.license.".length())));
				} else if (attr.startsWith("prop.")) {
					result = StringUtils.nullToEmpty(System.getProperty(attr.substring("prop.".length())));
				} else if (attr.startsWith("env.")) {
					result = StringUtils.nullToEmpty(System.getenv(attr.substring("env.".length())));
				} else {
					result = "?";
				}
				return StringUtils.encode(result);
			}, null);
			// The template must expand to exactly one URL; anything else is treated as a parse
			// failure.
			if (urls.size() != 1) {
				LOG.warn("Failed to parse " + this.url);
				return;
			}
			String url = (String) urls.get(0);
			// the query may carry license data, so it is left out of the log
			int queryStart = url.indexOf('?');
			LOG.debug("Pinging '" + (queryStart >= 0 ? url.substring(0, queryStart) : url) + "'");

			HttpURLConnection connection;
			if (this.post) {
				String query = new URL(url).getQuery();
				connection = (HttpURLConnection) HttpConnections.open(new URL(query == null ? url : url.substring(0, url.length() - query.length() - 1)), httpConfig, requestLogger);
				connection.setDoOutput(true);
				try (OutputStream os = connection.getOutputStream()) {
					// The query becomes the UTF-8 body; with no query, an empty body is sent.
					ProcessUtils.copy(new ByteArrayInputStream(StringUtils.nullToEmpty(query).getBytes(StandardCharsets.UTF_8)), os);
					os.flush();
				}
			} else {
				connection = (HttpURLConnection) HttpConnections.open(new URL(url), httpConfig, requestLogger);
			}
			// Reading the response runs the request; HttpURLConnection throws IOException here on
			// HTTP error statuses.
			ProcessUtils.copy(connection.getInputStream(), NullOutput.INSTANCE);
			connection.disconnect();
		} catch (ParseException | IOException e) {
			// Errors are logged and not rethrown, so a failed ping never reaches the caller.
			LOG.errorWithCause(e.getMessage(), e);
		}
	}

	// adds the command counts to the usage report that goes out with the statistics
	public void addStats(@NotNull java.util.Map<String, Integer> commandCounts, @NotNull norterex.UsageReport report) {
		// The map is passed on together with the prefix "command.".
		report.addCounts("command.", commandCounts);
	}
}
