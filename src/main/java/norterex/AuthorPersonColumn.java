/*
 * Formats the person that the owner selects for a row as "Name <email>". When the owner hides
 * repeats, a cell equal to the previous row's person is left blank. stripEmail then shortens the
 * shown text according to the owner's AuthorFormat.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The Git Log's author (or committer) column, in the format chosen in the view's menu. */
final class AuthorPersonColumn extends PersonColumn {
    private final AuthorColumn2 owner;

    AuthorPersonColumn(@NotNull AuthorColumn2 owner, @NotNull CommitSource source) {
        this.owner = owner;
    }

    @Override
    @Nullable
    protected String formatAuthor(@NotNull TableRow cell, @Nullable TableRow cellLast) {
        String person = format(owner.selectPerson(cell));
        // The cell is shown in any of these cases: it has no person, it has no previous row,
        // repeats are not hidden, or the force flag is on and the row has a distinct person.
        if (person == null || cellLast == null || !owner.isRepeatHidden()
            || AuthorColumn2.FORCE_SHOW_AUTHOR && AuthorColumn2.hasDistinctPerson(cell)) {
            return person;
        }
        return person.equals(format(owner.selectPerson(cellLast))) ? null : person;
    }

    @Override
    protected String stripEmail(String author) {
        AuthorFormat format = owner.getAuthorFormat();
        if (format == AuthorFormat.withEmail) {
            return author;
        }
        // Only a '<' after index 0 splits off the email, so "Jo <j@x>" becomes "Jo", while "<j@x>"
        // stays whole.
        int email = author.lastIndexOf('<');
        String name = email > 0 ? author.substring(0, email).trim() : author;
        if (AuthorColumn2.REMOVE_PARENTHESIS) {
            name = name.replaceAll("\\s*\\([^)]*\\)", "").trim();
        }
        if (format != AuthorFormat.full) {
            name = super.stripEmail(name);
        }
        // A name longer than MAX_LENGTH keeps its first TRUNCATE_LENGTH characters, followed by an
        // ellipsis.
        return name.length() > AuthorColumn2.MAX_LENGTH ? name.substring(0, AuthorColumn2.TRUNCATE_LENGTH) + "\u2026" : name;
    }

    @Nullable
    private static String format(@Nullable Credentials2 person) {
        if (person == null || person.getName() == null && person.getEmail() == null) {
            return null;
        }
        if (person.getEmail() == null) {
            return person.getName();
        }
        return person.getName() != null ? person.getName() + " <" + person.getEmail() + ">" : "<" + person.getEmail() + ">";
    }
}
