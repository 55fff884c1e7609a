/*
 * Covers the device list: sorting, search, favourites filtering, connecting to online and offline
 * devices, log-out, and favourites surviving a switch between two accounts. Each test loads its
 * own accounts and devices through AppFlow. shown reads the list back as serials from the list
 * view's adapter, so the checks see sorting and filtering exactly as the adapter applies them.
 */
package com.norberex.serf.activities;

import static com.norberex.serf.AppFlow.DSN;
import static com.norberex.serf.AppFlow.EMAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.norberex.serf.AppFlow;
import com.norberex.serf.R;
import com.norberex.serf.core.SerfApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.boiler.info.BoilerDeviceState;

@RunWith(RobolectricTestRunner.class)
public class SelectDeviceActivityTest {
    /**
     * A second device of the first account.
     */
    private static final String DSN2 = "AC000W000000002";
    /**
     * A second account, which owns no device.
     */
    private static final String OTHER = "bob@example.com";

    @Test
    public void theListIsSortedSearchedAndFilteredByFavourites() {
        AppFlow.load(Collections.singletonList(AppFlow.user(EMAIL, AppFlow.PASSWORD)),
                AppFlow.device(DSN, EMAIL, true, "rwInstallationSiteName", "Riverside", "rwInstallationSN", "100"),
                AppFlow.device(DSN2, EMAIL, true, "rwInstallationSiteName", "Lakeview", "rwInstallationSN", "200"));
        SelectDeviceActivity select = AppFlow.signIn();
        // By default Lakeview's device comes before Riverside's; sort entry 1 then orders by
        // serial, 100 before 200.
        assertEquals(Arrays.asList(DSN2, DSN), shown(select));
        ((Spinner) select.findViewById(R.id.sortBy)).setSelection(1);   // serial number
        AppFlow.idle();
        assertEquals(Arrays.asList(DSN, DSN2), shown(select));

        ((SearchView) select.findViewById(R.id.deviceSearch)).setQuery("river", true);
        // The query river matched Riverside's site name despite the capital, leaving only DSN.
        assertEquals(Collections.singletonList(DSN), shown(select));
        ((SearchView) select.findViewById(R.id.deviceSearch)).setQuery("", true);

        // The query was cleared first, so only the favourites filter applies; marking DSN2 and
        // turning the filter on shows just that device.
        AppFlow.row(select, DSN2).findViewById(R.id.favoriteButton).performClick();
        select.findViewById(R.id.favoritesButton).performClick();
        assertEquals(Collections.singletonList(DSN2), shown(select));
    }

    @Test
    public void tappingADeviceConnectsAndOpensTheHomeTab() {
        // Connects with the outdoor temperature at 41 and expects that number somewhere among the
        // pager's pages.
        MainActivity main = AppFlow.start("roSensorOutdoorTemp", 41);

        assertEquals(DSN, MainActivity.getDevice().getDsn());
        assertEquals(0, AppFlow.shownTab(main));
        assertNotNull(AppFlow.findText(main.findViewById(R.id.pager), "41"));
    }

    @Test
    public void anOfflineDeviceAsksBeforeConnecting() {
        AppFlow.load(Collections.singletonList(AppFlow.user(EMAIL, AppFlow.PASSWORD)),
                AppFlow.device(DSN, EMAIL, false, AppFlow.BASE));
        SelectDeviceActivity select = AppFlow.signIn();
        // The device was loaded offline, so the tap asks first, and nothing opens until the
        // positive button is pressed.
        AppFlow.row(select, DSN).performClick();
        AppFlow.idle();

        assertNull(AppFlow.next(select, MainActivity.class));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.activity_selectdevice_connected_yes),
                AppFlow.alertMessage());
        AppFlow.tapAlert(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(AppFlow.next(select, MainActivity.class));
    }

    @Test
    public void logOutEndsTheSessionAndShowsLogIn() {
        AppFlow.load();
        SelectDeviceActivity select = AppFlow.signIn();
        select.findViewById(R.id.logoutButton).performClick();
        AppFlow.idle();

        assertNotNull(AppFlow.next(select, LogInActivity.class));
        // Log-out drops the session manager as well as showing the log-in screen.
        assertNull(SerfApplication.getSessionManager());
    }

    @Test
    public void favouritesAreLoadedAgainAfterSwitchingAccounts() {
        AppFlow.load(Arrays.asList(AppFlow.user(EMAIL, AppFlow.PASSWORD), AppFlow.user(OTHER, AppFlow.PASSWORD)),
                AppFlow.device(DSN, EMAIL, true, AppFlow.BASE));
        SelectDeviceActivity select = AppFlow.signIn();
        AppFlow.row(select, DSN).findViewById(R.id.favoriteButton).performClick();
        // The favourite set while signed in as EMAIL must come back after OTHER has logged in and
        // out in between.
        select = logOutAndIn(logOutAndIn(select, OTHER), EMAIL);

        select.findViewById(R.id.favoritesButton).performClick();
        assertEquals(Collections.singletonList(DSN), shown(select));
    }

    /**
     * Logs out from the list, idles until the log-in screen appears, logs in with the shared
     * password and returns the new device list.
     */
    private static SelectDeviceActivity logOutAndIn(SelectDeviceActivity select, String email) {
        select.findViewById(R.id.logoutButton).performClick();
        AppFlow.idle();
        LogInActivity login = AppFlow.next(select, LogInActivity.class);
        AppFlow.logIn(login, email, AppFlow.PASSWORD);
        return AppFlow.next(login, SelectDeviceActivity.class);
    }

    /**
     * Collects the serial of each adapter item in display order.
     */
    private static List<String> shown(SelectDeviceActivity select) {
        ListAdapter adapter = ((ListView) select.findViewById(R.id.deviceListView)).getAdapter();
        List<String> dsns = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            dsns.add(((BoilerDeviceState) adapter.getItem(i)).getDsn());
        }
        return dsns;
    }
}
