/*
 * A page visitor for member repository listings that turns each JSON item into a repository
 * through RepositoryFactory, using the loader's client context, the account and the value 2, and
 * adds it to the shared list.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

class MemberRepositoryCollector extends PageVisitor {
  final List repos;
  final BitbucketAccount filter;
  final GitHubRepositoryLoader owner;

  MemberRepositoryCollector(GitHubRepositoryLoader loader, List repos, BitbucketAccount account) {
    super();
    this.owner = loader;
    this.repos = repos;
    this.filter = account;
  }

  @Override
  public void visit(JSONObject item) {
    this.repos.add(RepositoryFactory.create(item, this.owner.api.getContext(), this.filter, 2));
  }
}
