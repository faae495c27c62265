package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Branch names as the user types them. */
final class BranchNames {
    private BranchNames() {
    }

    /** A list of the branches to change (e.g. to remove some from), in their order. */
    @NotNull
    static List<BranchName> of(@NotNull Collection<BranchName> branches) {
        return new ArrayList<>(branches);
    }

    /** The typed text without what git does not allow in a ref name (control characters, ~^:?*[\), blanks turned into '-'. */
    @NotNull
    static String sanitize(@NotNull String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (Character.isWhitespace(c)) {
                result.append('-');
            }
            else if (c >= ' ' && c != 127 && "~^:?*[\\".indexOf(c) < 0) {
                result.append(c);
            }
        }
        return result.toString();
    }
}
