/*
 * Formats the author cell of a Mercurial log table. It blanks a name that repeats the row above
 * when the owner view hides repeats, and trims the email part according to the owner's author
 * format.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AuthorColumn extends PersonColumn {
	final HgLogView owner;
	AuthorColumn(HgLogView owner) {
		this.owner = owner;
	}

	@Override
	@Nullable
	protected String formatAuthor(@NotNull TableRow cell, @Nullable TableRow cellLast) {
		String author = PersonInfo.getName(((CommitCell) cell).getPerson());
		// A null result needs a previous row, hiding turned on, and both rows resolving to the
		// same non-null name.
		if (cellLast != null && this.owner.isRepeatHidden()) {
			String lastAuthor = PersonInfo.getName(((CommitCell) cellLast).getPerson());
			if (lastAuthor != null && lastAuthor.equals(author)) {
				return null;
			}
		}
		return author;
	}

	@Override
	protected String stripEmail(String author) {
		if (this.owner.getAuthorFormat() == AuthorFormat.withEmail) {
			return author;
		}
		// remove email address
		int i = author.lastIndexOf('<');
		// The check i > 0 keeps a value that starts with '<' whole; "Ann Lee <x>" becomes "Ann
		// Lee".
		if (i > 0) {
			author = author.substring(0, i).trim();
		}
		if (this.owner.getAuthorFormat() == AuthorFormat.full) {
			return author;
		}
		return super.stripEmail(author);
	}

}
