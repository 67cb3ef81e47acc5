/*
 * Plain JUnit checks, with no Android runtime, of small utilities: null handling in
 * CollectionUtils, PropertyStore's single instance and its missing keys, SessionInfo validation
 * and ordering, and numeric version comparison.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class SmallUtilsTest {

    @Test
    public void collectionUtilsTreatsNullAsEmpty() {
        assertTrue(CollectionUtils.isEmpty(null));
        assertTrue(CollectionUtils.isEmpty(new ArrayList<String>()));
        assertFalse(CollectionUtils.isEmpty(Collections.singletonList("a")));
    }

    @Test
    public void propertyStoreIsOneLazyInstanceAndAnswersMissingKeysEmpty() {
        PropertyStore store = PropertyStore.getInstance();
        // Every call returns the same instance.
        assertTrue(store == PropertyStore.getInstance());
        store.put("k", "v");
        assertEquals("v", PropertyStore.getInstance().get("k"));
        store.remove("k");
        // A removed key reads as an empty string, not null.
        assertEquals("", store.get("k"));
    }

    @Test
    public void sessionInfoRejectsNullIdAndSortsByEndTime() {
        List<SessionInfo> list = new ArrayList<>(Arrays.asList(
                new SessionInfo("b", 0, 20), new SessionInfo("a", 5, 10)));
        // Sorts by end time: a ends at 10 and b at 20, so a comes first even though b starts
        // earlier.
        Collections.sort(list);
        assertEquals("SessionInfo[a]", list.get(0).toString());
        try {
            // A null id must be rejected in the constructor.
            new SessionInfo(null, 0, 0);
            throw new AssertionError("null id accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void versionInfoComparesNumericParts() {
        // Parts compare as numbers, not text: 10 > 2, so 1.10 is newer than 1.2.
        assertTrue(VersionInfo.isVersionNewer("1.2", "1.10"));
        // An extra trailing part makes the version newer.
        assertTrue(VersionInfo.isVersionNewer("1.2", "1.2.1"));
        assertFalse(VersionInfo.isVersionNewer("1.2", "1.2"));
        assertFalse(VersionInfo.isVersionNewer("1.3", "1.2.9"));
        // A non-numeric part such as x gives false rather than an exception.
        assertFalse(VersionInfo.isVersionNewer("1.x", "1.2"));
    }
}
