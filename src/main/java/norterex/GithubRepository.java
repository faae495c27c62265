/*
 * Identifies a GitHub repository by owner and name, given directly or read from the API's
 * repository JSON. Equality and hashing ignore case in both parts, and getPath builds the
 * "repos/owner/name" API path from them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

/**
 * A repository on GitHub, named by owner and name.
 */
public final class GithubRepository implements HostedRepository {
    private final String owner;
    private final String name;

    public GithubRepository(@NotNull String owner, @NotNull String name) {
        this.owner = owner;
        this.name = name;
    }

    /** Reads a repository object of the GitHub API ("owner": {"login"}, "name"). */
    @NotNull
    public static GithubRepository fromJson(@NotNull JSONObject json) {
        // The owner is the "login" field of the nested "owner" object, the name the top-level
        // "name" field.
        return new GithubRepository((String) RestClient.getRequired((JSONObject) RestClient.getRequired(json, "owner", JSONObject.class), "login", String.class),
                                    (String) RestClient.getRequired(json, "name", String.class));
    }

    @NotNull
    public String getOwner() {
        return this.owner;
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    @NotNull
    public String getDisplayName() {
        return this.owner + "/" + this.name;
    }

    /** @return the API path of the repository, "repos/owner/name" */
    @NotNull
    String getPath() {
        // Unlike getDisplayName this has the "repos/" prefix: owner "octo" and name "demo" give
        // "repos/octo/demo".
        return "repos/" + this.owner + "/" + this.name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GithubRepository)) {
            return false;
        }
        GithubRepository other = (GithubRepository) o;
        // Case is ignored in both parts, so "Octo/Demo" equals "octo/demo".
        return this.owner.equalsIgnoreCase(other.owner) && this.name.equalsIgnoreCase(other.name);
    }

    @Override
    public int hashCode() {
        // Both parts are lowercased before hashing so that repositories that are equal despite
        // different case get the same hash code, as hash-based collections require.
        return this.owner.toLowerCase().hashCode() * 31 + this.name.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
