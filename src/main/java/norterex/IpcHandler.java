package norterex;

// the program's IPC server as seen by the processes it starts: the local port they connect to
public interface IpcHandler {
    int getPort();
}
