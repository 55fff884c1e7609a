/*
 * Drives the advanced boiler setup screen: seekbars, a three-thumb freeze-protection slider
 * (burner-on, pump-on, burner-off) and an inlet/outlet sensor choice, all backed by the primary
 * store returned by getPrimaryStore. onViewCreated finds the views, removes or hides those the
 * boiler model or device state rules out (nulling their fields), applies ranges from getRangeFor
 * and attaches the listeners. onResumeSetup copies stored values into the controls with loading
 * false, then sets it true. From then on each listener compares a control's value with the device
 * view and calls activate or release on the matching id. onPauseSetup writes the control values
 * back to the store.
 */
package com.norberex.ui.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.SensorLocation;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.TemperatureFormatter;
import com.norberex.ui.views.CircleThumbPainter;
import com.norberex.ui.views.DecaSecondsSeekbar;
import com.norberex.ui.views.MultiSlider2;
import com.norberex.ui.views.RangedSeekbar;
import com.norberex.ui.views.StackedSlider;
import com.norberex.ui.views.TemperatureSeekbar;
import com.norberex.ui.views.Thumb;
import com.norberex.ui.views.ValueLabelPainter;

import app.limits.RangeProvider;
import app.common.util.LimitUtil;
import shared.lib.util.device.Analytics;
import app.log.AppLog;

import java.util.Locale;

public class AdvancedSetupFragment extends BaseSetupFragment {
    private static final String TAG = AdvancedSetupFragment.class.getCanonicalName();
    private RangedSeekbar modulationFactorSeekbar;
    private StackedSlider freezeProtectionSliders;
    /**
     * The three thumbs are built in code, not taken from the layout, and are placed into
     * freezeProtectionSliders in onViewCreated.
     */
    private Thumb burnerOnSlider;
    private Thumb burnerOffSlider;
    private Thumb pumpOnSlider;
    private DecaSecondsSeekbar antiCycleTimeSeekbar;
    private TemperatureSeekbar antiCycleDiffSeekbar;
    /**
     * Set to null when the model lacks CONTROLLING_SENSOR. It is hidden whenever a device is
     * present.
     */
    private DecaSecondsSeekbar inletControlTimeDelaySeekbar;
    private RangedSeekbar minBoilerRateSeekbar;
    /**
     * inletRadio and outletRadio become null when the sensor section is removed, so every use
     * checks them first.
     */
    private RadioButton inletRadio;
    private RadioButton outletRadio;
    /**
     * False while controls are being filled from the store; every listener skips its
     * activate/release step until onResumeSetup sets it true.
     */
    private boolean loading;

    /**
     * Burner-off is saved as its gap above burner-on, not as an absolute value. For example, on 10
     * and off 15 saves deltaFromDisplay(5). onResumeSetup adds the gap back onto burner-on.
     */
    @Override
    protected void onPauseSetup() {
        // With no primary store nothing is written, and the controls keep their values.
        ActiveIdSet settingsEditor = getPrimaryStore();
        if (settingsEditor != null) {

            // Slider values are display units; fromDisplay converts them back before storing.
            settingsEditor.setFrostBurner(LimitUtil.fromDisplay(burnerOnSlider.getValue()));
            settingsEditor.setFrostPump(LimitUtil.fromDisplay(pumpOnSlider.getValue()));
            settingsEditor.setFrostHys(LimitUtil.deltaFromDisplay(burnerOffSlider.getValue() - burnerOnSlider.getValue()));
            // Null checks cover controls removed in onViewCreated for models that lack the
            // feature.
            if (inletRadio != null)
                settingsEditor.setControlSensor(inletRadio.isChecked() ? SensorLocation.InletSensor : SensorLocation.OutletSensor);

            settingsEditor.setHwgAntiCycleTime(antiCycleTimeSeekbar.getValue());

            // The seekbar works in whole percent and the store in a fraction, so 75 is saved as
            // 0.75.
            if (modulationFactorSeekbar != null)
                settingsEditor.setAntiCyclePower(modulationFactorSeekbar.getValue() / 100F);

            if (antiCycleDiffSeekbar != null)
                settingsEditor.setHwgAntiCycleTemp(antiCycleDiffSeekbar.getValue());
        }
    }

