/*
 * Submodule states, each paired with a one-character status symbol.
 */
package norterex;

public enum SubmoduleState
{

	NOT_INITIALIZED('-'),
	OK(' '),
	SWITCHED('+'),
	NO_HEAD('+'),
	URL_MISMATCH('+'),
	UNKNOWN('?'),
	;

	private final char symbol;

	SubmoduleState(final char symbol)
	{
		this.symbol = symbol;
	}

}
