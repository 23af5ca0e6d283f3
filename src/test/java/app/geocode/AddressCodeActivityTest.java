package app.geocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddressCodeActivityTest {

    @Test
    public void decodesAGhanaCodeAndRefusesAWrongOne() throws Exception {
        AddressCodeActivity helper = new AddressCodeActivity(RuntimeEnvironment.getApplication());
        // A six-character code over Ghana's box for a point in Takoradi (4.90 N, 1.76 W).
        assertTrue(helper.submitCode("AYH-PRG"));
        assertEquals(4.90, helper.latitude, 0.0005);
        assertEquals(-1.76, helper.longitude, 0.0005);
        assertEquals("AYH-PRG", helper.formatCode("AYHPRG"));

        assertFalse(helper.submitCode("AYH-PRH"));
        assertFalse(helper.submitCode("AYH-PR"));
    }
}
