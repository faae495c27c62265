package norterex;

/**
 * Per-file status, each with a one-letter symbol that toString returns.
 */
public enum FileState {

	Modified("M"),
	Added("A"),
	Removed("R"),
	Clean("C"),
	Copied("O"),
	Renamed("N");

	FileState(String symbol) {
		this.symbol = symbol;
	}

	@Override
	public String toString() {
		return symbol;
	}

	private final String symbol;

}
