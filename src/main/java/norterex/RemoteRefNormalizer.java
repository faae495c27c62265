/*
 * Rewrites remote refs that end in a trunk, branches or tags directory into SVN refs of the path
 * above it, keeping the revision; any other ref is returned unchanged.
 */
package norterex;

class RemoteRefNormalizer implements RefMapper {
   @Override
   public SvnBranchRef mapRef(String remoteName, SvnBranchRef remoteRef) {
      SvnRefName refName = remoteRef.getName();
      if (!SvnRefKind.REMOTE_REF.equals(remoteRef.getKind())) {
         return remoteRef;
      } else {
         String path = refName.toString();
         // A trunk segment comes last, so one segment is stripped; a branches or tags segment
         // comes second to last, so two are stripped.
         if (StandardLayout.isTrunk(PathMatcher.getName(path))) {
            return new SvnBranchRef(SvnRefName.of(PathUtil.fromRelativePath(PathMatcher.stripLastSegment(path))), SvnRefKind.SVN_REF, refName.getRevision());
         } else {
            String pathWithoutTrailingColon = PathMatcher.stripLastSegment(path);
            String module = PathMatcher.getName(pathWithoutTrailingColon);
            return !StandardLayout.isBranches(module) && !StandardLayout.isTags(module)
               ? remoteRef
               : new SvnBranchRef(SvnRefName.of(PathUtil.fromRelativePath(PathMatcher.stripLastSegment(pathWithoutTrailingColon))), SvnRefKind.SVN_REF, refName.getRevision());
         }
      }
   }
}
