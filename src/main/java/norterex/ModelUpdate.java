package norterex;

import org.jetbrains.annotations.NotNull;

/** Hands what a model loader loaded to the model's listeners; runs on the UI thread. */
interface ModelUpdate {
    void apply(@NotNull AbstractModelLoader loader);
}
