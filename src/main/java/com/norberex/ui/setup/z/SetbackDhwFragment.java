/*
 * Setback screen for the Dhw schedule, built on SetpointFragment. loadSetpoints fills
 * offsetSeekbar and the seven SetpointRow windows from the primary ActiveIdSet, and saveSetpoints
 * writes the rows and the offset back. sendSetpointUpdates and sendOffsetUpdate compare the edits
 * with the device properties. They activate or release one id per day, plus id 50 for the offset.
 * onEvents reloads through onResumeSetup when a watched id arrives.
 */
package com.norberex.ui.setup.z;

import android.os.Bundle;
import android.view.View;

import app.common.base.util.Analytics;
import app.limits.RangeProvider;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.TimeWindow;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.views.SectionTitle;
import com.norberex.ui.views.TemperatureSeekbar;

public class SetbackDhwFragment extends SetpointFragment {
    /**
     * Saves one window per row at the row's index, then the offset. With no store, nothing is
     * saved.
     */
    @Override
    protected void saveSetpoints() {
        ActiveIdSet store = getPrimaryStore();
        if (store == null) {
            return;
        }
        for (int index = 0; index < rows.length; index++) {
            store.setDhwSetback(rows[index].window, index);
        }
        store.setDhwSetbackOffset(offsetSeekbar.getValue());
    }

    @Override
    protected void loadSetpoints() {
        ActiveIdSet store = getPrimaryStore();
        if (store == null) {
            return;
        }
        // An offset of zero makes the day rows unclickable, and any other value makes them
        // clickable. A null offset leaves the seekbar and the rows as they were.
        Integer offset = store.getDhwSetbackOffset();
        if (offset != null) {
            offsetSeekbar.setValue(offset);
            if (offset == 0) {
                setRowsClickable(false);
            } else {
                setRowsClickable(true);
            }
        }
        // rows needs at least seven entries, and each row takes whatever window the store returns
        // for its day. refreshOffset runs only after the seekbar and all rows are set.
        for (int i = 0; i < 7; i++) {
            rows[i].setWindow(store.getDhwSetback(i));
        }
        refreshOffset();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.getInstance().trackScreen(getHostActivity(), "Setup HW Setback", SetbackDhwFragment.class);

        SectionTitle sectionTitle = (SectionTitle) view.findViewById(R.id.sectionTitle);
        // Both the title and toString format getDeviceStatus into their string resources.
        sectionTitle.setTitle(Strings.getFormattedString(R.string.setup_setback_dhw_title, getDeviceStatus()));

        // Key 50 selects the seekbar range and is also the id that sendOffsetUpdate toggles.
        RangeProvider.Range range = getRange(50);
        offsetSeekbar.setRange(range.getMin(), range.getMax());
    }

    @Override
    public String toString() {
        return Strings.getFormattedString(R.string.setup_setbackdhw_name, getDeviceStatus());
    }

    @Override
    protected void sendSetpointUpdates(SetpointRow[] setpoints) {
        // Without a device there is nothing to compare against, so no id changes state.
        if (device == null) {
            return;
        }
        ActiveIdSet store = getPrimaryStore();
        Disposable prop = device.getProperties();

        for (int day = 0; day < rows.length; day++) {
            if (day < 0 || day >= 7) {
                throw new IllegalArgumentException("Invalid index");
            }
            // Days 0 to 6 map to ids 149 to 161 in steps of two; for example, day 5 gives 159.
            // These match the daily ids in onEvents.
            int event;
            switch (day) {
                case 0:
                    event = 149;
                    break;
                case 1:
                    event = 151;
                    break;
                case 2:
                    event = 153;
                    break;
                case 3:
                    event = 155;
                    break;
                case 4:
                    event = 157;
                    break;
                case 5:
                    event = 159;
                    break;
                case 6:
                    event = 161;
                    break;
                default:
                    event = 0;
                    break;
            }
            // Reads the device's Hw window for this day. A row whose window differs activates the
            // day's id, and an unchanged one releases it.
            TimeWindow current = ((AylaBoilerProperties) prop).getHwSetpointSchedule(day);
            if (!rows[day].window.equals(current)) {
                store.activate(event);
            } else {
                store.release(event);
            }
            // Both windows empty: there is nothing to update.
            if (current != null && rows[day].window.isNonEmpty() == false && current.isNonEmpty() == false) {
                // When the row window and the device window are both empty, the id is released
                // whatever equals said, so empty-to-empty never counts as pending.
                store.release(event);
            }
        }
    }

    @Override
    protected void sendOffsetUpdate(TemperatureSeekbar slider) {
        if (device == null) {
            return;
        }
        ActiveIdSet store = getPrimaryStore();
        Disposable prop = device.getProperties();

        // Id 50 stays active only while the slider value differs from the setback Hw temperature
        // the device reports.
        if (!slider.getValue().equals(((AylaBoilerProperties) prop).getSetbackHwTemp())) {
            store.activate(50);
        } else {
            store.release(50);
        }
    }

    @Override
    protected void onEvents(int[] events, Disposable prop) {
        // The first watched id triggers a single reload and ends the loop. The watched ids are the
        // seven daily ids, 163, and 574 to 580.
        for (int event : events) {
            if (event == 149 ||
                    event == 151 ||
                    event == 153 ||
                    event == 155 ||
                    event == 157 ||
                    event == 159 ||
                    event == 161 ||
                    event == 163 ||
                    event == 574 ||
                    event == 575 ||
                    event == 576 ||
                    event == 577 ||
                    event == 578 ||
                    event == 579 ||
                    event == 580
                    ) {
                onResumeSetup();
                break;
            }
        }
    }
}
