package norterex;

/** The state that the client environments of one run share; made once per run by a ClientEnvironmentCreator. */
public final class ClientGlobals {
}
