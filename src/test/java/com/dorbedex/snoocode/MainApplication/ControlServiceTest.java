/*
 * Starts ControlService through Robolectric's service lifecycle and checks that its six slot
 * fields are all created, each holding its own position, zero to five, as its index.
 */
package com.dorbedex.snoocode.MainApplication;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlServiceTest {
    @Test
    public void startingCreatesTheSixSlots() {
        ControlService service = Robolectric.setupService(ControlService.class);
        ControlService.ControlSlot[] slots = {service.controlZero, service.controlOne, service.controlTwo,
                service.controlThree, service.controlFour, service.controlFive};
        int[] indexes = new int[6];
        // A slot still null after start-up fails here with a NullPointerException rather than an
        // assertion message.
        for (int i = 0; i < 6; i++) indexes[i] = slots[i].index;
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5}, indexes);
    }
}
