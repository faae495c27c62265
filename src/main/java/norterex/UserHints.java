package norterex;

import org.jetbrains.annotations.Nullable;

/** The user name to connect with when the URL names none. */
public interface UserHints {
    @Nullable
    String getDefaultUser();
}
