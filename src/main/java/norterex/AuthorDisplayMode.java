/*
 * Lists the three person display modes; each carries the label used to store it in settings.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public enum AuthorDisplayMode {
	author( "author" ),
	committer( "committer" ),
	none( "none" );

	final String label;

	private AuthorDisplayMode( String label ) {
		this.label = label;
	}

	/**
	 * Matches labels exactly and case-sensitively, so "Author" or null yields defaultValue.
	 */
	protected static AuthorDisplayMode fromLabel( @Nullable String label, AuthorDisplayMode defaultValue ) {
		return author.label.equals( label )?author:(committer.label.equals( label )?committer:(none.label.equals( label )?none:defaultValue));
	}
}