    @Override
    protected void onResumeSetup() {
        // Keeps the setValue and setChecked calls below from being treated as user edits.
        loading = false;
        ActiveIdSet settingsEditor = getPrimaryStore();
        if (settingsEditor != null) {

            if (settingsEditor.getFrostPump() != null)
                pumpOnSlider.setValueAndNotify(LimitUtil.toDisplay(settingsEditor.getFrostPump()), false);
            // Burner-off is restored only when both burner-on and the hysteresis are stored,
            // because it is rebuilt as burner-on plus the gap.
            if (settingsEditor.getFrostBurner() != null) {
                int burnerOn = LimitUtil.toDisplay(settingsEditor.getFrostBurner());
                burnerOnSlider.setValueAndNotify(burnerOn, false);
                if (settingsEditor.getFrostHys() != null) {
                    burnerOffSlider.setValueAndNotify(burnerOn + LimitUtil.deltaToDisplay(settingsEditor.getFrostHys()), false);
                }
            }

            // setChecked fires sensorRadioListener, which enables or disables the delay seekbar;
            // with loading false it makes no activate or release call.
            if (settingsEditor.getControlSensor() != null && inletRadio != null && outletRadio != null) {
                inletRadio.setChecked(settingsEditor.getControlSensor() == SensorLocation.InletSensor);
                outletRadio.setChecked(settingsEditor.getControlSensor() == SensorLocation.OutletSensor);
            }

            // The cast truncates, so a stored 0.755 shows as 75.
            if (modulationFactorSeekbar != null && settingsEditor.getAntiCyclePower() != null)
                modulationFactorSeekbar.setValue((int) (settingsEditor.getAntiCyclePower() * 100));

            if (settingsEditor.getHwgAntiCycleTime() != null)
                antiCycleTimeSeekbar.setValue(settingsEditor.getHwgAntiCycleTime());

            if (antiCycleDiffSeekbar != null && settingsEditor.getHwgAntiCycleTemp() != null)
                antiCycleDiffSeekbar.setValue(settingsEditor.getHwgAntiCycleTemp());
        }
        // From here on, listener callbacks compare control values with the device and mark
        // differences.
        loading = true;
    }

