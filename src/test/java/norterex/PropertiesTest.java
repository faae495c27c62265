/*
 * Checks that the rename detection properties read JVM system properties and otherwise fall back
 * to their defaults, true and 200.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PropertiesTest {
    /**
     * System properties are global to the JVM, so each test's settings are removed to keep the
     * other test's defaults intact.
     */
    @AfterEach
    void clear() {
        System.clearProperty("renameDetection.enabled");
        System.clearProperty("log.renameDetection.enabled");
        System.clearProperty("renameDetection.contentDetectionFileLimit.commit");
    }

    @Test
    void propertyReadsTheSettingElseItsDefault() {
        assertTrue(new RenameDetectionEnabledProp().getValue());
        assertEquals(200, new CommitRenameLimitProp().getValue());
        System.setProperty("renameDetection.enabled", "false");
        System.setProperty("renameDetection.contentDetectionFileLimit.commit", "7");
        assertFalse(new RenameDetectionEnabledProp().getValue());
        assertEquals(7, new CommitRenameLimitProp().getValue());
    }

    @Test
    void propertyHonoursAnAlternateKeyAndIgnoresAnUnparsableValue() {
        // The log-prefixed key alone also turns detection off.
        System.setProperty("log.renameDetection.enabled", "false");
        assertFalse(new RenameDetectionEnabledProp().getValue());
        // An unparsable limit such as "many" yields the default 200 instead of failing.
        System.setProperty("renameDetection.contentDetectionFileLimit.commit", "many");
        assertEquals(200, new CommitRenameLimitProp().getValue());
    }
}
