package norterex;

public final class ProgressLineTracker
{
	private static final Logger log = LoggerFactory.getLogger("git.parseProgress");
	
	private final CommandResult progressSink;
	private final ProgressLineParser[] parsers;
	private int totalProgress;
	private boolean lastMatched;

	/** @param progressSink will receive progress values
	 * @param firstPrefix prefix of the first progress line type
	 * @param otherPrefixes prefixes of further progress line types
	 */
	public ProgressLineTracker(CommandResult progressSink, String firstPrefix, String... otherPrefixes)
	{
		this.progressSink = progressSink;
		parsers = new ProgressLineParser[1 + otherPrefixes.length];
		parsers[0] = new ProgressLineParser(firstPrefix);
		for (int i = 0; i < otherPrefixes.length; i++) {
			String otherPrefix = otherPrefixes[i];
			parsers[i + 1] = new ProgressLineParser(otherPrefix);
		}
	}

	/** Accepts the line as a progress info line and trims it of git progress cruft.
	 * @param line progress line from git
	 * @return true if the line was recognized as progress info; false otherwise.
	 */
	public boolean acceptLine(String line)
	{
		// ignore remote indent
		if (line.startsWith("remote: "))
			line = line.substring("remote: ".length());
		
		if (line.endsWith("\u001b[K"))		// trim trailing clear line
			line = line.substring(0, line.length() - "\u001b[K".length());
		else if (line.startsWith("\u001b[K"))	// trim leading clear line
			line = line.substring("\u001b[K".length());
		
		line = line.trim();
		if (lastMatched && line.isEmpty())
			return true;	// sort of a match
		
		boolean m = false;
		for (ProgressLineParser parser : parsers) {
			int beforeVal = parser.getProgress();
			if (parser.parseLine(line)) {
				int afterVal = parser.getProgress();
				if (afterVal > beforeVal) {
					if (DebugFlags.verbose) {
						log.debug(beforeVal + " -> " + afterVal + ": " + line);
					}
					totalProgress += (afterVal - beforeVal);
					int max = 100 * parsers.length;
					progressSink.setProgress(Math.min(totalProgress, max), max);
				}
				progressSink.setText(line);
				m = true;
				break;
			}
		}
		this.lastMatched = m;
		return m;
	}
}
