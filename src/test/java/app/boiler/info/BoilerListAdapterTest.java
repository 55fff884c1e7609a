/*
 * Builds four BoilerDeviceState objects from StandInCloud devices and checks the adapter's
 * ordering under each sort field, its favourites and text filters, and the status and demand text
 * of its rows. The devices differ in site name, serial number, location, power and status, so each
 * sort gives a different order.
 */
package app.boiler.info;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.aylanetworks.aylasdk.StandInCloud;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.serf.AppFlow;
import com.norberex.serf.R;
import com.norberex.ui.Strings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BoilerListAdapterTest {
    private final HashMap<String, BoilerDeviceState> devices = new HashMap<>();

    @Before
    public void loadDevices() {
        AppFlow.load(Collections.<JSONObject>emptyList(),
                // running, heating the tank (demand mode 0x01)
                AppFlow.device("A", null, true, "roBoilerId", "SIT FPJA1250", "rwInstallationSiteName", "beta",
                        "rwInstallationSN", "300", "rwInstallationState", "TX", "rwInstallationCity", "Austin",
                        "roBoilerOn", 1, "roBoilerStatus", 9, "roDemand", 0x0102),
                AppFlow.device("B", null, true, "rwInstallationSiteName", "Alpha", "rwInstallationSN", "100",
                        "rwInstallationState", "IL", "rwInstallationCity", "Chicago", "roBoilerOn", 1,
                        "roBoilerStatus", 3),
                AppFlow.device("C", null, true, "rwInstallationSiteName", " ", "rwInstallationSN", "200",
                        "rwInstallationState", "IL", "rwInstallationCity", "Aurora", "roBoilerOn", 0),
                AppFlow.device("D", null, false, "rwInstallationSiteName", "gamma", "rwInstallationSN", "050"));
        for (String dsn : new String[] { "A", "B", "C", "D" }) {
            devices.put(dsn, new BoilerDeviceState(StandInCloud.getDevice(dsn)));
        }
    }

    /**
     * Joins the DSNs of the adapter's rows in display order, so one string comparison checks the
     * whole order.
     */
    private static String order(BoilerListAdapter adapter) {
        StringBuilder dsns = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            dsns.append(((BoilerDeviceState) adapter.getItem(i)).getDsn());
        }
        return dsns.toString();
    }

    @Test
    public void sortsByEachFieldAndFiltersFavouritesAndText() {
        BoilerListAdapter adapter = new BoilerListAdapter(devices, null);
        // The default order is by site name ignoring case (Alpha, beta, gamma), with C's blank
        // name last.
        assertEquals("BADC", order(adapter));
        adapter.setSortField(BoilerListAdapter.SortField.SerialNumber);
        // D's 050 comes first, then 100, 200 and 300.
        assertEquals("DBCA", order(adapter));
        adapter.setSortField(BoilerListAdapter.SortField.Status);
        assertEquals("BACD", order(adapter));
        adapter.setSortField(BoilerListAdapter.SortField.Location);
        // The order matches sorting by state, then city: Aurora IL, Chicago IL, Austin TX, then D,
        // which has no location.
        assertEquals("CBAD", order(adapter));

        // The flag is set on the same state object the adapter was given, so no new adapter is
        // needed to see it.
        devices.get("B").favorite = true;
        adapter.setFavoritesOnly(true);
        assertEquals("B", order(adapter));
        adapter.setFavoritesOnly(false);
        // Filter text is trimmed and matched without regard to case, so " AUR" matches Aurora but
        // not Austin.
        adapter.setFilterText(" AUR");
        assertEquals("C", order(adapter));
        // A is the only device with a roBoilerId, and its row text is worded for
        // BoilerModel.CREST_SINGLE_BURNER_JOSHUA in the next test.
        adapter.setFilterText("crest");
        assertEquals("A", order(adapter));
    }

    @Test
    public void rowShowsStatusAndHotWaterDemand() {
        BoilerListAdapter adapter = new BoilerListAdapter(devices, null);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Row 0 is B in the default order, so B's roBoilerStatus 3 must show as lockout.
        TextView lockout = adapter.getView(0, null, parent).findViewById(R.id.status);
        assertEquals(Strings.getString(R.string.boiler_status_lockout), lockout.getText().toString());
        // Row 1 is A, whose roDemand must show as hot-water demand worded for its model.
        TextView demand = adapter.getView(1, null, parent).findViewById(R.id.demand);
        assertEquals(Strings.getUnitString(R.string.home_status_demand_short_dhw,
                BoilerModel.CREST_SINGLE_BURNER_JOSHUA), demand.getText().toString());
    }
}
