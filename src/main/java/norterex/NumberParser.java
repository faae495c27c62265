/*
 * Turns a user string into a GitLab user id. The input is trimmed and one leading "@" removed; a
 * name made only of digits is returned as the id without a request. Any other name is looked up
 * through the API's users query, and the id of the first match is returned. @SneakyThrows lets the
 * IOException for an unknown user escape without being declared.
 */
package norterex;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Finds the id of a GitLab user by user name (a number is taken as the id itself).
 */
public final class NumberParser {
    private final GitLabApi api;

    public NumberParser(@NotNull GitLabApi api) {
        this.api = api;
    }

    /** @return the user's id */
    @NotNull
    @SneakyThrows
    public Integer parse(@NotNull String user) {
        String name = user.trim();
        if (name.startsWith("@")) {
            name = name.substring(1);
        }
        // Example: "@1234" gives 1234 with no request. An empty name skips this branch and goes to
        // the lookup; a digit string beyond int range makes Integer.valueOf throw.
        if (!name.isEmpty() && name.chars().allMatch(Character::isDigit)) {
            return Integer.valueOf(name);
        }
        List users = RestClient.toList((JSONArray) this.api.getObject("users?username=" + URLEncoder.encode(name, StandardCharsets.UTF_8), JSONArray.class), JSONObject.class);
        if (users.isEmpty()) {
            throw new IOException("There is no GitLab user '" + name + "'.");
        }
        // The id comes back from the JSON as a Long and is narrowed with intValue.
        return ((Long) RestClient.getRequired((JSONObject) users.get(0), "id", Long.class)).intValue();
    }
}
