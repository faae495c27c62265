/*
 * Parses lines of the form "name: value" into seven integer counters, one line at a time, and
 * toStats copies their current values into a GcStats. A line whose prefix matches no counter name,
 * or whose value is not an integer, leaves every counter unchanged. A repeated name overwrites the
 * earlier value.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class GcStatsParser extends LineHandler
{
	private int count;
	private int size;
	private int inPack;
	private int sizePack;
	private int packs;
	private int prunePackable;
	private int garbage;

	public GcStatsParser(@NotNull ProgressMonitor3 monitor)
	{
		super(monitor);
	}

	@Override
	public void handleLine(@NotNull String line)
	{
		count = parseValue("count", count, line);
		size = parseValue("size", size, line);
		inPack = parseValue("in-pack", inPack, line);
		sizePack = parseValue("size-pack", sizePack, line);
		packs = parseValue("packs", packs, line);
		prunePackable = parseValue("prune-packable", prunePackable, line);
		garbage = parseValue("garbage", garbage, line);
	}

	public GcStats toStats()
	{
		return new GcStats(count, size, inPack, sizePack, packs, prunePackable, garbage);
	}

	private int parseValue(String name, int current, String text)
	{
		// The ": " suffix keeps similar names apart. For example, "size-pack: 5" does not start
		// with "size: ", so only sizePack is set. Values beyond the int range make parseInt throw,
		// so the previous value is kept.
		String prefix = name + ": ";
		if (!text.startsWith(prefix))
			return current;

		try
		{
			String value = text.substring(prefix.length()).trim();
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			// ignore
		}
		return current;
	}
}
