package norterex;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

/** A git-svn remote of a repository (an svn-remote.&lt;id&gt; section). */
public final class SvnRemote {
    private final SvnLocation location;
    private SvnUrl url;
    private SvnLayout layout;

    /** The remote {@code id} of {@code repository}, at {@code url}, with the layout {@code config} gives it. */
    public SvnRemote(@NotNull GitRepository repository, @NotNull SvnUrl url, @NotNull GitRepository.Config config, @NotNull String id) {
        this(new SvnLocation(id));
        this.url = url;
        this.layout = SvnLayout.read(config.getGitConfig(), id, true);
    }

    public SvnRemote(@NotNull SvnLocation location) {
        this.location = location;
    }

    @NotNull
    public SvnLocation getLocation() {
        return location;
    }

    @NotNull
    public SvnUrl getUrl() {
        return url;
    }

    @NotNull
    public SvnLayout getLayout() {
        return layout;
    }

    /** The root URL of the SVN repository the remote lies in, as the server reports it. */
    @NotNull
    @SneakyThrows
    public SvnUrl getRepositoryRoot() {
        DAVRepositoryFactory.setup();
        SVNRepositoryFactoryImpl.setup();
        FSRepositoryFactory.setup();
        SVNRepository repository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(url.toString()));
        try {
            return SvnUrl.parse(repository.getRepositoryRoot(true).toString());
        } finally {
            repository.closeSession();
        }
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
