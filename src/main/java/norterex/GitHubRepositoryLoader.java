/*
 * Looks up the current user name and collects repositories through a BitbucketClient. Each call
 * takes one of two request forms: authenticated users and member accounts use calls passed 2, and
 * the others use calls passed 1. The two forms have different resource paths and JSON layouts.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

public class GitHubRepositoryLoader {
  @NotNull
  final BitbucketClient api;


  public GitHubRepositoryLoader(@NotNull BitbucketClient api) {
    super();
    this.api = api;
  }

  @NotNull
  public String getUsername() {
    // In the reply to the call passed 2, the name is at username at the top level; in the reply to
    // the call passed 1, it is nested under user/username.
    if (this.api.isAuthenticated()) {
      JSONObject user = (JSONObject) this.api.get("user", JSONObject.class, 2);
      String name = (String) JsonUtil.getValue(user, "username", String.class);
      return name;
    } else {
      JSONObject user = (JSONObject) this.api.get("user", JSONObject.class, 1);
      String name = (String) JsonUtil.getValue(user, "user/username", String.class);
      return name;
    }
  }

  @NotNull
  public List listRepositories(@NotNull BitbucketAccount account) {
    // The page visitor fills this list as pages are streamed, and the list is returned once
    // streaming ends.
    ArrayList repositories = new ArrayList();
    if (account.isMember()) {
      this.api.streamPages("repositories?role=member", new MemberRepositoryCollector(this, repositories, account), 2);
    } else {
      this.api.streamPages("user/repositories", new UserRepositoryCollector(this, repositories, account), 1);
    }

    return repositories;
  }
}
