/*
 * Converts repository path segments between Java strings and bytes in a configurable charset, with
 * UTF-8 used when none is given, and uses percent escapes for what that charset can't carry.
 * encode walks the string through encodeAt and writes plain bytes, charset bytes or a '%' followed
 * by the UTF-8 bytes as hex. decode runs the charset decoder over the bytes and escapes
 * undecodable bytes as %00XX. It then rescans the decoded text through decodeAt to turn hex
 * escapes back into characters. The encoder and decoder are created on first use and kept in
 * fields, and charset lookup failures surface as VcsException.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.util.SVNEncodingUtil;

public class PathEncoder implements PathEncoding {

    /**
     * Charset name used in both directions and in every error message; never null, because the
     * constructor substitutes UTF-8.
     */
    @NotNull
    private final String encodingName;

    /**
     * Built lazily by getEncoder and reused; encodeAt consults it only for characters that are
     * neither '%' nor accepted by PathMatcher, so a bad charset name goes unnoticed until such a
     * character appears.
     */
    @Nullable
    private CharsetEncoder encoder;

    /**
     * Built lazily by getDecoder; decodeBytes resets it before its first pass and after every
     * pass.
     */
    @Nullable
    private CharsetDecoder decoder;

    /**
     * The name is not validated here; a bad one fails only at the first charset lookup.
     */
    public PathEncoder(@Nullable String encodingName) {
        final String fallbackEncoding = "UTF-8";
        if (encodingName == null) {
            this.encodingName = fallbackEncoding;
        } else {
            this.encodingName = encodingName;
        }
        this.encoder = null;
    }

    @Override
    @NotNull
    public byte[] encode(@NotNull final String pathPart) throws VcsException {
        final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            encodeString(pathPart, outStream);
            byte[] bytes = outStream.toByteArray();
            return bytes;
        } catch (UnsupportedEncodingException e) {
            throw encodingException(e);
        } catch (IOException e) {
            throw new ValueFormatException(e);
        } finally {
            StreamUtils.closeQuietly(outStream);
        }
    }

    @Override
    @NotNull
    public String decode(@NotNull byte[] bytes) {
        StringBuilder result = new StringBuilder();

        // Bytes the charset can't decode come back as %00XX escapes instead of causing a failure.
        decodeBytes(bytes, result);

        String resultString = result.toString();
        return resultString;
    }

    @Override
    public String normalize(String path) throws VcsException {
        try {
            // Reads the encoded bytes back in the same charset, so escapes made by encode stay in
            // the result as text; with UTF-8 a newline becomes "%000a".
            byte[] bytes = encode(path);
            return new String(bytes, encodingName);
        } catch (UnsupportedEncodingException e) {
            throw encodingException(e);
        } catch (UnsupportedCharsetException e) {
            throw encodingException(e);
        } catch (IllegalCharsetNameException e) {
            throw illegalCharsetException(e);
        }
    }

    private void encodeString(@NotNull String pathPart, @NotNull ByteArrayOutputStream outStream) throws IOException {
        // encodeAt returns the next unread index (1 step, 2 for a surrogate pair, 5 for a %00XX
        // escape), and no step passes the string's end.
        int position = 0;
        while(position < pathPart.length()) {
            int nextPos = encodeAt(pathPart, position, outStream);
            position = nextPos;
        }
    }

    private int encodeAt(@NotNull String pathPart, int position, @NotNull ByteArrayOutputStream outStream) {
        // Checks run in priority order: '%' first so escapes are read before any other rule, then
        // characters PathMatcher accepts, then surrogate pairs, then characters the charset
        // supports; control characters skip the plain and charset routes.
        final char currentChar = pathPart.charAt(position);
        if (isPercent(currentChar)) {
            return encodeEscape(pathPart, position, outStream);
        }

        if (isUnreserved(currentChar) && !SVNEncodingUtil.isASCIIControlChar(currentChar)) {
            writeAscii(currentChar, outStream);
            return position + 1;
        }

        // Both halves of a pair are tested and written together, as charset bytes or as one UTF-8
        // escape, and the position advances by 2.
        if (Character.isHighSurrogate(currentChar) && position + 1 < pathPart.length()
                && Character.isLowSurrogate(pathPart.charAt(position + 1))) {
            final String pair = pathPart.substring(position, position + 2);
            if (getEncoder().canEncode(pair)) {
                writeInCharset(pair, outStream);
            } else {
                writeUtf8Escaped(pair, outStream);
            }
            return position + 2;
        }

        if (canEncode2(currentChar) && !SVNEncodingUtil.isASCIIControlChar(currentChar)) {
            writeInCharset(currentChar, outStream);
            return position + 1;
        }

        // Everything else becomes a UTF-8 escape, such as %000a for a newline or %c3a9 for é when
        // the charset lacks it.
        writeUtf8Escaped(currentChar, outStream);
        return position + 1;
    }

    @SneakyThrows
    private int encodeEscape(@NotNull String pathPart, int position, @NotNull ByteArrayOutputStream outStream) {
        // "%00" plus a hex pair is a raw byte escape: "%00e9" writes byte 0xE9 and consumes five
        // characters. Any other hex quad, or fewer than four hex characters, consumes only the '%'
        // and leaves the rest to encodeAt.
        int afterPercentPosition = position + 1;
        if (hasHexQuadAt(pathPart, afterPercentPosition)) {
            if (isDoubleZeroAt(pathPart, afterPercentPosition)) {
                int doubleZeroPartIndex = afterPercentPosition + "00".length();
                // parseHexByte turns "e9" into 233, the cast wraps it to -23, and write keeps the
                // low eight bits, so 0xE9 reaches the stream.
                byte byteToWrite = parseHexByteAt(pathPart, doubleZeroPartIndex, doubleZeroPartIndex + 2);
                outStream.write(byteToWrite);
                return position + "%".length() + "00".length() + 2;
            } else {
                // for escaped % i.e. just %0025
                outStream.write("%0025".getBytes());
            }
        } else {
            outStream.write('%');
        }
        return position + 1;
    }

    private byte parseHexByteAt(@NotNull String pathPart, int firstPartIndex, int secondPartIndex) {
        return parseHexByte(pathPart.subSequence(firstPartIndex, secondPartIndex));
    }

    /**
     * Reads two characters without bounds checks; encodeEscape calls it only after hasHexQuadAt
     * succeeds.
     */
    private boolean isDoubleZeroAt(@NotNull String pathPart, int position) {
        String doubleZeroString = "00";
        return pathPart.charAt(position) == doubleZeroString.charAt(0) && pathPart.charAt(position + 1) == doubleZeroString.charAt(1);
    }

    private boolean hasHexQuadAt(@NotNull String pathPart, int position) {
        // The length check comes first, so a trailing "%1" or "%abc" counts as no quad instead of
        // throwing.
        if (position + 4 > pathPart.length()) {
            return false;
        }
        return isAllHex(pathPart.substring(position, position + 4));
    }

    /**
     * Reads without bounds checks; decodeAt confirms that four characters follow before asking for
     * four digits.
     */
    private boolean isHexRun(@NotNull String pathPart, int position, int quantity) {
        for (int i = position; i < position + quantity; i++) {
            char ch = pathPart.charAt(i);
            if (!isHexDigit(ch)) {
                return false;
            }
        }
        return true;
    }

    private boolean isAllHex(@NotNull String pathPart) {
        for (int i = 0; i < pathPart.length(); i++) {
            char ch = pathPart.charAt(i);
            if (!isHexDigit(ch)) {
                return false;
            }
        }
        return true;
    }

    private boolean isHexDigit(char ch) {
        // Accepts both letter cases, although this class writes only lowercase digits.
        return (ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f') || (ch >= 'A' && ch <= 'F');
    }

    private boolean isUnreserved(char currentChar) {
        return PathMatcher.matches(currentChar);
    }

    private boolean isPercent(char currentChar) {
        return currentChar == '%';
    }

    private void writeAscii(char currentChar, @NotNull ByteArrayOutputStream outStream) {
        // write(int) keeps only the low eight bits of the char.
        outStream.write(currentChar);
    }

    @SneakyThrows
    private void writeInCharset(char currentChar, @NotNull ByteArrayOutputStream outStream) {
        writeInCharset(String.valueOf(currentChar), outStream);
    }

    @SneakyThrows
    private void writeInCharset(@NotNull String text, @NotNull ByteArrayOutputStream outStream) {
        // Converts by charset name rather than through the cached encoder; an unknown name throws
        // UnsupportedEncodingException silently up to encode.
        byte[] bytes = text.getBytes(getEncodingName());
        outStream.write(bytes);
    }

    @SneakyThrows
    private void writeUtf8Escaped(char currentChar, @NotNull ByteArrayOutputStream outStream) {
        writeUtf8Escaped(String.valueOf(currentChar), outStream);
    }

    @SneakyThrows
    private void writeUtf8Escaped(@NotNull String text, @NotNull ByteArrayOutputStream outStream) {
        // A single byte gets one "00" pad, so a newline becomes "%000a", the form that
        // encodeEscape and decodeEscapeAt read. Longer sequences are unpadded: é (C3 A9) becomes
        // "%c3a9".
        byte[] bytes = text.getBytes("UTF-8");
        // One char or one surrogate pair needs at most four UTF-8 bytes, which is inside this
        // bound.
        Check.isTrue(bytes.length <= 6);
        outStream.write('%');
        for (int i = 0; i < 2 - bytes.length; i++) {
            writeHexDigit((byte) 0, outStream);
            writeHexDigit((byte) 0, outStream);
        }
        for (byte currentByte : bytes) {
            byte firstByte = highNibble(currentByte);
            byte secondByte = lowNibble(currentByte);
            writeHexDigit(firstByte, outStream);
            writeHexDigit(secondByte, outStream);
        }
    }

    private static byte highNibble(byte byteToWrite) {
        // The mask strips sign extension: byte 0xC3 is -61, shifts to -4, and & 0xF gives 12.
        return (byte) ((byteToWrite >> 4) & 0xF);
    }

    private static byte lowNibble(byte byteToWrite) {
        return (byte) (byteToWrite & 0xF);
    }

    private void writeHexDigit(byte currentByte, @NotNull ByteArrayOutputStream outStream) {
        // forDigit returns lowercase letters, so 12 becomes 'c'.
        outStream.write((byte) Character.forDigit(currentByte, 16));
    }

    private void decodeBytes(@NotNull byte[] bytes, @NotNull StringBuilder result) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        // room for a full "%00XX" escape for every byte
        int charBufferSize = (byteBuffer.limit() * ("%".length() + "00".length() + 2));
        CharBuffer buffer = CharBuffer.allocate(charBufferSize);
        // Clears any state left over from an earlier call.
        getDecoder().reset();
        while (byteBuffer.hasRemaining()) {
            buffer.clear();
            // With endOfInput false, the decoder stops before an incomplete trailing sequence and
            // returns underflow with those bytes unread.
            CoderResult decodeResult = getDecoder().decode(byteBuffer, buffer, false);
            buffer.flip();
            appendDecoded(buffer, result);
            // An error leaves the offending bytes at byteBuffer's position; they are consumed here
            // as escapes, and decoding resumes after them. In UTF-8 a lone 0xFF becomes "%00ff".
            if (decodeResult.isError()) {
                int errorLen = decodeResult.length();
                appendRawBytes(byteBuffer, errorLen, result);
            } else if (decodeResult.isUnderflow()) {
                appendRawBytes(byteBuffer, byteBuffer.remaining(), result);
            }
            getDecoder().reset();
        }
        // finish the decoder's end-of-input handling
        getDecoder().decode(byteBuffer, buffer, true);
        getDecoder().flush(buffer);
    }

    /**
     * Each get advances byteBuffer, so the next decode pass starts after the escaped bytes.
     */
    private void appendRawBytes(ByteBuffer byteBuffer, int errorLen, StringBuilder result) {
        for (int i = 0; i < errorLen; i++) {
            byte currentByte = byteBuffer.get();
            appendEscapedByte(currentByte, result);
        }
    }

    private void appendDecoded(CharBuffer buffer, StringBuilder result) {
        // Reads from position 0 to the limit set by flip, then rescans the text. Escapes written
        // by appendRawBytes go straight to result and are never rescanned.
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < buffer.limit(); i++) {
            builder.append(buffer.get());
        }
        String decodedString = builder.toString();
        int index = 0;
        while (index < decodedString.length()) {
            index = decodeAt(index, decodedString, result);
        }
    }

    private void appendEscapedByte(byte currentByte, StringBuilder result) {
        result.append('%');
        result.append("00");
        result.append(Character.forDigit(highNibble(currentByte),16));
        result.append(Character.forDigit(lowNibble(currentByte),16));
    }

    private int decodeAt(int index, @NotNull String decodedString, @NotNull StringBuilder result) {
        final char currentChar = decodedString.charAt(index);
        if (isPercent(currentChar)) {
            // index + 4 < length guarantees that four characters follow the '%', so
            // isEscapedPercentAt and isPercentZeroZeroAt can read five characters safely.
            if (index + 4 < decodedString.length() && isHexRun(decodedString, index + 1, 4)) {
                return decodeEscapeAt(index, decodedString, result);
            } else {
                return appendPercent(index, result);
            }
        }
        // ASCII control characters are written back as a %00 escape followed by their hex code
        else if (SVNEncodingUtil.isASCIIControlChar(currentChar)) {
            byte currentByte = (byte) currentChar;

            char highNibble = Character.forDigit(highNibble(currentByte), 16);
            char lowNibble = Character.forDigit(lowNibble(currentByte), 16);

            // The indexes returned by appendChar are ignored here; only index + 1 below advances
            // the scan.
            appendChar(0, result, '%');
            appendChar(0, result, '0');
            appendChar(0, result, '0');
            appendChar(0, result, highNibble);
            appendChar(0, result, lowNibble);

            return index + 1;
        } else {
            return appendChar(index, result, currentChar);
        }
    }

    private int appendChar(int index, @NotNull StringBuilder result, char symbol) {
        result.append(symbol);
        return index + 1;
    }

    private int appendPercent(int index, @NotNull StringBuilder result) {
        return appendChar(index, result, '%');
    }

    private int decodeEscapeAt(int index, @NotNull String decodedString, @NotNull StringBuilder result) {
        // "%0025" maps back to '%', undoing encodeEscape. After "%00", at most two bytes are read:
        // "%000a" gives a newline and advances five characters.
        if (isEscapedPercentAt(index, decodedString)) {
            appendPercent(index, result);
            return index + "%0025".length();
        } else if (isPercentZeroZeroAt(index, decodedString)) {
            int startIndex = index + "%00".length();
            int bytesCounter = decodeUtf8Run(startIndex, decodedString, result, 2);
            if (bytesCounter != -1) {
                return startIndex + bytesCounter * 2;
            }
        }

        // Otherwise up to six bytes are read right after the '%': "%c3a9" yields é and advances
        // five characters. On failure only the '%' is kept, and scanning resumes at the first
        // digit.
        int startIndex = index + "%".length();
        int bytesCounter = decodeUtf8Run(startIndex, decodedString, result, Integer.MAX_VALUE);
        if (bytesCounter == -1) {
            // some invalid percent escape
            return appendPercent(startIndex - 1, result);
        }
        return startIndex + bytesCounter * 2;
    }

    private int decodeUtf8Run(int index, String decodedString, StringBuilder result, int maxBytes) {
        // Reads hex pairs, at most min(maxBytes, six, half the characters left), and stops at the
        // first non-hex pair. For "c3a9xy", the pair "xy" stops the scan, C3 A9 gives é, and 2 is
        // returned. Only one char fits in the buffer, so "4142" yields 'A' and 1, and "42" is then
        // read as plain text.
        int combiningEscapeLimit = 12 / 2; // at most six hex-encoded bytes, i.e. twelve digits
        int effectiveBytesNum = Math.min(decodedString.length() - index, combiningEscapeLimit * 2);
        int proccessedBytes = Math.min(effectiveBytesNum / 2, maxBytes);
        byte[] decodableBytes = new byte[proccessedBytes];
        int iterCounts = 0;
        for (int i = 0; i < proccessedBytes; i++) {
            CharSequence hex = decodedString.subSequence(index + i * 2, index + (i + 1) * 2);
            if (!isHexDigit(hex.charAt(0)) || !isHexDigit(hex.charAt(1))) {
                // some invalid percent escape
                break;
            }
            byte parseResult = parseHexByte(hex);
            decodableBytes[i] = parseResult;
            iterCounts++;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(decodableBytes, 0, iterCounts);
        CharBuffer charBuffer = CharBuffer.allocate(1);
        Charset utf8 = lookupCharset("UTF-8");
        // A fresh decoder reports malformed input instead of replacing it, so a bad leading byte
        // produces no char and -1 is returned.
        CharsetDecoder utf8Decoder = utf8.newDecoder();
        utf8Decoder.reset();
        utf8Decoder.decode(byteBuffer, charBuffer, true);
        int bytesConsumed = byteBuffer.position();
        charBuffer.flip();
        if (charBuffer.limit() == 0) {
            return -1;
        }
        result.append(charBuffer.get());
        return bytesConsumed;
    }

    private byte parseHexByte(@NotNull CharSequence charSequence) {
        // Callers pass two hex digits, so parseInt returns 0 to 255, and the cast maps 128 to 255
        // onto negative bytes.
        return (byte) Integer.parseInt(String.valueOf(charSequence), 16);
    }

    private boolean isEscapedPercentAt(int index, @NotNull String decodedString) {
        // Reads five characters from index without bounds checks, relying on decodeAt's length
        // check; isPercentZeroZeroAt relies on it the same way.
        String escapedPercent = "%0025";
        for(int i = 0; i < escapedPercent.length(); i++) {
            if (decodedString.charAt(i + index) != escapedPercent.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private boolean isPercentZeroZeroAt(int index, @NotNull String decodedString) {
        String doubleZero = "%00";
        for(int i = 0; i < doubleZero.length(); i++) {
            if (decodedString.charAt(i + index) != doubleZero.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    @NotNull
    private String getEncodingName() {
        return encodingName;
    }

    private boolean canEncode2(char c) {
        return getEncoder().canEncode(String.valueOf(c));
    }

    @NotNull
    private CharsetDecoder getDecoder() {
        if (decoder == null) {
            decoder = getCharset().newDecoder();
        }
        return decoder;
    }

    @NotNull
    private CharsetEncoder getEncoder() {
        if (encoder == null) {
            encoder = getCharset().newEncoder();
        }
        return encoder;
    }

    @NotNull
    private Charset getCharset() {
        return lookupCharset(getEncodingName());
    }

    @NotNull
    @SneakyThrows
    private Charset lookupCharset(@NotNull String s) {
        try {
            // Both lookup failures become a VcsException that names the configured encoding, even
            // for the UTF-8 lookup in decodeUtf8Run. @SneakyThrows lets them escape although no
            // throws clause is declared, so decode can raise them too.
            return Charset.forName(s);
        } catch (IllegalCharsetNameException e) {
            throw illegalCharsetException(e);
        } catch (UnsupportedCharsetException e) {
            throw encodingException(e);
        }
    }

    private VcsException encodingException(Exception e) {
        return new VcsException("Unsupported path encoding '" + getEncodingName() + "', please check the repository configuration", e);
    }

    private VcsException illegalCharsetException(IllegalCharsetNameException e) {
        return new VcsException("Illegal path encoding '" + getEncodingName() + "', please check the repository configuration", e);
    }
}
