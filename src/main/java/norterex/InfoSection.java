/*
 * Describes an info block that can print itself, either with a date header or as plain detail
 * text.
 */
package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

public interface InfoSection {
	boolean isPrintable();

	boolean printWithDate( @NotNull DescriptionBuilder builder, @NotNull DateFormat dateFormat );

	void printInfo( @NotNull DescriptionBuilder builder );
}
