package norterex;

/** The common injector factories. */
public final class InjectorFactories {
    /** Injects nothing: the process uses its own credential helpers. */
    public static final InjectorFactory DEFAULT = (path, verbose, extraArgs) -> new Injector() {
    };

    private InjectorFactories() {
    }
}
