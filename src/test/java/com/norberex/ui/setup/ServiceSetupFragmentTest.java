/*
 * Edits the service interval and the maintainer name on the service page and sends. The number
 * goes out through the pushed map, while the strings are read back as last written values.
 */
package com.norberex.ui.setup;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.norberex.serf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceSetupFragmentTest {

    @Test
    public void setsTheMaintainerAndTheServiceInterval() {
        SetupFragment setup = SetupFlow.open("rwMaintainerName", "Al", "rwMaintainerPhone", "2175550100",
                "roServiceNotificationMonths", 12);
        ServiceSetupFragment page = SetupFlow.page(setup, ServiceSetupFragment.class);
        TextView months = page.getView().findViewById(R.id.monthsEntry);
        assertEquals("12", months.getText().toString());
        // The interval field is plain text, so "6" has to be parsed to reach the pushed map as the
        // integer 6.
        months.setText("6");
        ((TextView) page.getView().findViewById(R.id.maintainerName)).setText("Al Boyd");
        SetupFlow.send(setup);
        assertEquals(6, SetupFlow.pushed().get(148).intValue());
        assertEquals("Al Boyd", SetupFlow.last("rwMaintainerName"));
        // The phone was not edited but must still read its seeded value, so changing the name
        // leaves it alone.
        assertEquals("2175550100", SetupFlow.last("rwMaintainerPhone"));
    }
}
