/*
 * Appends each input string to the description builder unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class StringConsumerAdapter implements StringConsumer {

	@Override
	public void accept(@NotNull String input, @NotNull DescriptionBuilder out) {
		out.append(input);
	}
}
