/*
 * Checks when CommonTools.dateNeedsUpdated reports that a displayed date label is stale.
 */
package wtf.yawn.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonToolsTest {

    @Test
    public void onlyADateLabelThatNoLongerMatchesNeedsAnUpdate() {
        long hourAgo = System.currentTimeMillis() - 3600000L;
        // The label made by getTimestamp for the same time still matches, so no update is needed.
        assertFalse(CommonTools.dateNeedsUpdated(hourAgo, CommonTools.getTimestamp(hourAgo)));
        // Any other label for that time counts as stale.
        assertTrue(CommonTools.dateNeedsUpdated(hourAgo, "Yesterday 9:00 AM"));
    }
}
