/*
 * Checks that reusing one ConnectionCreator for a second device of the same user leaves the
 * listening fixture's controller reporting that device's boiler type, not the first one's.
 */
package com.norberex.ayla;

import static org.junit.Assert.assertEquals;

import com.aylanetworks.aylasdk.StandInCloud;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.device.ActionQueue;
import com.norberex.serf.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ConnectionCreatorTest {

    @Test
    public void aSecondStartForAnotherDeviceKeepsNoPropertyOfTheFirst() {
        String other = "AC000W000000002";
        // Both devices belong to the one user, and only the first is given AppFlow.base().
        AppFlow.load(Collections.singletonList(AppFlow.user(AppFlow.EMAIL, AppFlow.PASSWORD)),
                AppFlow.device(AppFlow.DSN, AppFlow.EMAIL, true, AppFlow.base()),
                AppFlow.device(other, AppFlow.EMAIL, true));
        AylaFixture fixture = AylaFixture.logIn(AppFlow.EMAIL, AppFlow.PASSWORD);
        // A single creator serves both starts, so anything it kept from the first device would
        // show up after the second.
        ConnectionCreator creator = new ConnectionCreator(ActionQueue.getInstance(), 1);
        creator.addListener(fixture);
        creator.start(StandInCloud.getDevice(AppFlow.DSN), fixture.user);
        // Lets the started work run before the controller is read.
        AppFlow.idle();
        assertEquals(BoilerModel.CREST_SINGLE_BURNER_JOSHUA, fixture.controller.getBoilerType());

        creator.start(StandInCloud.getDevice(other), fixture.user);
        AppFlow.idle();
        // the other device has no roBoilerId, so its model falls back to FTXL
        assertEquals(BoilerModel.FTXL, fixture.controller.getBoilerType());
    }
}
