/*
 * Checks that TimeView's picker, opened on a time off the quarter hour and confirmed unchanged,
 * leaves the view on the quarter hour below it.
 */
package com.norberex.ui.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.norberex.serf.AppFlow;
import com.norberex.ui.IntervalTimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TimeViewTest {

    @Test
    public void theFirstPickerOpensOnTheTimesQuarterHour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the interval is shared by all pickers: start from the default step, as a fresh app does
        new IntervalTimePickerDialog(activity, null, 0, 0, true).setMinuteInterval(1);
        TimeView view = new TimeView(activity);
        // 40 is not a multiple of 15; the expected 30 shows rounding down, as the nearest quarter
        // would be 45.
        view.setTime(7, 40);

        // The click opens the picker, and idle lets it show before the latest dialog is fetched.
        view.performClick();
        AppFlow.idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(7, view.getHour());
        assertEquals(30, view.getMinute());
    }
}
