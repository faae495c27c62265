/*
 * Pairs a GitFlowContext with a boolean flag; toString gives only the flag, for example "true".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class FlaggedValue {
	private final GitFlowContext value;
	private final boolean flag;

	public FlaggedValue( @NotNull GitFlowContext value, boolean flag ) {
		this.value = value;
		this.flag = flag;
	}

	@Override
	public String toString() {
		return String.valueOf(this.flag);
	}

	@NotNull
	public GitFlowContext getValue() {
		return this.value;
	}

	public boolean getFlag() {
		return this.flag;
	}
}
