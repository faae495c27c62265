/*
 * Runs the "config" command and parses each "section.name=value" output line into a two-level map
 * from section to name to value. Lookups return null for a missing key, and key lookups return an
 * empty set for a missing section.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Config2 {

	@NotNull
	public static Config2 load(@NotNull CommandRunner runner) {
		CommandBuilder builder = new CommandBuilder("config", runner);
		return builder.parse(Config2::parse);
	}

	@NotNull
	public static Config2 parse(LineReader reader)
		throws IOException {
		Map mappedMap = new HashMap<>();
		for (; ; ) {
			String l = reader.readLine();
			if (l == null) {
				break;
			}

			int idx = l.indexOf("=");
			// Lines without '=' are ignored rather than treated as errors.
			if (idx < 0) {
				continue;
			}

			String fullName = l.substring(0, idx);
			// The split happens at the first '=' and then at the first '.', so "a.b.c=x=y" yields
			// section "a", name "b.c", value "x=y"; a name with no dot goes into section "".
			String value = l.substring(idx + 1);

			int idx2 = fullName.indexOf(".");
			String section = idx2 >= 0 ? fullName.substring(0, idx2) : "";
			String name = idx2 >= 0 ? fullName.substring(idx2 + 1) : fullName;

			Map map = (Map)mappedMap.get(section);
			if (map == null) {
				map = new HashMap<>();
				mappedMap.put(section, map);
			}

			// A repeated key within a section keeps the last value read.
			map.put(name, value);
		}

		return new Config2(mappedMap);
	}

	private Config2(@NotNull Map sections) {
		this.sections = sections;
	}

	@NotNull
	public Set getSectionNames() {
		return Collections.unmodifiableSet(sections.keySet());
	}

	@NotNull
	public Set getKeys(@NotNull String section) {
		Map map = (Map)sections.get(section);
		return map != null
			? Collections.unmodifiableSet(map.keySet())
			: Collections.emptySet();
	}

	@Nullable
	public String getValue(@NotNull String section, @NotNull String key) {
		Map map = (Map)sections.get(section);
		return map != null ? (String)map.get(key) : null;
	}

	private final Map sections;
}
