package norterex;

/** How a {@link RepoWatch} walks a repository; DEFAULT does not follow symbolic links. */
public enum ScanPolicy {
    DEFAULT
}
