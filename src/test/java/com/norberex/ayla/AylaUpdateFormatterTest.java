/*
 * Checks how the connected controller's ParamLabels render pending values. A Contact under code
 * 400 becomes several lines with the name first and the e-mail third, and code 126 with value 1
 * becomes the app's outlet-sensor string.
 */
package com.norberex.ayla;

import static org.junit.Assert.assertEquals;

import com.norberex.boiler.Contact;
import com.norberex.serf.R;
import com.norberex.ui.ParamLabels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The update dialog shows pending values as they are written. */
@RunWith(RobolectricTestRunner.class)
public class AylaUpdateFormatterTest {

    @Test
    public void showsContactNameAndEmailAndTheControlSensor() {
        ParamLabels ui = AylaFixture.connect().controller.getUi();
        Contact contact = new Contact("pat@example.com", "Pat Lee", new Contact.Tag("", false));
        String[] lines = ui.describeValue(400, contact).split("\n");
        assertEquals("Name: Pat Lee", lines[0]);
        // Index 2, not 1: another line sits between the name and the e-mail, and this test does
        // not check it.
        assertEquals("E-mail: pat@example.com", lines[2]);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_dialog_outlet_sensor),
                ui.describeValue(126, 1));
    }
}
