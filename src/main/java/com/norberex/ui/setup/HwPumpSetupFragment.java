/*
 * Builds the hot water pump setup screen: a pump mode spinner and six seekbars, and every widget
 * except the pump delay seekbar is kept only when the boiler model supports its parameter. Widgets
 * for unsupported parameters are removed from the layout and their fields set to null, so later
 * steps check for null before touching a widget. onResumeSetup fills the widgets from the primary
 * ActiveIdSet store with the updating flag cleared and sets the flag at the end, onPauseSetup
 * writes widget values back to that store, and event 305 re-runs the reload. While updating is
 * set, the listeners compare a changed widget with the device's current value, activating the
 * parameter's id when they differ and releasing it when they match.
 */
package com.norberex.ui.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import shared.lib.util.device.Analytics;
import app.limits.RangeProvider;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.ForceMode;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.views.DecaSecondsSeekbar;
import com.norberex.ui.views.RangedSeekbar;
import com.norberex.ui.views.SecondsSeekbar;
import com.norberex.ui.views.TemperatureSeekbar;

public class HwPumpSetupFragment extends BaseSetupFragment {
    /**
     * Gate for both listeners: false during view setup and while onResumeSetup fills the widgets,
     * true only once that reload ends, so values set by code do not activate or release ids.
     */
    private boolean updating;

    private Spinner pumpModeSpinner;
    private SecondsSeekbar recircPumpDelaySeekbar;
    private DecaSecondsSeekbar recircAntiSeizeSeekbar;
    private TemperatureSeekbar recircOffsetSeekbar;
    private TemperatureSeekbar recircDiffSeekbar;
    private SecondsSeekbar pumpDelaySeekbar;
    private DecaSecondsSeekbar pumpAntiSeizeSeekbar;

    /**
     * Shared by all six seekbars; the branch is picked by comparing the source seekbar with each
     * field, and a field nulled for an unsupported parameter never matches. Example: moving
     * pumpDelaySeekbar to a value unequal to getPumpDelayDhw() activates 135, and moving it back
     * to the device value releases 135.
     */
    private final RangedSeekbar.ValueListener seekbarListener = new RangedSeekbar.ValueListener() {
        // Both fields are reassigned at the start of every handled call before they are used.
        private Disposable disposable;
        private ActiveIdSet activeIds;

        @Override
        public void onValueChanged(RangedSeekbar seekbar, int newValue) {
            // Hidden (GONE) seekbars are skipped, as are calls with no device or made before
            // onResumeSetup enables updating.
            if (device == null || seekbar.getVisibility() == View.GONE || !updating)
                return;

            disposable = device.getView();
            activeIds = getPrimaryStore();

            if (seekbar.equals(recircPumpDelaySeekbar)) {
                // The device view is cast to AylaBoilerProperties to read the current value;
                // because equals is called on the widget value, a null device value counts as a
                // difference and activates the id.
                if (!recircPumpDelaySeekbar.getValue().equals(((AylaBoilerProperties) disposable).getPumpDelayDhwRecirc()))
                    activeIds.activate(136);
                else
                    activeIds.release(136);
            } else if (seekbar.equals(recircAntiSeizeSeekbar)) {
                if (!recircAntiSeizeSeekbar.getValue().equals(((AylaBoilerProperties) disposable).getPumpAntiSeizeDhwRecirc()))
                    activeIds.activate(132);
                else
                    activeIds.release(132);
            } else if (seekbar.equals(pumpDelaySeekbar)) {
                if (!pumpDelaySeekbar.getValue().equals(((AylaBoilerProperties) disposable).getPumpDelayDhw()))
                    activeIds.activate(135);
                else
                    activeIds.release(135);
            } else if (seekbar.equals(pumpAntiSeizeSeekbar)) {
                if (!pumpAntiSeizeSeekbar.getValue().equals(((AylaBoilerProperties) disposable).getPumpAntiSeizeDhw()))
                    activeIds.activate(131);
                else
                    activeIds.release(131);
            } else if (seekbar.equals(recircOffsetSeekbar)) {
                if (!recircOffsetSeekbar.getValue().equals(((AylaBoilerProperties) disposable).getPumpDiffDhwRecircB()))
                    activeIds.activate(141);
                else
                    activeIds.release(141);
            } else if (seekbar.equals(recircDiffSeekbar)) {
                if (!recircDiffSeekbar.getValue().equals(((AylaBoilerProperties) disposable).getPumpDiffDhwRecirc()))
                    activeIds.activate(138);
                else
                    activeIds.release(138);
            }
        }
    };

