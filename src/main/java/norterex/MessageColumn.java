package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MessageColumn extends TextColumn {
    private final LogSinkDispatcher dispatcher;
    final RebaseInteractivePage owner;

    MessageColumn(final RebaseInteractivePage owner, final String s) {
        super(s);
        this.dispatcher = new LogSinkDispatcher();
        this.owner = owner;
    }

    @Nullable
    protected String messageOf(@NotNull final RebaseTodoItem rebaseTodoItem) {
        return rebaseTodoItem.getMessage();
    }

    protected void applyMessage(@NotNull final RebaseTodoItem rebaseTodoItem, @NotNull final DescriptionBuilder cell) {
        // The sink is looked up on each render rather than kept in a field.
        final NullSink sink = this.dispatcher.getSink(this.owner.parent);
        LogSinkDispatcher.dispatch(rebaseTodoItem.getMessage(), sink, cell);
    }

    @Override
    protected void applyMessage(@NotNull final Object o, @NotNull final DescriptionBuilder cell) {
        this.applyMessage((RebaseTodoItem)o, cell);
    }

    @Nullable
    @Override
    protected String messageOf(@NotNull final Object o) {
        return this.messageOf((RebaseTodoItem)o);
    }
}
