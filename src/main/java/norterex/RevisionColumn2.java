/*
 * Shows the SVN revision number of each commit row. The revision string is parsed by
 * GitSvnIdMetadata; values that fail to parse are skipped when sizing, painting and copying as
 * text. The width comes from the largest parsed revision across all rows, and numbers are drawn
 * right-aligned.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

class RevisionColumn2 extends TableColumn {
	/**
	 * One parser shared by sizing, painting and text output.
	 */
	private final GitSvnIdMetadata parser = new GitSvnIdMetadata();

	protected RevisionColumn2() {
	}

	/**
	 * Scans every row, so the cost grows with the row count; null rows, null revisions and
	 * unparsable ones add nothing.
	 */
	@Override
	@NotNull
	protected ColumnSize computeSize( @NotNull TableModel model, int column, boolean hasFocus, GC gc, Display display, Event event ) {
		long maxRevision = 0L;

		for(int row = 0; row < model.getRowCount(); ++row) {
			TableRow data = (TableRow)model.getRow( row );
			if(data != null) {
				String revisionStr = ( (CommitData)data ).getRevision();
				if(revisionStr != null) {
					try {
						maxRevision = Math.max( maxRevision, this.parser.parse( revisionStr ).getRevision() );
					} catch (ValueFormatException e) {
						// not a parsable revision, ignored
					}
				}
			}
		}

		// number of decimal digits of the highest revision
		int digits = maxRevision > 0 ? (int)Math.floor( Math.log10( (double)maxRevision ) ) + 1 : 0;
		// With a highest revision of 12345, log10 gives about 4.09, so digits is 5 and the width
		// is that of "99999". With no revision above 0, the width is 0.
		return digits <= 0?new ColumnSize( 0 ):new ColumnSize( gc.textExtent( TextUtils.pad( "", digits, '9' ) ).x );
	}

	/**
	 * Draws the parsed number, not the raw string, right-aligned by starting at x + width minus
	 * the text width.
	 */
	protected void paintRevision( TableRow data, @NotNull TableModel model, int column, int x, int y, int width, int height, int rowIndex, boolean selected, boolean hasFocus, boolean hovered, Color foreground, Color background, GC gc, Display display, Event event ) {
		String revisionStr = ( (CommitData)data ).getRevision();
		if(revisionStr != null) {
			try {
				String text = String.valueOf( this.parser.parse( revisionStr ).getRevision() );
				int textWidth = gc.textExtent( text ).x;
				gc.drawString( text, x + width - textWidth, y );
			} catch (ValueFormatException e) {
				// not a parsable revision, nothing to paint
			}

		}
	}

	@Override
	protected void dispose() {
	}

	/**
	 * Appends the parsed revision number; rows with no revision, or with an unparsable one, add
	 * nothing.
	 */
	public void appendRevision( TableRow data, StringBuilder builder ) {
		String revisionStr = ( (CommitData)data ).getRevision();
		if(revisionStr != null) {
			try {
				builder.append( String.valueOf( this.parser.parse( revisionStr ).getRevision() ) );
			} catch (ValueFormatException e) {
				// not a parsable revision, nothing to append
			}

		}
	}

	@Override
	protected void paint( TableRow data, @NotNull TableModel model, int column, int x, int y, int width, int height, int rowIndex, boolean selected, boolean hasFocus, boolean hovered, Color foreground, Color background, GC gc, Display display, Event event ) {
		this.paintRevision( (TableRow)data, model, column, x, y, width, height, rowIndex, selected, hasFocus, hovered, foreground, background, gc, display, event );
	}

	@Override
	public void appendText( TableRow data, StringBuilder builder ) {
		this.appendRevision( (TableRow)data, builder );
	}
}
