package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class EnabledExtensions {

	/**
	 * Runs the "sgextensions" command, collects the non-blank names it prints one per line, and
	 * keeps each Extension from Extension.ALL whose name appears. The result follows the order of
	 * Extension.ALL, not the output, and names without a matching Extension are dropped.
	 */
	public static EnabledExtensions load(@NotNull RepoGraph repoGraph) {
		CommandBuilder builder = new CommandBuilder("sgextensions", repoGraph.getRunner());
		builder.setName("sgextensions");

		return builder.parse(reader -> {
			Set names = new HashSet<>();
			for (String name = reader.readNextLine(); name != null; name = reader.readNextLine()) {
				// Surrounding whitespace and blank lines must not produce names, since they are
				// matched exactly against extension names.
				name = StringUtils.trimToNull(name);
				if (name != null) {
					names.add(name);
				}
			}

			List extensions = new ArrayList<>();
			for (Extension aBoxedExtension : Extension.ALL) {
				Extension extension = aBoxedExtension;
				if (names.contains(extension.getName())) {
					extensions.add(extension);
				}
			}

			return new EnabledExtensions(extensions);
		});
	}

	private EnabledExtensions(@NotNull List extensions) {
		this.extensions = extensions;
	}

	@NotNull
	public List getExtensions() {
		return Collections.unmodifiableList(extensions);
	}

	public boolean isEnabled(Extension extension) {
		return extensions.contains(extension);
	}

	private final List extensions;

}
