/*
 * Supplies the date for the log table's date column from the row's person, or null when the row
 * has no person.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

class DateColumn extends DateColumnBase {
	final HgLogView owner;
	DateColumn(HgLogView owner, CommitSource commitSource) {
		super(commitSource);
		this.owner = owner;
	}

	@Override
	@Nullable
	protected Date getDate(TableRow cell) {
		PersonInfo specPerson = ((CommitCell) cell).getPerson();
		return specPerson != null ? specPerson.getDate() : null;
	}
}
