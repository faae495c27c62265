/*
 * Wraps one JGit FS obtained from FS.detect() as a shared singleton. Execute-bit,
 * case-sensitivity, lock-retry and shell queries go to that detected instance, and git executable
 * discovery yields null.
 */
package norterex;

import java.io.File;

/**
 * FS implementation that delegates to the FS detected once by org.eclipse.jgit.util.FS.detect(),
 * returns itself as new instance and ensures that gitExe isn't autodetected.
 */
public class DetectedFS extends org.eclipse.jgit.util.FS {
    public static final DetectedFS INSTANCE = new DetectedFS();

    /**
     * Detection runs once per DetectedFS object, and through INSTANCE that means once per class
     * load.
     */
    private final org.eclipse.jgit.util.FS delegate = org.eclipse.jgit.util.FS.detect();

    /**
     * Returns this object rather than a copy, so code asking for a fresh FS keeps sharing INSTANCE
     * and its delegate.
     */
    public org.eclipse.jgit.util.FS newInstance() {
        return this;
    }

    @Override
    public boolean supportsExecute() {
        return delegate.supportsExecute();
    }

    @Override
    public boolean isCaseSensitive() {
        return delegate.isCaseSensitive();
    }

    @Override
    public boolean canExecute(File f) {
        return delegate.canExecute(f);
    }

    @Override
    public boolean setExecute(File f, boolean canExec) {
        return delegate.setExecute(f, canExec);
    }

    @Override
    public boolean retryFailedLockFileCommit() {
        return delegate.retryFailedLockFileCommit();
    }

    protected File discoverGitExe() {
        return null;
    }

    @Override
    public ProcessBuilder runInShell(String cmd, String[] args) {
        return delegate.runInShell(cmd, args);
    }
}