    /**
     * Attached only when the spinner exists, so pumpModeSpinner is non-null inside the callback.
     */
    private final AdapterView.OnItemSelectedListener pumpModeListener = new AdapterView.OnItemSelectedListener() {
        private Disposable disposable;
        private ActiveIdSet activeIds;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (device == null || !updating)
                return;

            disposable = device.getView();
            activeIds = getPrimaryStore();

            ForceMode pumpMode = null;

            // Positions 0, 1 and 2 map to FORCE_ON, FORCE_OFF and SH_DEMAND_ONLY; any other
            // position leaves pumpMode null, which counts as a change unless the device mode is
            // also null.
            switch (pumpModeSpinner.getSelectedItemPosition()) {
                case 0:
                    pumpMode = ForceMode.FORCE_ON;
                    break;

                case 1:
                    pumpMode = ForceMode.FORCE_OFF;
                    break;

                case 2:
                    pumpMode = ForceMode.SH_DEMAND_ONLY;
                    break;
            }

            // Enum constants are single instances, so comparing by identity is enough to detect a
            // change.
            if (pumpMode != ((AylaBoilerProperties) disposable).getPumpModeDhwSystem()) {
                activeIds.activate(139);
            } else {
                activeIds.release(139);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    @Override
    public String toString() {
        return Strings.getUnitString(R.string.setup_dhwpump_name, getDeviceStatus());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.setup_hwg_pump_setup_fragment, container, false);
        return layout;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        Analytics.getInstance().trackScreen(getActivity(), "Setup HW Pump", HwPumpSetupFragment.class);

        final BoilerModel model = getDeviceStatus();
        LinearLayout rowsLayout = v.findViewById(R.id.rowsLayout);
        LinearLayout pumpModeRow = v.findViewById(R.id.hwSystemPumpModeRow);
        pumpModeSpinner = v.findViewById(R.id.systemPumpMode);
        recircPumpDelaySeekbar = v.findViewById(R.id.recircPumpDelay);
        recircAntiSeizeSeekbar = v.findViewById(R.id.recircAntiSeize);
        recircOffsetSeekbar = v.findViewById(R.id.recircOffset);
        recircDiffSeekbar = v.findViewById(R.id.recircDiff);
        pumpDelaySeekbar = v.findViewById(R.id.pumpDelay);
        pumpAntiSeizeSeekbar = v.findViewById(R.id.pumpSeize);
        RangeProvider.Range range;

        // Handle whether we have a DHW pump mode parameter to work with...
        if (!model.supports(BoilerParameter.DHW_PUMP_MODE)) {
            // Removing the row and nulling the field marks the parameter as unsupported for every
            // later method, which checks the field for null.
            rowsLayout.removeView(pumpModeRow);

            pumpModeSpinner = null;
        } else {
            TextView pumpModeLabel = v.findViewById(R.id.hwSystemPumpModelLabel);
            pumpModeLabel.setText(Strings.getUnitString(R.string.setup_dhwpump_system_pump_mode, model));
        }

        // Handle the different possible parameters exposed on a recirculation pump...
        if (model.supports(BoilerParameter.DHW_RECIRC_PUMP)) {
            recircOffsetSeekbar.setDelta(true);
            recircDiffSeekbar.setDelta(true);
            recircOffsetSeekbar.setRange(0, 90);    // C units
            recircDiffSeekbar.setRange(0, 54);      // C units
            // The recirculation ranges are fixed here rather than read through getRangeFor.
            recircPumpDelaySeekbar.setRange(100, 2400000);

            recircOffsetSeekbar.setLabel(Strings.getUnitString(R.string.setup_dhwpump_recirc_offset, getDeviceStatus()));
            recircDiffSeekbar.setLabel(Strings.getUnitString(R.string.setup_dhwpump_recirc_diff, getDeviceStatus()));
            recircPumpDelaySeekbar.setLabel(Strings.getUnitString(R.string.setup_dhwpump_recirc_pump_delay, getDeviceStatus()));
        } else {
            rowsLayout.removeView(recircOffsetSeekbar);
            rowsLayout.removeView(recircDiffSeekbar);
            rowsLayout.removeView(recircPumpDelaySeekbar);

            recircOffsetSeekbar = null;
            recircDiffSeekbar = null;
            recircPumpDelaySeekbar = null;
        }

        if (model.supports(BoilerParameter.DHW_RECIRC_PUMP_ANTI_SEIZE)) {
            // Like the recirculation rows, the anti-seize range is fixed rather than looked up by
            // id.
            recircAntiSeizeSeekbar.setRange(0, 3274000);
            recircAntiSeizeSeekbar.setLabel(Strings.getUnitString(R.string.setup_dhwpump_recirc_antiseize, getDeviceStatus()));
        } else {
            rowsLayout.removeView(recircAntiSeizeSeekbar);
            recircAntiSeizeSeekbar = null;
        }

        // The pump delay row is never removed; its range comes from getRangeFor(135), the same id
        // the listener activates for it, and onResumeSetup may later replace the minimum with the
        // device's value.
        range = getRangeFor(135);
        pumpDelaySeekbar.setRange(range.getMin().intValue(), range.getMax().intValue());
        pumpDelaySeekbar.setLabel(Strings.getUnitString(R.string.setup_dhwpump_pump_delay, getDeviceStatus()));

        if (model.supports(BoilerParameter.DHW_PUMP_ANTI_SEIZE)) {
            range = getRangeFor(131);
            pumpAntiSeizeSeekbar.setRange(range.getMin().intValue(), range.getMax().intValue());
            pumpAntiSeizeSeekbar.setLabel(Strings.getUnitString(R.string.setup_dhwpump_pump_antiseize, getDeviceStatus()));
        } else {
            rowsLayout.removeView(pumpAntiSeizeSeekbar);
            pumpAntiSeizeSeekbar = null;
        }

        // Listeners are attached with updating false, so any callback fired before onResumeSetup
        // finishes is ignored.
        updating = false;

        // Each listener is attached only to widgets that survived the support checks above.
        if (pumpModeSpinner != null)
            pumpModeSpinner.setOnItemSelectedListener(pumpModeListener);

        if (recircPumpDelaySeekbar != null)
            recircPumpDelaySeekbar.addSliderListener(seekbarListener);

        if (recircAntiSeizeSeekbar != null)
            recircAntiSeizeSeekbar.addSliderListener(seekbarListener);

        if (recircOffsetSeekbar != null)
            recircOffsetSeekbar.addSliderListener(seekbarListener);

        if (recircDiffSeekbar != null)
            recircDiffSeekbar.addSliderListener(seekbarListener);

        if (pumpDelaySeekbar != null)
            pumpDelaySeekbar.addSliderListener(seekbarListener);

        if (pumpAntiSeizeSeekbar != null)
            pumpAntiSeizeSeekbar.addSliderListener(seekbarListener);
    }

    /**
     * Copies each remaining widget's value into the primary store, which onResumeSetup reads back;
     * nothing is written when there is no store.
     */
    @Override
    protected void onPauseSetup() {
        ActiveIdSet activeIds = getPrimaryStore();

        if (activeIds == null)
            return;

        if (pumpModeSpinner != null) {
            switch (pumpModeSpinner.getSelectedItemPosition()) {
                case 0:
                    activeIds.setPumpModeDhwSystem(ForceMode.FORCE_ON);
                    break;

                case 1:
                    activeIds.setPumpModeDhwSystem(ForceMode.FORCE_OFF);
                    break;

                case 2:
                    activeIds.setPumpModeDhwSystem(ForceMode.SH_DEMAND_ONLY);
                    break;

                // A position outside 0..2, such as the spinner's invalid position -1 when nothing
                // is selected, clears the stored mode.
                default:
                    activeIds.setPumpModeDhwSystem(null);
                    break;
            }
        }

        if (recircPumpDelaySeekbar != null) {
            activeIds.setPumpDelayDhwRecirc(recircPumpDelaySeekbar.getValue());
        }

        if (recircAntiSeizeSeekbar != null) {
            activeIds.setPumpAntiSeizeDhwRecirc(recircAntiSeizeSeekbar.getValue());
        }

        if (recircOffsetSeekbar != null) {
            activeIds.setPumpOffsetDhwRecirc(recircOffsetSeekbar.getValue());
        }

        if (recircDiffSeekbar != null) {
            activeIds.setPumpDiffDhwRecirc(recircDiffSeekbar.getValue());
        }

        if (pumpDelaySeekbar != null) {
            activeIds.setPumpDelayDhw(pumpDelaySeekbar.getValue());
        }

        if (pumpAntiSeizeSeekbar != null) {
            activeIds.setPumpAntiSeizeDhw(pumpAntiSeizeSeekbar.getValue());
        }
    }

    /**
     * Applies the device's minimum pump delay, then copies each non-null store value into its
     * widget; updating stays false for the whole reload and is set only at the end.
     */
    @Override
    protected void onResumeSetup() {
        final ActiveIdSet activeIds = getPrimaryStore();
        final BoilerController controller = device;

        updating = false;

        // First of all, fix up the pump delay range from the device's minimum...
        if (controller != null) {
            // Reads the device view as AylaBoilerProperties; a null minimum leaves the range from
            // onViewCreated in place.
            Integer newMin = ((AylaBoilerProperties) controller.getView()).getPumpDelayDhwMin();

            if (newMin != null && pumpDelaySeekbar != null) {
                // The device minimum is capped by the int from getMaxValue(), so the new minimum
                // never exceeds the value used as the upper bound. For example, a device minimum
                // of 30 with 20 returned gives the range 20..20.
                int maxValue = pumpDelaySeekbar.getMaxValue();

                newMin = newMin > maxValue ? maxValue : newMin; // Keep the minimum sane...

                // The maximum is read back from the seekbar, so only the lower bound changes.
                pumpDelaySeekbar.setRange(newMin, pumpDelaySeekbar.getMaxValue());
            }
        }

        // Now, handle updates based on what was updated from the active id store.
        if (activeIds != null) {
            // A null stored mode leaves the spinner's selection as it is.
            if (activeIds.getPumpModeDhwSystem() != null && pumpModeSpinner != null) {
                // Spinner position by the mode's ordinal
                switch (activeIds.getPumpModeDhwSystem().ordinal()) {
                    // Ordinals other than 0, 1 and 2 fall through without changing the selection.
                    case 0:
                        pumpModeSpinner.setSelection(0);
                        break;

                    case 1:
                        pumpModeSpinner.setSelection(2);
                        break;

                    case 2:
                        pumpModeSpinner.setSelection(1);
                        break;
                }
            }

            // Each null store value leaves its widget at the value it already shows.
            if (activeIds.getPumpDelayDhwRecirc() != null && recircPumpDelaySeekbar != null) {
                recircPumpDelaySeekbar.setValue(activeIds.getPumpDelayDhwRecirc());
            }

            if (activeIds.getPumpAntiSeizeDhwRecirc() != null && recircAntiSeizeSeekbar != null) {
                recircAntiSeizeSeekbar.setValue(activeIds.getPumpAntiSeizeDhwRecirc());
            }

            if (activeIds.getPumpOffsetDhwRecirc() != null && recircOffsetSeekbar != null) {
                recircOffsetSeekbar.setValue(activeIds.getPumpOffsetDhwRecirc());
            }

            if (activeIds.getPumpDiffDhwRecirc() != null && recircDiffSeekbar != null) {
                recircDiffSeekbar.setValue(activeIds.getPumpDiffDhwRecirc());
            }

            if (activeIds.getPumpDelayDhw() != null && pumpDelaySeekbar != null) {
                pumpDelaySeekbar.setValue(activeIds.getPumpDelayDhw());
            }

            if (activeIds.getPumpAntiSeizeDhw() != null && pumpAntiSeizeSeekbar != null) {
                pumpAntiSeizeSeekbar.setValue(activeIds.getPumpAntiSeizeDhw());
            }
        }

        // From here on, user changes reach the listeners' activate and release logic.
        updating = true;
    }

    @Override
    protected void onEvents(int[] events, Disposable disposable) {
        // Event 305 reloads the screen from the store and device; other events are ignored, and
        // each 305 in the array triggers one reload.
        for (int event : events) {
            switch (event) {
                case 305:
                    onResumeSetup();
                    break;

                default:
                    break;
            }
        }
    }
}
