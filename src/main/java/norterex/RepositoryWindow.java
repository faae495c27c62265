package norterex;

import org.jetbrains.annotations.NotNull;

/** The repository window a view lives in: its view settings and its project. */
interface RepositoryWindow {
    @NotNull
    ViewSettings getViewSettings();

    @NotNull
    Project getProject();

    interface Project {
        @NotNull
        ProjectConfig getConfig();
    }
}
