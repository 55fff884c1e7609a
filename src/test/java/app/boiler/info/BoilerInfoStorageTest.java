/*
 * Checks three things: installation properties received from a device are stored per DSN, a later
 * single-property update overwrites the stored value, and a BoilerDeviceState for an offline
 * device with no reported properties takes its model and filter text from the stored record.
 */
package app.boiler.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaProperty;
import com.aylanetworks.aylasdk.StandInCloud;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.serf.AppFlow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BoilerInfoStorageTest {

    @Test
    public void lastKnownInstallationInfoIsKeptAndShownWhileTheDeviceIsSilent() {
        Context context = RuntimeEnvironment.getApplication();
        AppFlow.load(Collections.<JSONObject>emptyList(), AppFlow.device("INFO1", null, true,
                "roBoilerId", "SIT 172A2938", "roIsWaterHeater", 0, "rwInstallationSiteName", "Mill",
                "rwInstallationCity", "Leeds", "roSetpointSh1", 180));
        AylaDevice device = StandInCloud.getDevice("INFO1");
        // Nothing is stored for the DSN before the first property arrives, so fetch returns null.
        assertNull(BoilerInfoStorage.fetch(context, "INFO1"));
        for (AylaProperty property : device.getProperties()) {
            BoilerInfoStorage.updateProperty(context, "INFO1", property);
        }
        // Changing the cloud value and passing only that property must replace the stored city
        // rather than leave Leeds.
        StandInCloud.setValue("INFO1", "rwInstallationCity", "York");
        BoilerInfoStorage.updateProperty(context, "INFO1", device.getProperty("rwInstallationCity"));

        BoilerRecord record = BoilerInfoStorage.fetch(context, "INFO1");
        assertEquals("SIT 172A2938", record.boilerId);
        assertEquals("0", record.isWaterHeater);
        assertEquals("Mill", record.site);
        assertEquals("York", record.city);

        // next start: the device reports nothing yet, the list shows what was stored
        AppFlow.load(Collections.<JSONObject>emptyList(), AppFlow.device("INFO1", null, false));
        // The state is built from a device reloaded with no properties, so the model KNIGHT and
        // the lowercase match on York can only come from the stored record applied next.
        BoilerDeviceState state = new BoilerDeviceState(StandInCloud.getDevice("INFO1"));
        state.applyInstallation(BoilerInfoStorage.fetch(context, "INFO1"));
        assertEquals(BoilerModel.KNIGHT, state.getModel());
        assertTrue(state.matchesFilter("york"));
    }
}
