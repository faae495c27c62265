/*
 * Placeholder action that does nothing and reports itself inactive, so the state cache can hold an
 * entry for a key.
 */
package com.miratra.norterex;

import norterex.ActionBase;

class NoOpStateTask extends ActionBase {

	final RepositoryStateFilter owner;

	NoOpStateTask(RepositoryStateFilter repositoryStateFilter) {
		this.owner = repositoryStateFilter;
	}

	@Override
	protected void perform() {}

	@Override
	protected boolean isActive() {
		return false;
	}
}
