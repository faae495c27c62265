/*
 * Text token with its start and end offsets and whether it can be selected; toString returns the
 * token text.
 */
package norterex;

class ParsedToken {
    private final String text;
    final boolean selectable;
    final int startOffset;
    final int endOffset;

    protected ParsedToken(String text, boolean selectable, int startOffset, int endOffset) {
        this.text = text;
        this.selectable = selectable;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