    @Override
    public String toString() {
        // The fragment's display name is the localized advanced-setup title.
        return Strings.getString(R.string.setup_advsetup_name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it; the views are bound in onViewCreated.
        return inflater.inflate(R.layout.setup_advanced_setup_fragment, container, false);
    }

    // Range ids: 127 = frost protection burner-on, 129 = frost protection pump-on
    private void refreshStackedSlider() {
        RangeProvider.Range burnerRange = getRangeFor(127);
        RangeProvider.Range pumpRange = getRangeFor(129);
        // The slider spans burner-on's minimum to pump-on's maximum, and the same pair is passed
        // for both argument pairs. The validator calls this on every burner-on or pump-on change.
        freezeProtectionSliders.setRange(LimitUtil.toDisplay(burnerRange.getMin()), LimitUtil.toDisplay(pumpRange.getMax()), LimitUtil.toDisplay(burnerRange.getMin()), LimitUtil.toDisplay(pumpRange.getMax()));
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        Analytics.getInstance().trackScreen(getActivity(), "Setup Advanced", AdvancedSetupFragment.class);
        // Reset here so no listener acts on the default values set below before onResumeSetup
        // runs.
        loading = false;
        TemperatureFormatter fmt = Analytics.getInstance().getTemperatureFormatter();
        Context context = view.getContext();

        BoilerController device = this.device;
        // Without a device the model is UNKNOWN, and its supports results decide which sections
        // stay.
        BoilerModel boilerModel = (device == null) ? BoilerModel.UNKNOWN : device.getBoilerType();

        modulationFactorSeekbar = (RangedSeekbar) view.findViewById(R.id.modulationFactor);
        freezeProtectionSliders = (StackedSlider) view.findViewById(R.id.freeze_protection_sliders);
        antiCycleTimeSeekbar = (DecaSecondsSeekbar) view.findViewById(R.id.antiCycleTime);
        inletControlTimeDelaySeekbar = (DecaSecondsSeekbar) view.findViewById(R.id.inlet_controltime_delay);
        // Starts disabled; sensorRadioListener enables it only while the inlet radio is checked.
        inletControlTimeDelaySeekbar.setEnabled(false);
        antiCycleDiffSeekbar = (TemperatureSeekbar) view.findViewById(R.id.antiCycleDiff);
        antiCycleDiffSeekbar.setFormatter(fmt);
        antiCycleDiffSeekbar.setDelta(true);
        inletRadio = (RadioButton) view.findViewById(R.id.inletRadio);
        outletRadio = (RadioButton) view.findViewById(R.id.outletRadio);

        burnerOnSlider = new Thumb();
        burnerOffSlider = new Thumb();
        pumpOnSlider = new Thumb();

        LinearLayout inletSensorSection = (LinearLayout) view.findViewById(R.id.controllingSensorSection);
        RadioGroup sensorRadio = (RadioGroup) view.findViewById(R.id.controlling_sensorRadio);

        minBoilerRateSeekbar = (RangedSeekbar) view.findViewById(R.id.minBoilerRate);

        if (device != null) {
            inletControlTimeDelaySeekbar.setVisibility(View.GONE);
        }

        // The modulation seekbar is removed only when a device exists and its model lacks the
        // parameter; with no device it stays.
        if (device != null && !boilerModel.supports(BoilerParameter.ANTI_CYCLE_POWER)) {
            ((LinearLayout) modulationFactorSeekbar.getParent()).removeView(modulationFactorSeekbar);
            modulationFactorSeekbar = null;
        }

        // Removing the section also nulls the delay seekbar, so the radio listener is attached
        // only when that seekbar is still set.
        if (!boilerModel.supports(BoilerParameter.CONTROLLING_SENSOR)) {
            ((LinearLayout) inletSensorSection.getParent()).removeView(inletSensorSection);
            inletRadio = null;
            outletRadio = null;
            inletControlTimeDelaySeekbar = null;
        } else {
            sensorRadio.setOnCheckedChangeListener(sensorRadioListener);
        }

        CircleThumbPainter thumbTemplate = CircleThumbPainter.createDefault(context);

        // Burner-on and pump-on share a painter with labels above the thumb, and burner-off gets
        // one with labels below, so the three labels do not overlap.
        ValueLabelPainter thumbAddedFirstPainter = new ValueLabelPainter(context, thumbTemplate, ValueLabelPainter.LabelPosition.Top);
        ValueLabelPainter thumbAddedLastPainter = new ValueLabelPainter(context, thumbTemplate, ValueLabelPainter.LabelPosition.Bottom);

        burnerOnSlider.setPainter(thumbAddedFirstPainter);
        pumpOnSlider.setPainter(thumbAddedFirstPainter);
        burnerOffSlider.setPainter(thumbAddedLastPainter);

        burnerOnSlider.setLabel(Strings.getString(R.string.setup_advsetup_burner_on));
        burnerOffSlider.setLabel(Strings.getString(R.string.setup_advsetup_burner_off));
        pumpOnSlider.setLabel(Strings.getString(R.string.setup_advsetup_pump_on));

        freezeProtectionSliders.setValidator(sliderConstrainer);
        // Burner-off sits in the first thumb array, and burner-on and pump-on in the second.
        freezeProtectionSliders.setThumbArrays(new Thumb[]{burnerOffSlider}, new Thumb[]{burnerOnSlider, pumpOnSlider});
        freezeProtectionSliders.setFormatter(Analytics.getInstance().getTemperatureFormatter());
        freezeProtectionSliders.addListener(sliderListener);
        refreshStackedSlider();

        if (modulationFactorSeekbar != null) {
            // 40 to 100 percent, saved as 0.40 to 1.00.
            modulationFactorSeekbar.setRange(40, 100);
            modulationFactorSeekbar.addSliderListener(seekbarListener);
        }

        if (antiCycleTimeSeekbar != null) {
            // Range id 1 matches the id that seekbarListener activates for this seekbar.
            RangeProvider.Range timeRange = getRangeFor(1);
            int timeMin = timeRange.getMin().intValue();
            int timeMax = timeRange.getMax().intValue();
            antiCycleTimeSeekbar.setRange(timeMin, timeMax);
            antiCycleTimeSeekbar.addSliderListener(seekbarListener);
        }

        if (antiCycleDiffSeekbar != null) {
            RangeProvider.Range diffRange = getRangeFor(4);
            antiCycleDiffSeekbar.setRange(diffRange.getMin().intValue(), diffRange.getMax().intValue());
            antiCycleDiffSeekbar.addSliderListener(seekbarListener);
        }

        if (inletControlTimeDelaySeekbar != null) {
            RangeProvider.Range controlTimeDelayRange = getRangeFor(184);
            inletControlTimeDelaySeekbar.setRange(controlTimeDelayRange.getMin().intValue(), controlTimeDelayRange.getMax().intValue());
            inletControlTimeDelaySeekbar.addSliderListener(seekbarListener);
        }

        // Defaults, set without notifying listeners; onResumeSetup replaces each one for which the
        // store has a value.
        burnerOnSlider.setValueAndNotify(LimitUtil.toDisplay(10), false);
        pumpOnSlider.setValueAndNotify(LimitUtil.toDisplay(32), false);
        burnerOffSlider.setValueAndNotify(LimitUtil.toDisplay(36), false);

        // Shown only with no device and a supporting model. The codes 0 and 1 give a range of 0 to
        // 100 percent, with ceil and floor keeping it inside the codes.
        if (device == null && boilerModel.supports(BoilerParameter.BOILER_RATE_MIN_SETTABLE)) {
            float minCode = 0F;
            float maxCode = 1F;

            int minPct = (int) Math.ceil(minCode * 100);

            int maxPct = (int) Math.floor(maxCode * 100);

            // If rounding leaves the minimum above the maximum, the range collapses to the maximum
            // and a warning is logged.
            if (minPct > maxPct) {
                AppLog.warnMessage(TAG, String.format(Locale.getDefault(),
                        "Boiler Rate Min minimum (%d) is greater than maximum (%d)", minPct, maxPct));
                minPct = maxPct;
            }

            minBoilerRateSeekbar.setRange(minPct, maxPct);
            minBoilerRateSeekbar.addSliderListener(seekbarListener);
        } else {
            view.findViewById(R.id.minBoilerRateSection).setVisibility(View.GONE);
            // Nulling the field means no seekbar passed to seekbarListener can match this branch.
            minBoilerRateSeekbar = null;
        }
    }

    /**
     * Tracks whether the chosen control sensor differs from the device's and marks id 126.
     */
    private final RadioGroup.OnCheckedChangeListener sensorRadioListener = new RadioGroup.OnCheckedChangeListener() {
        private ActiveIdSet settingsEditor;
        private AylaBoilerProperties deviceState;

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The delay seekbar is usable only while the inlet sensor is chosen.
            if (checkedId == R.id.inletRadio)
                inletControlTimeDelaySeekbar.setEnabled(true);
            else
                inletControlTimeDelaySeekbar.setEnabled(false);

            if (loading && inletRadio != null && device != null) {
                deviceState = (AylaBoilerProperties) device.getView();
                settingsEditor = getPrimaryStore();

                // Choosing a sensor different from the device view activates 126, and choosing the
                // device's own sensor again releases it, so switching back clears the mark.
                if (!(inletRadio.isChecked() ? SensorLocation.InletSensor : SensorLocation.OutletSensor).equals(deviceState.getControlSensor())) {
                    settingsEditor.activate(126);
                } else {
                    settingsEditor.release(126);
                }
            }
        }
    };

