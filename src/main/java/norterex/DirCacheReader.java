/*
 * Parses a Git index (dircache) by checking the DIRC header and version 2 or 3, decoding each
 * entry and handing its fields to a DirCacheVisitor, then skipping extensions until only the
 * 20-byte trailer is left. When checking is requested, the bytes consumed are fed in stream order
 * to a SHA-1 digest, which is compared with that trailer, and the trailer becomes the result.
 * readStream and readFile return null when the visitor stops early, and readFile also does so when
 * the file is absent. readChecksum reads only the last 20 bytes, without parsing.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DirCacheReader {

  private static final byte[] SIGNATURE = {'D', 'I', 'R', 'C'}; 
  /**
   * Zero bytes fed to the digest in place of skipped entry padding, which never exceeds 8 bytes.
   */
  private static final byte[] PADDING = new byte[8]; 

  /**
   * Null when checking is off, which turns both update helpers into no-ops.
   */
  private final MessageDigest digest;
  /**
   * Set only after the whole stream, trailer included, has been read.
   */
  private CommitId result;

  @Nullable 
  public static CommitId readStream( InputStream stream, DirCacheVisitor visitor, boolean checkDigest ) throws GitException2 {
    try {
      DirCacheReader reader = new DirCacheReader( checkDigest );
      // False means the visitor asked to stop before the extensions and trailer were read.
      if( !reader.parseStream( stream, visitor ) ) {
        return null;
      }
      return reader.result;
    } catch( IOException e ) {
      throw new GitException2( e );
    }
  }

  @Nullable 
  public static CommitId readFile( Path file, DirCacheVisitor visitor, boolean checkDigest ) throws GitException2 {
    try( InputStream stream = Files.newInputStream( file ) ) {
      return readStream( stream, visitor, checkDigest );
    } catch( NoSuchFileException e ) {
      return null;
    } catch( IOException e ) {
      throw new GitException2( e );
    }
  }

  @Nullable 
  public static CommitId readChecksum( @NotNull Path file ) throws GitException2 {
    try( FileChannel channel = FileChannel.open( file, StandardOpenOption.READ ) ) {
      long fileSize = channel.size();
      // Anything shorter cannot hold the 20-byte SHA-1 trailer.
      if( fileSize < 20 ) {
        throw new GitException2( "Invalid dircache: no checksum" );
      }
      ByteBuffer buffer = ByteBuffer.allocate( 20 );
      channel.read( buffer, fileSize - 20 );
      return IdConverter.toCommitId( RawObjectId.fromRaw( buffer.array() ) );
    } catch( NoSuchFileException e ) {
      return null;
    } catch( IOException e ) {
      throw new GitException2( e );
    }
  }

  private DirCacheReader( boolean checkDigest ) {
    digest = checkDigest ? newSha1Digest() : null;
  }

  @SuppressWarnings("checkstyle:MagicNumber")
  private boolean parseStream( InputStream stream, DirCacheVisitor visitor ) throws IOException, GitException2 {
    InputStream input = StreamUtil.wrap( stream );
    byte[] headerBuf = new byte[ 20 ];
    // Only the 12 header bytes (signature, version, entry count) are read here; the buffer is 20
    // bytes so it can be reused for the trailer.
    StreamUtil.readFully( input, headerBuf, 0, 12 );
    updateDigest( headerBuf, 0, 12 );
    if( !hasSignature( headerBuf ) ) {
      throw new IOException( "Invalid dircache: no DIRC file" );
    }
    int version = readInt( headerBuf, 4 );
    if( version != 2 && version != 3 ) {
      throw new IOException( "Invalid dircache: unknown version " + version );
    }
    int entryCount = readInt( headerBuf, 8 );
    // The count is read as a signed int, so a value of 2^31 or more shows up as negative.
    if( entryCount < 0 ) {
      throw new IOException( "Invalid dircache: too many entries" );
    }
    byte[] buffer = new byte[ 64 ];
    for( int i = 0; i < entryCount; i++ ) {
      // The fixed part is ctime and mtime (8 each), six 4-byte fields, the 20-byte id at offset 40
      // and 2 flag bytes at offset 60.
      StreamUtil.readFully( input, buffer, 0, 62 );
      int flags2 = 0;
      int length1 = 62;
      if( isExtended( buffer ) ) {
        length1 = 64;
        StreamUtil.readFully( input, buffer, 62, 2 );
        // Shifting into the upper half lines the bits up with the 0x20000000 and 0x40000000 masks;
        // 0x9fffffff rejects every other bit.
        flags2 = readUnsignedShort( buffer, 62 ) << 16;
        if( (flags2 & 0x9fffffff) != 0 ) {
          throw new IOException( "Invalid entry at index " + i );
        }
      }
      updateDigest( buffer, 0, length1 );
      // The low 12 bits of the flags hold the name length.
      int nameLen = readUnsignedShort( buffer, 60 ) & 0xfff;
      int didread = 0;
      byte[] nameBytes;
      if( nameLen < 0xfff ) { // 12 flag bits allow for max length 0xFFF
        //implicit termination with 0 byte, not included in name length
        nameBytes = new byte[ nameLen ];
        StreamUtil.readFully( input, nameBytes, 0, nameBytes.length );
        updateDigest( nameBytes, 0, nameBytes.length );
      } else {
        ByteArrayOutputStream namebuf = new ByteArrayOutputStream();
        int read = 0;
        byte[] readBuffer = new byte[ 0xfff ];
        StreamUtil.readFully( input, readBuffer, 0, readBuffer.length );
        namebuf.write( readBuffer );
        while( true ) {
          read = input.read();
          if( read < 0 ) {
            throw new EOFException();
          } else if( read == 0 ) {
            nameBytes = namebuf.toByteArray();
            nameLen = nameBytes.length;
            // the terminating 0 byte has already been consumed
            didread = 1;
            updateDigest( nameBytes, 0, nameLen );
            updateDigestByte( (byte)0 );
            break;
          }
          namebuf.write( read );
        }
      }
      // Rounds the entry up to the next multiple of 8, with room for at least one NUL. For
      // example, 62 + 5 = 67 rounds to 72, giving 5 bytes; didread removes the NUL that was
      // already consumed.
      int padding = (length1 + nameLen + 8 & 0xfffffff8) - (length1 + nameLen) - didread;
      if( padding > 0 ) {
        StreamUtil.skipFully( input, padding );
        updateDigest( PADDING, 0, padding );
      }
      // Offset 36 follows the two 8-byte timestamps and five 4-byte fields.
      int fileSize = readInt( buffer, 4 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + 4 );
      RawObjectId objectId = IdConverter.toRaw( ObjectId.fromRaw( buffer, 4 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + 4 ) );
      if( objectId == null ) {
        throw new GitException2( "Invalid NULL id for index entry." );
      }
      int flags = buffer[ 60 ];
      // Bits 4 and 5 of the high flag byte give the merge stage.
      Stage stage = Stage.of( buffer[ 60 ] >>> 4 & 0x3 );
      boolean assumeValid = ( flags & 0x80 ) == 0x80;
      boolean extendedFlag = ( flags & 0x40 ) == 0x40;
      boolean intentToAdd = ( flags2 & 0x20000000 ) == 0x20000000;
      boolean skipWorktree = ( flags2 & 0x40000000 ) == 0x40000000;
      // The mode word sits at offset 24 and is masked to its low 18 bits.
      PathKind mode = PathKind.fromMode( FileMode.fromBits( readInt( buffer, 24 ) & 0x3ffff ) );
      long ctimeNs = readTimestamp( buffer, 0 );
      long mtimeNs = readTimestamp( buffer, 8 );
      // The fourth argument is true when the recorded size is 0 but the id is not the empty
      // blob's. A false return ends parsing without reading the trailer.
      boolean cont = visitor.process( nameBytes, fileSize, objectId, fileSize == 0 && Constants.EMPTY_BLOB_ID.compareTo( buffer, 4 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + 4 ) != 0, stage, assumeValid, extendedFlag, intentToAdd, skipWorktree, mode, ctimeNs, mtimeNs, i, entryCount );
      if( !cont ) {
        return false;
      }
    }
    // Capacity 21 allows the 20 look-ahead bytes plus the single probe byte to be pushed back.
    PushbackInputStream extInput = new PushbackInputStream( input, 21 );

    while( true ) {
      // If the stream ends right after these 20 bytes, they are the trailer; otherwise they begin
      // an extension.
      StreamUtil.readFully( extInput, headerBuf, 0, 20 );
      int c = extInput.read();
      if( c < 0 ) {
        // No more extensions can exist after the SHA-1
        break;
      }
      // Pushing c before bytes 8 to 19 keeps the original order, leaving the stream just past the
      // 8-byte extension header.
      extInput.unread( c );
      extInput.unread( headerBuf, 8, headerBuf.length - 8 );
      updateDigest( headerBuf, 0, 8 ); // 4 byte ID plus 4 byte length 

      // The length is unsigned 32-bit; anything above Integer.MAX_VALUE cannot fit in a single
      // array.
      long extSize = readUnsignedInt( headerBuf, 4 );
      if( extSize < 0 || extSize > Integer.MAX_VALUE ) {
        throw new IOException( "Invalid extension length " + extSize );
      }
      byte[] extData = new byte[ (int)extSize ];
      StreamUtil.readFully( extInput, extData, 0, extData.length );

      updateDigest( extData, 0, extData.length );
    }

    // When the loop breaks, headerBuf holds the trailer bytes.
    boolean hashValid = digest == null || Arrays.equals( digest.digest(), headerBuf );
    if( !hashValid ) {
      throw new IOException( "Checksum mismatch" );
    }
    result = IdConverter.commitIdOf( RawObjectId.fromRaw( headerBuf ) );
    return true;
  }

  private void updateDigest( byte[] buf, int off, int len ) {
    if( digest == null ) {
      return;
    }
    digest.update( buf, off, len );
  }

  private void updateDigestByte( byte b ) {
    if( digest == null ) {
      return;
    }
    digest.update( b );
  }

  private static MessageDigest newSha1Digest() {
    try {
      return MessageDigest.getInstance( "SHA-1" );
    } catch( NoSuchAlgorithmException e ) {
      throw new CommitNetException( e );
    }
  }

  private static boolean hasSignature( byte[] hdr ) {
    if( hdr.length < SIGNATURE.length ) {
      return false;
    }
    for( int i = 0; i < SIGNATURE.length; i++ ) {
      if( hdr[ i ] != SIGNATURE[ i ] ) {
        return false;
      }
    }
    return true;
  }

  @SuppressWarnings( "checkstyle:MagicNumber" )
  private static int readInt( byte[] buf, int pos ) {
    // Big-endian; the first byte is left unmasked so its sign carries into the result.
    return ((( buf[ pos ] << 8 | buf[ pos + 1 ] & 0xff ) << 8 | buf[ pos + 2 ] & 0xff) << 8 | buf[ pos + 3 ] & 0xff);
  }

  @SuppressWarnings( "checkstyle:MagicNumber" )
  private static long readUnsignedInt( byte[] buf, int pos ) {
    // Big-endian and unsigned, ranging from 0 to 2^32-1.
    return (( long )buf[ pos ] & 0xff) << 24 | ((( buf[ pos + 1 ] & 0xff) << 8 | buf[ pos + 2 ] & 0xff) << 8 | buf[ pos + 3 ] & 0xff);
  }

  @SuppressWarnings( "checkstyle:MagicNumber" )
  private static int readUnsignedShort( byte[] buf, int pos ) {
    return (( buf[ pos ] & 0xff) << 8) | buf[ pos + 1 ] & 0xff;
  }

  @SuppressWarnings( "checkstyle:MagicNumber" )
  private static boolean isExtended( byte[] buffer ) {
    return ( buffer[ 60 ] & 0x40 ) != 0;
  }

  @SuppressWarnings("checkstyle:MagicNumber")
  private static long readTimestamp( byte[] buffer, int pos ) {
    int sec = readInt( buffer, pos );
    int nanoSecFraction = readInt( buffer, pos + 4 );
    // For example, sec 2 and fraction 500 give 2000000500.
    return sec * 1000000000L + nanoSecFraction;
  }

}
