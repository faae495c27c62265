/*
 * Checks the update check, licence loading and the licence request, and the feedback mail link,
 * with a VendorStandIn started before and stopped after each test. The first two tests compare
 * what the client does with the requests the vendor records; the third only builds a mailto string
 * and inspects it.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LicenceTest {
    VendorStandIn vendor;

    @BeforeEach
    void start() throws Exception {
        vendor = new VendorStandIn();
        vendor.useFor();
    }

    @AfterEach
    void stop() {
        vendor.stop();
    }

    // the update check asks the update source for this build: a later release is newer, the own build is not
    @Test
    void updateCheckReadsTheServersAnswer() throws Exception {
        // Before setRelease, the answer is not newer than this build. After release 99.1 with
        // build 99999 is announced, it is.
        final UpdateChecker checker = new UpdateChecker("NorteRex", new HttpConfig(null), UpdateChecker.getDefaultSource(), null);
        assertFalse(UpdateChecker.isNewer(checker.check()));
        vendor.setRelease("99.1", 99999, "https://www.vendor.example/download");
        assertTrue(UpdateChecker.isNewer(checker.check()));
        // The query carries the product, the URL-encoded version and the build number from
        // SystemEnvironment, in that order.
        assertEquals("/api/updatecheck/app?product=NorteRex&version=" + URLEncoder.encode(SystemEnvironment.getInstance().getVersion(), StandardCharsets.UTF_8)
                     + "&build=" + SystemEnvironment.getInstance().getBuildNumber(), vendor.getRequests("/api/updatecheck/").get(0).uri);
    }

    // a licence file without the vendor's signature is refused, the licence server hands out none: the program stays unlicensed
    @Test
    void licenceIsRefusedAndTheProgramStaysUnlicensed() {
        final LicenseManager licenses = new LicenseManager(new LicenseParser());
        final byte[] file = "name=Test\nemail=t@example.com\nlicense=commercial\nsignature=00\n".getBytes(StandardCharsets.UTF_8);
        assertThrows(InvalidLicenseException.class, () -> licenses.load(file));
        // The observer records results, data and errors. Results are checked right after the call
        // returns, so they are expected to arrive within it, as a single NONE with no data and no
        // error.
        final List<Object> results = new ArrayList<>();
        LicenseManager.requestNewLicense(new LicenseObserver() {
            public void log(String source, String title, String message, int flags) {}
            public void finish() {}
            public void cancel() {}
            public void onResult(LicenseType result) { results.add(result); }
            public void onStop() {}
            public void onLicenseData(byte[] data) { results.add(data); }
            public void onError() { results.add("error"); }
        }, file);
        assertEquals(List.of(LicenseType.NONE), results);
        // The raw file bytes are posted unchanged as the request body.
        assertArrayEquals(file, vendor.getRequests("/api/license/app").get(0).body);
        assertEquals(LicenseType.NONE, licenses.getType());
        // The unlicensed manager reports an empty key.
        assertEquals("", licenses.getLicenseKey());
    }


    // the feedback mail goes to the feedback address with version, build, OS and Java in its body
    @Test
    void feedbackMailCarriesTheSystemDetails() {
        final String mail = new SystemDetailsFeedback("license.Type", new BuildInfo("1.2", 34), new TaskRunner(), null, null).getMailtoUrl();
        assertTrue(mail.startsWith("mailto:" + BackgroundWindowName.getFeedbackAddress() + "?subject=Feedback%20to%20NorteRex%201.2&body="), mail);
        // Spaces are encoded as %20 and line breaks as %0A, so the body's lines read version: 1.2,
        // build: 34, and os.name: followed by the encoded property.
        assertTrue(mail.contains("version%3A%201.2%0Abuild%3A%2034%0Aos.name%3A%20" + URLEncoder.encode(System.getProperty("os.name"), StandardCharsets.UTF_8)), mail);
    }
}
