/*
 * Binds the base setback table to the store's setback temperature and seven secondary schedule
 * windows: loadSetbacks reads them from the primary store and onPauseSetup writes them back. While
 * editing, sendSetbackUpdates and sendOffsetUpdate compare the edited values with the device view,
 * activating the matching store id when they differ and releasing it when they match. onEvents
 * reloads through onResumeSetup when a listed property id arrives, and onViewCreated sets the
 * title and the seekbar range.
 */
package com.norberex.ui.setup.y;

import android.os.Bundle;
import android.view.View;

import app.limits.RangeProvider;
import shared.lib.util.device.Analytics;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.TimeWindow;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.views.SectionTitle;
import com.norberex.ui.views.TemperatureSeekbar;

public class DhwSetbackFragment extends SetbackFragment {

    @Override
    protected void onPauseSetup() {
        ActiveIdSet sheets = getPrimaryStore();
        if (sheets == null) {
            return;
        }
        // Writes every slot back under its own index, then the seekbar's current value; nothing is
        // written when there is no primary store.
        for (int i = 0; i < setbacks.length; i++) {
            sheets.setSecondarySchedule(setbacks[i], i);
        }
        sheets.setSetbackHwTemp(offsetSeekbar.getValue());
    }

    @Override
    protected void loadSetbacks() {
        ActiveIdSet sheets = getPrimaryStore();
        if (sheets == null) {
            return;
        }

        // A null temperature leaves the seekbar and row clickability unchanged; zero locks the
        // rows, as the base seekbar listener does on zero.
        Integer temperature = sheets.getSetbackHwTemp();
        if (temperature != null) {
            offsetSeekbar.setValue(temperature);
            if (temperature == 0) {
                setRowsClickable(false);
            } else {
                setRowsClickable(true);
            }
        }

        TimeWindow src;
        for (int i = 0; i < 7; i++) {
            src = sheets.getSecondarySchedule(i);
            // Null schedules become EMPTY_SETBACK so refreshRows never meets a null slot.
            setbacks[i] = src == null ? EMPTY_SETBACK : src;
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        Analytics.getInstance().trackScreen(getActivity(), "Setup HW Setback", DhwSetbackFragment.class);

        SectionTitle title = (SectionTitle) v.findViewById(R.id.sectionTitle);
        title.setTitle(Strings.getUnitString(R.string.setup_setback_dhw_title, getDeviceStatus()));
        RangeProvider.Range range = getRangeFor(50);
        // The range comes from id 50, the same id sendOffsetUpdate activates, and is passed as
        // lower bound (getMin), then upper bound (getMax).
        offsetSeekbar.setRange(range.getMin().intValue(), range.getMax().intValue());
    }

    @Override
    public String toString() {
        return Strings.getUnitString(R.string.setup_setbackdhw_name, getDeviceStatus());
    }

    @Override
    protected void sendSetbackUpdates(TimeWindow[] setbacks) {
        if (device == null) {
            return;
        }

        ActiveIdSet sheets = getPrimaryStore();
        AylaBoilerProperties view = (AylaBoilerProperties) device.getView();
        // Compares the fragment's own array with the device view, slot by slot.
        for (int i = 0; i < this.setbacks.length; i++) {
            TimeWindow timeWindow = view.getHwSetpointSchedule(i);
            int id;
            // Slot i maps to id 149 + 2·i (0 gives 149, 6 gives 161); the default is not reached
            // while the array holds seven slots.
            switch (i) {
                case 0:
                    id = 149;
                    break;
                case 1:
                    id = 151;
                    break;
                case 2:
                    id = 153;
                    break;
                case 3:
                    id = 155;
                    break;
                case 4:
                    id = 157;
                    break;
                case 5:
                    id = 159;
                    break;
                case 6:
                    id = 161;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid index");
            }
            if (!this.setbacks[i].equals(timeWindow)) {
                sheets.activate(id);
            } else {
                sheets.release(id);
            }
            // Even when the windows differ, the id is released if both the edited and the device
            // window are empty, so two empty windows with different times count as unchanged; a
            // null device window keeps the id active.
            if (timeWindow != null && !this.setbacks[i].isNonEmpty() && !timeWindow.isNonEmpty()) {
                sheets.release(id);
            }
        }
    }

    @Override
    protected void sendOffsetUpdate(TemperatureSeekbar seekbar) {
        if (device == null) {
            return;
        }

        ActiveIdSet sheets = getPrimaryStore();
        AylaBoilerProperties view = (AylaBoilerProperties) device.getView();
        // Id 50 stays active only while the seekbar differs from the device value.
        if (seekbar.getValue().equals(view.getSetbackHwTemp())) {
            sheets.release(50);
        } else {
            sheets.activate(50);
        }
    }

    @Override
    protected void onEvents(int[] events, Disposable dataSheet) {
        // The first listed id in the batch reloads everything once and returns, so several
        // matching events cost a single reload.
        for (int property : events) {
            switch (property) {
                case 149:
                case 151:
                case 153:
                case 155:
                case 157:
                case 159:
                case 161:
                case 163:
                case 574:
                case 575:
                case 576:
                case 577:
                case 578:
                case 579:
                case 580:
                    onResumeSetup();
                    return;
                default:
                    break;
            }
        }
    }
}
