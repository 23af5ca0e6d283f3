package app.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BetaKitTest {
    @Test
    public void doInBackgroundLogsAndTheKitHasNoDeviceIdentifiers() {
        BetaKit kit = new BetaKit();
        assertTrue(kit.doInBackground());
        assertEquals("Beta kit initializing...", ShadowLog.getLogsForTag("Beta").get(0).msg);
        assertTrue(kit.getDeviceIdentifiers().isEmpty());
    }
}
