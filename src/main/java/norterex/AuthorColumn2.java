/*
 * Provides a log view column group made of SHA, SVN revision, person and date columns, plus the
 * menu that switches which person is shown and in what format. The display mode lives in
 * authorMode: buildColumns loads it from the "log.git.authorDisplay" setting, and setAuthorMode
 * saves it back, enables or disables the person column and fires a columns-changed event.
 * selectPerson picks the credentials a row shows for the current mode. writeAuthorAndCommitter and
 * writePerson format author and committer details as text. The static options are read once, when
 * the class loads.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;
import com.miratra.core.prop.QPropDescI;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AuthorColumn2 extends NamedLogView {
	/**
	 * When true, selectPerson pairs the author's name and email with the committer's date and time
	 * zone; because it is read only at class load, a change takes effect only after the class is
	 * loaded again.
	 */
	private static final boolean DISPLAY_COMMIT_DATE_FOR_AUTHOR = ( new @QPropDescB( key = "log.graph.displayCommitDateForAuthor", def = false, desc = "Set to `true` to display commit dates for author information (instead of the author dates) in the graph." ) DisplayCommitDateOption() ).getValue();
	static final boolean FORCE_SHOW_AUTHOR = ( new @QPropDescB( key = "log.graph.forceShowAuthorIfNotEqualCommitter", def = false, desc = "Set to `true` to force display of the author name if author and committer are different, regardless whether author is identical to the previous commit." ) ForceShowAuthorOption() ).getValue();
	static final boolean REMOVE_PARENTHESIS = ( new @QPropDescB( key = "log.graph.author.removeParenthesis", def = true, needsRestart = false, alternates = "log.graph.removeParenthesisFromAuthor", desc = "If set to `true` text in parenthesis is removed." ) RemoveParenthesisOption() ).getValue();
	/**
	 * Both length limits are fixed at class load; the annotations set their minimums to 10 and 5.
	 */
	static final int MAX_LENGTH = ( new @QPropDescI( key = "log.graph.author.maxLength", min = 10, def = 30, needsRestart = false, desc = "Configures after what length an author should be considered too long. See also option \"log.graph.author.truncateLength\"." ) MaxAuthorLengthOption() ).getValue();
	static final int TRUNCATE_LENGTH = ( new @QPropDescI( key = "log.graph.author.truncateLength", min = 5, def = 10, needsRestart = false, desc = "If an author is longer than \"log.graph.author.maxLength\" characters, it will be truncated to this length. It might be useful to set this value lower than \"log.graph.author.maxLength\"." ) TruncateAuthorLengthOption() ).getValue();
	private final ViewSettings config;
	private final RevisionColumn2 revisionColumn;
	private final ShaColumn shaColumn;
	private final PersonColumn authorDateColumn;
	private final DateColumnBase dateColumn;

	/**
	 * Compares names only, so an author and committer with the same name but different emails or
	 * dates count as the same person.
	 */
	public static boolean hasDistinctPerson( @NotNull TableRow commitData ) {
		return hasDifferentNames( ( (CommitData)commitData ).getAuthor(), ( (CommitData)commitData ).getCommitter() );
	}

	/**
	 * Starts as author, is replaced by the saved setting in buildColumns and changes through
	 * setAuthorMode; none disables the person column.
	 */
	private AuthorDisplayMode authorMode;

	public AuthorColumn2( @NotNull CommitSource container, @NotNull String id, @NotNull ViewSettings node ) {
		super( id, node );
		this.authorMode = AuthorDisplayMode.author;
		this.config = node;
		this.shaColumn = new ShaColumn();
		this.revisionColumn = new RevisionColumn2();
		this.authorDateColumn = new AuthorPersonColumn( this, container );
		this.dateColumn = new CommitDateColumn( this, container, container );
	}

	/**
	 * Puts the three mode choices in a Columns submenu. The format submenu appears only when a
	 * person is shown and is labelled after the current mode, for example "Committer with Full
	 * Name".
	 */
	@Override
	public void buildColumnMenu( Menu2 menu ) {
		Menu2 columnsMenu = menu.addSubMenu( "Columns" );
		super.buildColumnMenu( columnsMenu );
		columnsMenu.addSeparator();
		columnsMenu.add( new BranchActionItem( "Author", AuthorDisplayMode.author, this ) );
		columnsMenu.add( new BranchActionItem( "Committer", AuthorDisplayMode.committer, this ) );
		columnsMenu.add( new BranchActionItem( "Neither", AuthorDisplayMode.none, this ) );
		if(this.authorMode != AuthorDisplayMode.none) {
			String label = this.authorMode == AuthorDisplayMode.author?"Author":"Committer";
			Menu2 formatMenu = MenuFactory.createSubMenu( label, menu, new AuthorMenuAction( label + " Abbreviated", AuthorFormat.compact, this ), new AuthorMenuAction( label + " with Full Name", AuthorFormat.full, this ), new AuthorMenuAction( label + " with Full Name and Email", AuthorFormat.withEmail, this ) );
			formatMenu.addSeparator();
			formatMenu.addListener( new ColumnMenuListener( this ) );
		}

	}

	/**
	 * Keeps the person column's enabled state in step with the mode after the base class has
	 * updated.
	 */
	@Override
	public void updateState() {
		super.updateState();
		this.authorDateColumn.setEnabled( this.authorMode != AuthorDisplayMode.none );
	}

	public void setRevisionEnabled( boolean enabled ) {
		this.revisionColumn.setVisible( enabled );
	}

	/**
	 * The order of the returned list is the column order: SHA, revision, the given defs, person,
	 * date. The revision column starts hidden until setRevisionEnabled(true). The saved mode is
	 * read last; a missing or unknown label keeps the current mode.
	 */
	public List buildColumns( ColumnDefs columnDefs ) {
		List columns = new ArrayList();
		columns.add( this.shaColumn );
		columns.add( this.revisionColumn );
		columns.add( columnDefs );
		columns.add( this.authorDateColumn );
		columns.add( this.dateColumn );
		this.revisionColumn.setVisible( false );
		this.addColumn( "SHA", this.shaColumn, "sha", false );
		this.addColumn( "SVN revision", this.revisionColumn, "svnRevision", true );
		this.addColumn( "Date", this.dateColumn, "date", true );
		this.authorMode = AuthorDisplayMode.fromLabel( this.config.getString( "log.git.authorDisplay", this.authorMode.label ), this.authorMode );
		return columns;
	}

	@NotNull
	AuthorDisplayMode getAuthorMode() {
		return this.authorMode;
	}

	/**
	 * Persists the mode's label so buildColumns restores it later, updates the person column's
	 * enabled state, then notifies listeners of the column change.
	 */
	void setAuthorMode( @NotNull AuthorDisplayMode mode ) {
		this.authorMode = mode;
		this.config.setString( "log.git.authorDisplay", mode.label );
		this.authorDateColumn.setEnabled( this.authorMode != AuthorDisplayMode.none );
		this.fireColumnsChanged();
	}

	/**
	 * Returns the author in author and none modes and the committer in committer mode; the result
	 * is null when the row lacks that person.
	 */
	@Nullable
	final Credentials2 selectPerson( TableRow data ) {
		Object credentials;
		if(this.authorMode != AuthorDisplayMode.author && this.authorMode != AuthorDisplayMode.none) {
			if(this.authorMode != AuthorDisplayMode.committer) {
				// Reached only for a mode outside the three handled above.
				throw new CommitNetException();
			}

			credentials = ( (CommitData)data ).getCommitter();
		} else {
			credentials = ( (CommitData)data ).getAuthor();
			// A new Credentials2 is built only when both author and committer exist; otherwise the
			// author is returned unchanged with its own date.
			if(DISPLAY_COMMIT_DATE_FOR_AUTHOR && credentials != null) {
				Credentials2 committer = ( (CommitData)data ).getCommitter();
				if(committer != null) {
					credentials = new Credentials2( ( (Credentials2)credentials ).getName(), ( (Credentials2)credentials ).getEmail(), committer.getDate(), committer.getTimeZone() );
				}
			}
		}

		return (Credentials2)credentials;
	}

	/**
	 * Writes the author line, then one of two things. If the names differ, it writes a Committer
	 * line. If the names match and an author exists, it writes a "Committed at" line, but only
	 * when the formatted dates differ.
	 */
	private void writeAuthorAndCommitter( TableRow itemData, DescriptionBuilder formatter, DateFormat dateFormat ) {
		Credentials2 author = ( (CommitData)itemData ).getAuthor();
		if(author != null) {
			formatter.append( "Author: " );
			this.writePerson( formatter, author, dateFormat );
		}

		Credentials2 committer = ( (CommitData)itemData ).getCommitter();
		if(committer != null) {
			if(hasDifferentNames( author, committer )) {
				formatter.newLines( 1 );
				formatter.append( "Committer: " );
				this.writePerson( formatter, committer, dateFormat );
			} else if(author != null) {
				String authorDate = dateFormat.format( author.getDate() );
				String committerDate = dateFormat.format( committer.getDate() );
				// Dates are compared as formatted text, so differences finer than the format are
				// hidden; with a minute-level format, 10:00:05 and 10:00:40 give the same string
				// and no line is added.
				if(!authorDate.equals( committerDate )) {
					formatter.newLines( 1 );
					formatter.append( "Committed at: " );
					formatter.append( committerDate );
				}
			}
		}

	}

	/**
	 * The name is bold with the email in angle brackets; an email alone is bold; with neither,
	 * "<unknown>" is written. The " at " date suffix is appended in every case.
	 */
	private void writePerson( DescriptionBuilder formatter, Credentials2 person, DateFormat dateFormat ) {
		String name = person.getName();
		String email = person.getEmail();
		if(name != null) {
			formatter.appendBold( name );
		}

		if(email != null) {
			if(name != null) {
				formatter.append( " <" );
				formatter.append( email );
				formatter.append( ">" );
			} else {
				formatter.appendBold( email );
			}
		} else if(name == null) {
			formatter.append( "<unknown>" );
		}

		Date date = person.getDate();
		formatter.append( " at " );
		formatter.append( dateFormat.format( date ) );
	}

	/**
	 * Null-safe: a missing person and a person with a null name count as having equal names.
	 */
	private static boolean hasDifferentNames( @Nullable Credentials2 p1, @Nullable Credentials2 p2 ) {
		return !Objects.equals( p1 != null?p1.getName():null, p2 != null?p2.getName():null );
	}
}
