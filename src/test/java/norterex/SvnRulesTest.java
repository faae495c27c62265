/*
 * Unit checks, without any UI, of the SVN rules underneath the end-to-end tests. They cover the
 * debug log format and credential masking, the rule table mapping svn:eol-style and svn:mime-type
 * to git text and eol attributes, and parsing of git-svn-id lines in commit messages.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;

import org.junit.jupiter.api.Test;
import org.tmatesoft.svn.util.SVNLogType;

// G12.11 svn:eol-style/svn:mime-type to .gitattributes and back; G12.13 the SVN debug log (time, thread, Basic credentials masked)
class SvnRulesTest {
    @Test
    void trafficLoggedWithCredentialsMasked() {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final TimestampedLog log = new TimestampedLog(new PrintStream(bytes, true), System.currentTimeMillis());
        // The request's CRLFs are expected to come out as two spaces, with the Basic credential
        // replaced by X's. The whole request then takes one line, and the two log calls give
        // exactly two lines.
        log.log(SVNLogType.NETWORK, "SENT", "OPTIONS /svn HTTP/1.1\r\nAuthorization: Basic dXNlcjpzZWNyZXQ=\r\nHost: h\r\n".getBytes());
        log.log(SVNLogType.NETWORK, "authorization: basic", java.util.logging.Level.FINE);
        final String text = bytes.toString();
        assertFalse(text.contains("dXNlcjpzZWNyZXQ="), text);
        assertTrue(text.contains("Authorization: Basic XXXXXXXXXXXXXXXX  Host: h"), text);
        assertTrue(text.contains("[" + Thread.currentThread().getName() + "@"), text);
        // Each line starts with a millisecond timestamp and a number, followed by the thread name
        // and an @ inside brackets.
        assertTrue(text.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} +\\d+ \\[.*"), text);
        assertEquals(2, text.lines().count());
    }

    @Test
    void eolStylesMapToAttributesAndBack() {
        final EolRuleTable table = EolRuleTable.getDefault();
        final EolRule lf = table.findRuleByValues(EolStyle2.LF, MimeTypeAttribute.UNSET); // svn:eol-style LF -> text eol=lf
        assertEquals(TextAttribute.SET, lf.getTextAttribute());
        assertEquals(EolStyle.LF, lf.getEolAttribute());
        // eol-style native together with a text MIME type gives text=auto rather than text set.
        assertEquals(TextAttribute.AUTO, table.findRuleByValues(EolStyle2.NATIVE, MimeTypeAttribute.TEXT).getTextAttribute());
        assertTrue(table.isStableRoundTrip(EolStyle2.CRLF, MimeTypeAttribute.UNSET, false));
        // CR with a text MIME type does not survive the round trip. This is the c.txt case in
        // SvnPartsTest, where no attributes come back.
        assertFalse(table.isStableRoundTrip(EolStyle2.CR, MimeTypeAttribute.TEXT, false));
    }

    @Test
    void gitSvnIdParsed() throws Exception {
        // A git-svn-id line holds the URL, then @ and the revision, then the repository UUID. The
        // parser returns the UUID through getPath.
        final String message = "one\n\ngit-svn-id: file:///tmp/s%20v/trunk@12 0b2c7d4e-67f1-4a0b-9c7e-1f2e3d4c5b6a\n";
        final RecordEntry entry = new GitSvnIdMetadata().parse(message);
        assertEquals(12, entry.getRevision());
        assertEquals("0b2c7d4e-67f1-4a0b-9c7e-1f2e3d4c5b6a", entry.getPath());
        assertEquals("file:///tmp/s%20v/trunk", entry.getRoot().toString());
        // revisionOf extracts a string that parses again to revision 12. A message without
        // git-svn-id gives null.
        assertEquals(12, new GitSvnIdMetadata().parse(CommitData.revisionOf(message)).getRevision()); // the Log's revision column
        assertNull(CommitData.revisionOf("one\n"));
        assertEquals("one", CommitMessageParser.INSTANCE.parseCommitMessageAndMetaData(message).getMessage().trim());
        // A revision that is not a number makes the parser throw ValueFormatException.
        assertThrows(ValueFormatException.class, () -> new GitSvnIdMetadata().parse("one\n\ngit-svn-id: file:///s@x u"));
    }
}
