package norterex;

// the application's access to Mercurial repositories, the counterpart of com.miratra.norterex.GitContext
public interface HgContext {
}
