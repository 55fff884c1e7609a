/*
 * Edits the site name on the installation page and sends. It checks the last written value of each
 * text property, so string properties travel by name rather than through the integer pushed map.
 */
package com.norberex.ui.setup;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.norberex.serf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallationInfoFragmentTest {

    @Test
    public void theOwnerRenamesTheSite() {
        SetupFragment setup = SetupFlow.open("rwInstallationSiteName", "Mill", "rwInstallationCity", "Kent");
        InstallationInfoFragment page = SetupFlow.page(setup, InstallationInfoFragment.class);
        TextView site = page.getView().findViewById(R.id.siteNameEntry);
        assertEquals("Mill", site.getText().toString());
        site.setText("North mill");
        SetupFlow.send(setup);
        assertEquals("North mill", SetupFlow.last("rwInstallationSiteName"));
        // The city is left untouched, yet it must still read its opening value after the send, so
        // editing one field does not blank its neighbour.
        assertEquals("Kent", SetupFlow.last("rwInstallationCity"));
    }
}
