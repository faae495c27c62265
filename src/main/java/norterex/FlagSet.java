/*
 * Tri-state flags indexed by an entry's stage. presentBits records that a flag was set at all, and
 * trueBits records that it was set to true.
 */
package norterex;

import java.util.BitSet;

class FlagSet {
	private final BitSet presentBits;
	private final BitSet trueBits;
	
	protected FlagSet (final int size) {
		this.presentBits = new BitSet(size);
		this.trueBits = new BitSet(size);
	}
	
	protected void setFlag (final FileStatusEntry2 entry, final boolean value) {
		final int stage = entry.getStage();
		this.presentBits.set(stage);
		// A false value only marks presence, and a later false never clears an earlier true.
		if (value) {
			this.trueBits.set(stage);
		}
	}
	
	/**
	 * With resolve this returns the stored value, and without it returns whether any value was
	 * stored, so an unset stage reads false either way.
	 */
	protected boolean getFlag (final FileStatusEntry2 entry, final boolean resolve) {
		final int stage = entry.getStage();
		if (resolve) {
			return this.trueBits.get(stage);
		}
		return this.presentBits.get(stage);
	}
}
