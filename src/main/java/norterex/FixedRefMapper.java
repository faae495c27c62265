/*
 * Maps every branch to one fixed SVN branch ref. mapRef first checks that Range.of(branchName)
 * equals the expected Range, then returns the replacement and ignores targetBranch.
 */
package norterex;

class FixedRefMapper implements RefMapper {
   private final Range expected;
   private final SvnBranchRef replacement;

   public FixedRefMapper(Range expected, SvnBranchRef replacement) {
      this.expected = expected;
      this.replacement = replacement;
   }

   @Override
   public SvnBranchRef mapRef(String branchName, SvnBranchRef targetBranch) {
      Check.isTrue(this.expected.equals(Range.of(branchName)));
      return this.replacement;
   }
}
