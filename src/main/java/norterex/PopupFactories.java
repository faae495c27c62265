package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The pop-up menus of the selection (RESOURCE_POPUP, POPUP_MENU). */
public final class PopupFactories {
    private PopupFactories() {
    }

    /** The menu of the selected files: the window's actions, those that don't apply to the files disabled. */
    @NotNull
    public static ActionFactory createResourcePopup(@NotNull UseCaseProvider provider) {
        return new ContextUseCaseFactory("File Menu", provider, UseCaseProvider.FILES, false, List.of());
    }

    /** The actions that apply to the selection, then the file menu, Download and the context menu where they apply. */
    @NotNull
    public static ActionFactory createPopupMenu(@NotNull UseCaseProvider provider, @NotNull ActionBase resourcePopup, @NotNull ActionBase download,
                                                @NotNull ActionBase contextMenu) {
        return new ContextUseCaseFactory("Pop-up Menu", provider, UseCaseProvider.ANY, true, List.of(resourcePopup, download, contextMenu));
    }
}
