/*
 * Writes a fixed list of InfoSection objects into a DescriptionBuilder, each after two blank-line
 * breaks. Each section's header and body go through writeSection, using the date format taken from
 * the CommitSource.
 */
package norterex;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class InfoSectionList implements InfoContent {
	private final boolean enabled;
	private final List sections;
	private final CommitSource config;

	/**
	 * The header writer's result decides whether the body follows; the style is reset to null
	 * first so the body does not inherit the header or detail style.
	 */
	public static void writeSection( @NotNull InfoSection section, @NotNull DescriptionBuilder writer, @NotNull DateFormat dateFormat ) {
		boolean noNewLine = InfoSectionWriter.writeHeader( section, writer, dateFormat, Styles.HEADER, Styles.DETAIL );
		writer.setStyle( (TextStyle)null );
		if(noNewLine) {
			writer.newLines( 1 );
			section.printInfo( writer );
		}

	}

	/**
	 * Stores the given list itself, not a copy, so later changes to it show in write and
	 * getSections.
	 */
	public InfoSectionList( @NotNull List sections, boolean enabled, CommitSource config ) {
		this.enabled = enabled;
		this.sections = sections;
		this.config = config;
	}

	@Override
	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public void write( @NotNull DescriptionBuilder writer ) {
		Iterator iterator = this.sections.iterator();

		while(iterator.hasNext()) {
			InfoSection section = (InfoSection)iterator.next();
			writer.newLines( 2 );
			writeSection( section, writer, this.config.getDateFormatter().getDateFormat() );
		}

	}

	/**
	 * Read-only view; callers cannot add or remove sections through it.
	 */
	@NotNull
	public List<InfoSection> getSections() {
		return Collections.unmodifiableList( this.sections );
	}
}