    /**
     * Marks seekbar ids that differ from the device view, using one shared listener for all
     * seekbars.
     */
    private final RangedSeekbar.ValueListener seekbarListener = new RangedSeekbar.ValueListener() {
        private AylaBoilerProperties settingsCache;
        private ActiveIdSet deviceStateCache;

        @Override
        public void onValueChanged(RangedSeekbar seekbar, int value) {
            // Ignores changes made while loading or when no device is connected.
            if (!loading || device == null) return;

            settingsCache = (AylaBoilerProperties) device.getView();
            deviceStateCache = getPrimaryStore();

            // The branch is chosen by which field the seekbar equals; a nulled field matches none.
            if (seekbar.equals(modulationFactorSeekbar)) {
                // Percent is scaled to the store's fraction before comparing: 75 becomes 0.75f,
                // and Float.equals needs an exact match.
                Float scaledValue = modulationFactorSeekbar.getValue() / 100f;

                if (!scaledValue.equals(settingsCache.getAntiCyclePower())) {
                    deviceStateCache.activate(164);
                } else {
                    deviceStateCache.release(164);
                }
            } else if (seekbar.equals(antiCycleTimeSeekbar)) {
                if (!antiCycleTimeSeekbar.getValue().equals(settingsCache.getHwgAntiCycleTime())) {
                    deviceStateCache.activate(1);
                } else {
                    deviceStateCache.release(1);
                }
            } else if (seekbar.equals(antiCycleDiffSeekbar)) {
                if (!antiCycleDiffSeekbar.getValue().equals(settingsCache.getHwgAntiCycleTemp())) {
                    deviceStateCache.activate(4);
                } else {
                    deviceStateCache.release(4);
                }
            } else if (seekbar.equals(inletControlTimeDelaySeekbar)) {
                Integer timeDelay = inletControlTimeDelaySeekbar.getValue();

                if (!timeDelay.equals(null)) {
                    deviceStateCache.activate(184);
                } else {
                    deviceStateCache.release(184);
                }
            } else if (seekbar.equals(minBoilerRateSeekbar)) {
                Float scaledValue = minBoilerRateSeekbar.getValue() / 100f;

                if (!scaledValue.equals(null)) {
                    deviceStateCache.activate(589);
                } else {
                    deviceStateCache.release(589);
                }
            }
        }
    };

