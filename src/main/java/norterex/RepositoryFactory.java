package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/** Makes the repositories of Bitbucket's repository lists (API 1.0: "owner" and "slug"; API 2.0: "full_name" and "links/clone"). */
final class RepositoryFactory {
    private RepositoryFactory() {
    }

    /** {@code context}: the local repository the list is loaded for; {@code account}: the account it is loaded with. */
    @NotNull
    static BitbucketRepository create(@NotNull JSONObject item, @Nullable RepositoryContext context, @NotNull BitbucketAccount account, int apiVersion) {
        Boolean isPrivate = (Boolean) JsonUtil.getValue(item, "is_private", Boolean.class);
        if (apiVersion < 2) {
            String owner = (String) RestClient.getRequired(item, "owner", String.class);
            String slug = (String) RestClient.getRequired(item, "slug", String.class);
            return new BitbucketRepository(owner + "/" + slug, null, Boolean.TRUE.equals(isPrivate));
        }
        String fullName = (String) RestClient.getRequired(item, "full_name", String.class);
        return new BitbucketRepository(fullName, findCloneUrl(item, "https"), Boolean.TRUE.equals(isPrivate));
    }

    @Nullable
    private static String findCloneUrl(@NotNull JSONObject item, @NotNull String protocol) {
        JSONArray links = (JSONArray) JsonUtil.getValue(item, "links/clone", JSONArray.class);
        if (links != null) {
            for (Object link : links) {
                if (link instanceof JSONObject && protocol.equals(((JSONObject) link).get("name"))) {
                    return (String) ((JSONObject) link).get("href");
                }
            }
        }
        return null;
    }
}
