package norterex;

final class ProgressLineParser
{
	private static final Logger log = LoggerFactory.getLogger("norterex.operation.progress");
	
	private final String prefix;

	private int progress;

	/** @param prefix git output to search for */
	public ProgressLineParser(String prefix)
	{
		this.prefix = prefix;
	}

	/** Accept a line from the console. If it matches our expected line, 
	 * parse out the progress information.
	 * 
	 * @param line Line from the git command.
	 * @return true if the prefix matched on the line.
	 * 
	 * @exception CommitNetException if the parsed progress value is negative.
	 */
	public boolean parseLine(String line)
	{
		if (!line.startsWith(prefix))
			return false;
		
		String rest = StringUtils.normalize(line.substring(prefix.length()));
		StringBuilder sb = new StringBuilder(rest.length());
		
		boolean percentLoop = false;
		for (int i = 0; i < rest.length(); i++) {
			char c = rest.charAt(i);
			if (c == '%') {
				percentLoop = true;
				break;
			}
			if (Character.isDigit(c))
				sb.append(c);
			else
				break;
		}
		if (!percentLoop)
			return true;	// matched, but there's no progress value, may be useful as status text

		int val = 0;
		if (sb.length() > 0)
			val = Integer.parseInt(sb.toString());

		if (val < 0)
			throw new CommitNetException("Could not parse line '"+line+"'");

		if (val > 100) {
			log.warn("Progress '" + val + "' reported.");
			val = 100;
		}

		progress = val;
		return true;
	}

	/** @return progress percent value (0-100) parsed from the line. */
	public int getProgress()
	{
		return progress;
	}
}
