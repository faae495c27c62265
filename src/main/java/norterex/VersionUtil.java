/*
 * Finds the lowest of several version strings by turning each one into a list of Integer and
 * String entries, ranking lists pairwise with compareVersionLists, and keeping the one that never
 * ranks higher. joinVersion turns such a list back into a string.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VersionUtil {

    @Nullable
    private static List parseVersion(String rawVersion) {
        // The first character that is not a digit, '.' or '-' rejects the whole string with null;
        // for example "1.2b" gives null.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rawVersion.length(); i++) {
            char ch = rawVersion.charAt(i);
            if (".-".indexOf(ch) >= 0 || Character.isDigit(ch)) {
                sb.append(ch);
            } else {
                return null;
            }
        }

        List parts = StringUtils.split(sb.toString(), ".", true);
        List cleanVersion = new ArrayList();

        // Entries that parse as an int are stored as Integer, and all others stay as String.
        for (String part : (List<String>) parts) {
            try {
                int number = Integer.parseInt(part);
                cleanVersion.add(Integer.valueOf(number));
            } catch (NumberFormatException ex) {
                cleanVersion.add(part);
            }
        }

        return cleanVersion;
    }

    @NotNull
    private static List compareVersionLists(List version1, List version2) {
        // Returns whichever list ranks higher. A String entry outranks an Integer at the same
        // index, and two String entries count as equal. When one list runs out first, the longer
        // list wins, so [1] against [1, x] gives the second. A full tie returns version2.
        for (int i = 0; i < version1.size(); ++i) {
            if (i >= version2.size()) {
                return version1;
            }

            Object part1 = version1.get(i);
            Object part2 = version2.get(i);
            if (!(part1 instanceof Integer)) {
                if (part2 instanceof Integer) {
                    return version1;
                }
            } else {
                if (!(part2 instanceof Integer)) {
                    return version2;
                }

                int comp = ComparisonUtil.compare(((Integer) part1).intValue(), ((Integer) part2).intValue());
                if (comp < 0) {
                    return version2;
                }

                if (comp > 0) {
                    return version1;
                }
            }
        }

        return version2;
    }

    @Nullable
    public static List findLowestVersion(Collection rawVersions, int maxVersionParts) {
        List lowestVersion = null;

        for (String rawVersion : (Collection<String>) rawVersions) {
            List version = parseVersion(rawVersion);
            // Lists with more than 2 * maxVersionParts - 1 entries are skipped; with
            // maxVersionParts 3, at most 5 entries fit.
            if (version != null && version.size() <= 2 * maxVersionParts - 1) {
                // compareVersionLists gives the higher of the two
                lowestVersion = lowestVersion == null || compareVersionLists(lowestVersion, version) == lowestVersion ? version : lowestVersion;
            }
        }

        // An empty winning list gives null, as does input with no usable version.
        return lowestVersion != null && lowestVersion.size() > 0 ? lowestVersion :
                null;
    }

    public static String joinVersion(List version) {
        StringBuilder sb = new StringBuilder();

        // No separator is added, so the entries are concatenated exactly as stored.
        for (Object part : version) {
            sb.append(part.toString());
        }

        return sb.toString();
    }
}
