/*
 * A chooser that lists remote entries by display name. Every item it holds must be a RemoteEntry2,
 * because getItemText casts each item to that type before asking for its text.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class RemoteChooser extends EntryChooser {
    RemoteChooser(String title, Composite parent) {
        super(title, parent);
    }

    @NotNull
    protected String getEntryText(@NotNull RemoteEntry2 item) {
        if (item == null){
            $$$reportNull$$$0(0);
        }

        // The display name is the entry's name followed by its description in parentheses.
        String entryText = item.getDisplayName();
        if (entryText == null){
            $$$reportNull$$$0(1);
        }

        return entryText;
    }

    @Override
    @NotNull
    protected String getItemText(@NotNull Object item) {
        // An item that is not a RemoteEntry2 fails here with ClassCastException.
        return this.getEntryText((RemoteEntry2)item);
    }

    /**
     * Always throws. Code 1 means the display name was null and raises IllegalStateException. Code
     * 0 means a null item argument and raises IllegalArgumentException naming position 0.
     */
    private static void $$$reportNull$$$0(int n) {
        String str;
        switch (n) {
            case 1:
                str = "@NotNull method must not return null";
                break;
            default:
                str = "Argument %s for @NotNull parameter must not be null";
        }

        Object[] objects;
        switch (n) {
            case 1:
                objects = new Object[0];
                break;
            default:
                objects = new Object[1];
        }

        switch (n) {
            case 1:
                break;
            default:
                objects[0] = "0";
        }

        String str1 = String.format(str, objects);
        RuntimeException exception;
        switch (n) {
            case 1:
                exception = new IllegalStateException(str1);
                break;
            default:
                exception = new IllegalArgumentException(str1);
        }

        throw exception;
    }
}
