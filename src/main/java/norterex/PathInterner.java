/*
 * Turns byte paths separated by byte 47 (ASCII '/') into Range objects, reusing the Ranges of the
 * parent directories shared with the previous path. pathStack[d] holds the Range for the first d
 * segments of the previous path, and lastPath/lastLength hold its bytes. Each call updates both,
 * so results depend on the order of calls.
 */
package norterex;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

public class PathInterner {
   private static final boolean VERIFY = ConfigDefault.isDebugBuild();
   private final Range[] pathStack;
   private final byte[] scratch;
   private byte[] lastPath;
   private int lastLength;

   public PathInterner() {
      // Paths are limited to 32768 bytes and 1023 segments below the root.
      this.pathStack = new Range[1024];
      this.scratch = new byte[32768];
      this.lastPath = new byte[0];
      this.pathStack[0] = Range.ROOT;
   }

   public Range intern(byte[] bs, int len) {
      return this.internPath(bs, len, false);
   }

   // Reuses the parent entries shared with the previously interned path.
   private Range internPath(byte[] bs, int len, boolean stable) {
      if (len == 0) {
         return Range.ROOT;
      } else {
         Check.isTrue(bs[0] != 47);
         int depth = 0;
         int segmentStart = 0;
         int i = 0;

         // Walks the prefix both paths share, adding one depth per separator. Example: after
         // "a/b/c", interning "a/b/d" stops at the mismatch with depth 2, so only "d" is built, as
         // a child of pathStack[2], the Range of "a/b".
         while(i < Math.min(len, this.lastLength) && (i >= len || bs[i] == this.lastPath[i])) {
            if (i == len || bs[i] == 47) {
               ++depth;
               segmentStart = i + 1;
               i++;
            } else {
               i++;
            }
         }

         // The previous path is a whole parent directory, as with "a/b" before "a/b/c", so its
         // last segment counts as shared too.
         if (i < len && i == this.lastLength && bs[i] == 47) {
            ++depth;
            i++;
            segmentStart = i;
         }

         Range entry = this.pathStack[depth];
         if (segmentStart < len) {
            while(i <= len) {
               if (i == len || bs[i] == 47) {
                  entry = Range.child(entry, this.decodeUtf8(bs, segmentStart, i - segmentStart));
                  this.pathStack[++depth] = entry;
                  segmentStart = i + 1;
               }

               i++;
            }
         }

         if (stable) {
            this.lastPath = bs;
         } else {
            System.arraycopy(bs, 0, this.scratch, 0, len);
            this.lastPath = this.scratch;
         }

         this.lastLength = len;
         if (VERIFY) {
            Check.isTrue(Range.of(this.decodeUtf8(bs, 0, len)).equals(entry));
         }

         return entry;
      }
   }

   private @NotNull String decodeUtf8(byte[] bs, int i, int len) {
      return new String(bs, i, len, StandardCharsets.UTF_8);
   }
}