    /**
     * Keeps burner-off following burner-on by the last known gap and marks frost ids 127, 128 and
     * 129.
     */
    private final MultiSlider2.ThumbListener sliderListener = new MultiSlider2.ThumbListener() {
        // Last burner-off minus burner-on gap, updated when burner-off is dragged and after each
        // tracked change.
        private int delta;
        private boolean updatingDelta;

        @Override
        public void onThumbStartDrag(MultiSlider2 multiSlider, Thumb desiredThumb) {
        }

        @Override
        public void onThumbStopDrag(MultiSlider2 multiSlider, Thumb desiredThumb) {
            // Stops the clamping below from re-entering this method.
            if (updatingDelta) return;

            // Dragging burner-on carries burner-off with it: with a gap of 5 and burner-on moved
            // to 12, burner-off becomes 17. Dragging burner-off records a new gap.
            if (desiredThumb == burnerOnSlider) {
                burnerOffSlider.setValueAndNotify(delta + burnerOnSlider.getValue(), true);
            } else if (desiredThumb == burnerOffSlider) {
                delta = burnerOffSlider.getValue() - burnerOnSlider.getValue();
            }

            int burnerOffValue = burnerOffSlider.getValue();
            int burnerOnValue = burnerOnSlider.getValue();

            int deltaRange;

            // This sets the largest allowed gap. With dynamic hysteresis it is pump-on plus
            // deltaToDisplay(1) minus burner-on: with pump 30 and burner-on 10 that is 20 plus one
            // converted step. Otherwise it is range 128's maximum, and with no device it is
            // unbounded.
            if (device != null) {
                if (device.getBoilerType().supports(BoilerParameter.DYNAMIC_FROST_HYS)) {
                    int nextFullScale = LimitUtil.deltaToDisplay(1) + pumpOnSlider.getValue().intValue();
                    int nextScaled = nextFullScale - burnerOnSlider.getValue();
                    deltaRange = nextScaled;
                } else {
                    deltaRange = LimitUtil.deltaToDisplay(getRangeFor(128).getMax());
                }
            } else {
                deltaRange = Integer.MAX_VALUE;
            }

            // Keep burner-off between burner-on and burner-on plus the allowed hysteresis
            updatingDelta = true;
            // The long cast stops burnerOnValue plus Integer.MAX_VALUE from overflowing. With
            // burner-on 10, burner-off 40 and a range of 20, burner-off is pulled back to 30.
            if (burnerOffValue > (long) burnerOnValue + deltaRange) {
                burnerOffSlider.setValue(burnerOnValue + deltaRange);
            }
            // Burner-off never stays below burner-on.
            if (burnerOffValue < burnerOnValue) {
                burnerOffSlider.setValue(burnerOnValue);
            }
            updatingDelta = false;

            // Marks are set only after loading and with a device, as in the other listeners.
            if (loading && device != null) {
                ActiveIdSet settingsEditor = getPrimaryStore();
                AylaBoilerProperties settingsCache = (AylaBoilerProperties) device.getView();

                if (desiredThumb == burnerOnSlider) {
                    if (!burnerOnSlider.getValue().equals(settingsCache.getFrostBurner())) {
                        settingsEditor.activate(127);
                    } else {
                        settingsEditor.release(127);
                    }
                } else if (desiredThumb == pumpOnSlider) {
                    if (!pumpOnSlider.getValue().equals(settingsCache.getFrostPump())) {
                        settingsEditor.activate(129);
                    } else {
                        settingsEditor.release(129);
                    }
                }

                // The gap is recomputed after any drag, so a pump-on drag also rechecks hysteresis
                // id 128.
                delta = burnerOffSlider.getValue() - burnerOnSlider.getValue();

                if (!((Integer) delta).equals(settingsCache.getFrostHys())) {
                    settingsEditor.activate(128);
                } else {
                    settingsEditor.release(128);
                }
            }
        }
    };

    /**
     * Keeps burner-on at or below pump-on; burner-off is kept in range only in onThumbStopDrag.
     */
    private final MultiSlider2.ThumbValidator sliderConstrainer = new MultiSlider2.ThumbValidator() {
        @Override
        public int validate(Thumb thumb, int value, boolean fromUser) {
            if (thumb == burnerOnSlider) {
                // A burner-on request of 35 with pump-on at 30 returns 30.
                value = Math.min(value, pumpOnSlider.getValue());
                refreshStackedSlider();
            } else if (thumb == pumpOnSlider) {
                // Pump-on cannot drop below burner-on; the slider range is refreshed after either
                // thumb moves.
                value = Math.max(value, burnerOnSlider.getValue());
                refreshStackedSlider();
            }
            return value;
        }
    };
}
