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
    public void decodesOldGhanaCodesAndRefusesAWrongOne() throws Exception {
        AddressCodeActivity helper = new AddressCodeActivity(RuntimeEnvironment.getApplication());
        // Codes made on the old grid for a point in Kumasi (6.688 N, 1.624 W) and one in Tema (5.67 N, 0.017 W).
        assertTrue(helper.submitCode("U7K-47I"));
        assertEquals(6.688, helper.latitude, 0.0005);
        assertEquals(-1.624, helper.longitude, 0.0005);
        assertTrue(helper.submitCode("HC33CO"));
        assertEquals(5.67, helper.latitude, 0.0005);
        assertEquals(-0.017, helper.longitude, 0.0005);
        assertEquals("HC3-3CO", helper.formatCode("HC33CO"));

        assertFalse(helper.submitCode("HC3-3CP"));
        assertEquals(5.67, helper.latitude, 0.0005);
        assertFalse(helper.submitCode("HC3-3C"));
    }
}
