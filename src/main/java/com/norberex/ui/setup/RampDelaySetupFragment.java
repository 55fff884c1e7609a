/*
 * Edits a six-step ramp in which each step has a power percentage and a delay time, shown on a
 * RampDelayGraph and edited through a step radio group, two seekbars and a mode spinner.
 * onResumeSetup reads the mode and step values from the primary store into the graph, and
 * onPauseSetup writes them back. The graph, radios and seekbars keep one another in step through
 * listeners that share the updatingUi guard. Once dataLoaded is true and a device is attached,
 * each edit is compared with the device's current value and a numeric id is activated or released
 * on the store. The resume and pause hooks use the views bound in onViewCreated.
 */
package com.norberex.ui.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import app.limits.RangeProvider;
import shared.lib.util.device.Analytics;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.RampMode;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.views.DecaSecondsSeekbar;
import com.norberex.ui.views.RangedSeekbar;

public class RampDelaySetupFragment extends BaseSetupFragment {
    /**
     * Re-entrancy guard, set while one control pushes a value into another, so the listener that
     * fires in response returns early instead of echoing the change back.
     */
    private boolean updatingUi;

    /**
     * Unclamped bounds for the delay slider, taken from range 89 in onViewCreated;
     * updateDelayRange starts from these each time and can only lower the max.
     */
    private RangeProvider.Range delayRange;
    /**
     * Total ramp limit in milliseconds; any negative value turns off the clamping in
     * updateDelayRange.
     */
    private int cycleMillis=-1;
    /**
     * Step index from 0 to 5 chosen by radio; it survives populateFromModel so the same step stays
     * checked after a reload.
     */
    private int selectedStep;
    /**
     * False while onResumeSetup reads the store; the mode and slider listeners only touch store
     * ids when it is true, so loading values does not count as an edit.
     */
    private boolean dataLoaded;

    private StepRadio[] stepRadios;

    private RampDelayGraph rampGraph;
    private RadioGroup stepRadioGroup;
    private DecaSecondsSeekbar delayTimeSeekbar;
    private Spinner rampModeSpinner;
    private RangedSeekbar delayLimitSeekbar;

    /**
     * Copies each of the six steps' power and time from the store into the graph, then rechecks
     * the selected radio and re-bounds the delay slider. Power is a fraction scaled to whole
     * percent with truncation, so 0.455 becomes (int)45.5 = 45. A null power or time leaves that
     * step's graph value as it was.
     */
    private void populateFromModel() {
        ActiveIdSet v = getPrimaryStore();
        if (v != null) {
            for (int i=0; i<6; i++) {
                Float power = v.getRampPower(i);
                Integer delay = v.getRampTime(i);
                if (power != null)
                    rampGraph.setStepPercent(i, (int)(power * 100));
                if (delay != null)
                    rampGraph.setStepTime(i, delay);
            }
        }
        stepRadioGroup.check(stepRadios[selectedStep].radioId);
        updateDelayRange(selectedStep);
    }

    @Override
    protected void onPauseSetup() {
        // Spinner position 0 maps to RAMP_UP and any other position to NO_DELAY. Steps are written
        // only in RAMP_UP, so the zeroed graph shown in no-delay mode never overwrites stored
        // steps.
        ActiveIdSet v = getPrimaryStore();
        if (v != null) {
            RampMode mode = rampModeSpinner.getSelectedItemPosition() == 0 ? RampMode.RAMP_UP : RampMode.NO_DELAY;
            v.setRampDelayMode(mode);
            if (mode == RampMode.RAMP_UP) {
                for (int i = 0; i < 6; i++) {
                    // Percent goes back to a fraction, so 45 becomes 0.45f.
                    v.setRampPower(rampGraph.getStepPercent(i) / 100f, i);
                    v.setRampTime(rampGraph.getStepTime(i), i);
                }
            }
        }
    }

    @Override
    protected void onResumeSetup() {
        // Cleared before the spinner and graph are filled so the listeners do not activate ids for
        // values that come from the store.
        dataLoaded = false;
        ActiveIdSet v = getPrimaryStore();
        if (v != null) {
            RampMode mode = v.getRampDelayMode();
            if (mode != null) {
                // NO_DELAY selects position 1 and every other mode position 0; a null mode leaves
                // the spinner where it was.
                rampModeSpinner.setSelection(mode==RampMode.NO_DELAY ? 1 : 0);
            }
        }
        // No model or device property holds the boiler's total ramp limit, so the cap stays off
        // (-1) and the delay slider keeps the range from onViewCreated.
        cycleMillis = -1;
        // Runs after cycleMillis is reset, so the updateDelayRange call inside it sees -1 and
        // leaves the slider range alone.
        populateFromModel();
        dataLoaded = true;
    }

    @Override
    public String toString() {
        // The display name is the localized setup_ramp_name string.
        return Strings.getString(R.string.setup_ramp_name);
    }

    /**
     * Lowers the delay slider's max so that the whole ramp fits in cycleMillis; min is never
     * changed. Example: cycle 60000, ramp total 50000, this step 10000 and range max 30000 give
     * 50000+30000 > 60000, so the adjusted max is 60000-50000+10000 = 20000, and min(20000, 30000)
     * = 20000.
     */
    private void updateDelayRange(int step) {
        if (cycleMillis >= 0) {
            int stepLength = rampGraph.getStepTime(step);
            int rampLength = rampGraph.getTotalTime();
            int min = delayRange.getMin().intValue();
            int max = delayRange.getMax().intValue();

            // keep the whole ramp within the cycle limit
            if (rampLength+max > cycleMillis) {
                // This step's own time is added back because it is already counted in rampLength
                // and a new value would replace it.
                int adjustedMax = cycleMillis - rampLength + stepLength;
                max = Math.min(adjustedMax, max);
            }

            delayTimeSeekbar.setRange(min, max);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setup_ramp_delay_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Analytics.getInstance().trackScreen(getActivity(), "Setup Ramp Delay", RampDelaySetupFragment.class);
        dataLoaded = false;
        rampGraph = (RampDelayGraph)view.findViewById(R.id.graph);
        stepRadioGroup = (RadioGroup)view.findViewById(R.id.stepRadioGroup);

        delayTimeSeekbar = (DecaSecondsSeekbar)view.findViewById(R.id.delayTime);
        delayLimitSeekbar = (RangedSeekbar)view.findViewById(R.id.delayLimit);
        rampModeSpinner = (Spinner)view.findViewById(R.id.rampMode);

        // Maps radio ids to step indexes 0 to 5 in order; the radio listener and GraphListener
        // both search this array.
        stepRadios = new StepRadio[6];
        stepRadios[0] = new StepRadio(R.id.radio_step1, 0);
        stepRadios[1] = new StepRadio(R.id.radio_step2, 1);
        stepRadios[2] = new StepRadio(R.id.radio_step3, 2);
        stepRadios[3] = new StepRadio(R.id.radio_step4, 3);
        stepRadios[4] = new StepRadio(R.id.radio_step5, 4);
        stepRadios[5] = new StepRadio(R.id.radio_step6, 5);

        DelayLimitListener seekbarListener = new DelayLimitListener();

        RangeProvider.Range range89 = getRangeFor(89);
        int min = range89.getMin().intValue();
        int max = range89.getMax().intValue();
        // Copied into a field rather than read back from the slider, so later clamping always
        // starts from the full range.
        delayRange = new RangeProvider.Range(min, max);
        delayTimeSeekbar.setRange(min, max);
        delayTimeSeekbar.addSliderListener(seekbarListener);
        delayTimeSeekbar.setInputEms(4);

        RangeProvider.Range range95 = getRangeFor(95);
        min = range95.getMin().intValue();
        max = range95.getMax().intValue();
        // The graph and the percent slider get the same bounds, so a value set on one is within
        // range on the other.
        rampGraph.setRange(min, max);
        delayLimitSeekbar.setRange(min, max);
        delayLimitSeekbar.addSliderListener(seekbarListener);
        delayLimitSeekbar.setInputEms(4);

        rampGraph.addStepListener(new GraphListener());

        // Selects the step that matches the checked radio on the graph, then, unless another
        // update is in progress, loads that step's time and percent into the two seekbars under
        // the guard.
        stepRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (StepRadio stepRadio : stepRadios) {
                    if (stepRadio.radioId == checkedId) {
                        rampGraph.setSelectedIndex(stepRadio.step);
                        selectedStep = stepRadio.step;
                        break;
                    }
                }
                int selectedIndex = rampGraph.getSelectedIndex();
                int delayTime = rampGraph.getStepTime(selectedIndex);
                // A negative index means the graph has no selection, so the seekbars keep their
                // values.
                if (selectedIndex >= 0 && !updatingUi) {
                    updatingUi = true;
                    updateDelayRange(selectedIndex);
                    delayTimeSeekbar.setValue(delayTime);
                    delayLimitSeekbar.setValue(rampGraph.getStepPercent(selectedIndex));
                    updatingUi = false;
                }
            }
        });

        rampModeSpinner.setOnItemSelectedListener(new RampModeListener());
    }

    /**
     * Immutable pair of a radio button id and the step index it selects.
     */
    private static class StepRadio {
        public final int radioId;
        public final int step;

        StepRadio(int radioId, int step) {
            this.radioId = radioId;
            this.step = step;
        }
    }

    /**
     * Position 1 is no-delay: the graph, sliders and radios are disabled and every step's graph
     * values are set to zero. Any other position enables them again and reloads the stored steps
     * through populateFromModel. The fields hold the store and device view used for the last
     * comparison.
     */
    private class RampModeListener implements AdapterView.OnItemSelectedListener {
        private RampMode rampMode;
        private Disposable device;
        private ActiveIdSet s;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 1) {
                delayTimeSeekbar.setEnabled(false);
                delayLimitSeekbar.setEnabled(false);
                rampGraph.setEnabled(false);
                for (int i=0; i<rampGraph.getStepCount(); i++) {
                    rampGraph.setStepPercent(i, 0);
                    rampGraph.setStepTime(i, 0);
                }
                for (int i=0; i<stepRadioGroup.getChildCount(); i++) {
                    stepRadioGroup.getChildAt(i).setEnabled(false);
                }

                rampMode = RampMode.NO_DELAY;
            } else { // must be a ramp mode, so ignore value
                delayTimeSeekbar.setEnabled(true);
                delayLimitSeekbar.setEnabled(true);
                rampGraph.setEnabled(true);
                populateFromModel();
                for (int i=0; i<stepRadioGroup.getChildCount(); i++) {
                    stepRadioGroup.getChildAt(i).setEnabled(true);
                }

                rampMode = RampMode.RAMP_UP;
            }

            // Only after loading and with a device attached. The chosen mode is compared with the
            // device's mode: a difference activates id 145 and a match releases it, so switching
            // away and back leaves it released.
            if (RampDelaySetupFragment.this.device != null && dataLoaded) {
                RampMode newRamp = rampMode;
                s = getPrimaryStore();
                device = RampDelaySetupFragment.this.device.getView();
                if (!newRamp.equals(((AylaBoilerProperties) device).getRampDelayMode()))
                    s.activate(145);
                else
                    s.release(145);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Mirrors graph edits into the radio group and the seekbars.
     */
    private class GraphListener implements RampDelayGraph.StepListener {
        @Override
        public void onSelectedChanged(int index) {
            // Checking the radio runs the radio group listener, which sets the graph selection
            // again and refreshes both seekbars.
            for (StepRadio stepRadio : stepRadios) {
                if (stepRadio.step == index) {
                    stepRadioGroup.check(stepRadio.radioId);
                    break;
                }
            }
        }

        @Override
        public void onPercentChanged(int index, int percent) {
            if (!updatingUi) {
                updatingUi = true;
                int selectedIndex = rampGraph.getSelectedIndex();
                // Only edits to the selected step reach the slider; edits to other steps leave it
                // as it is.
                if (index == selectedIndex) {
                    RangedSeekbar seekbar = delayLimitSeekbar;
                    seekbar.setValue(percent);
                }
                updatingUi = false;
            }
        }

        @Override
        public void onTimeChanged(int index, int seconds) {
            if (!updatingUi) {
                updatingUi = true;
                int selectedIndex = rampGraph.getSelectedIndex();
                if (index == selectedIndex) {
                    // The slider value is the reported seconds times 1000, so 12 becomes 12000.
                    delayTimeSeekbar.setValue(seconds * 1000);
                }
                updatingUi = false;
            }
        }
    }

    /**
     * On a change from either seekbar, both slider values are written into the selected graph step
     * under the guard. Then, once loaded with a device, the moved slider's value is compared with
     * the device's value for that step. Time uses ids 89 to 94 for steps 0 to 5, and power uses
     * ids 95 to 100.
     */
    private class DelayLimitListener implements RangedSeekbar.ValueListener {
        Disposable device;
        ActiveIdSet s;

        @Override
        public void onValueChanged(RangedSeekbar source, int value) {
            if (!updatingUi) {
                updatingUi = true;
                // Both values are pushed whichever slider moved, so the selected graph step always
                // matches both sliders.
                rampGraph.setSelectedTime(delayTimeSeekbar.getValue());
                rampGraph.setSelectedPercent(delayLimitSeekbar.getValue());
                updatingUi = false;

                if (RampDelaySetupFragment.this.device != null && dataLoaded) {
                    s = getPrimaryStore();
                    device = RampDelaySetupFragment.this.device.getView();
                    int index = rampGraph.getSelectedIndex();

                    // A different time activates the step's id; an equal time leaves the id as it
                    // is.
                    if (source.equals(delayTimeSeekbar)) {
                        Integer newValue = delayTimeSeekbar.getValue();
                        switch (index) {
                            case 0:
                                if (!newValue.equals(((AylaBoilerProperties) device).getRampTime(index)))
                                    s.activate(89);
                                break;
                            case 1:
                                if (!newValue.equals(((AylaBoilerProperties) device).getRampTime(index)))
                                    s.activate(90);
                                break;
                            case 2:
                                if (!newValue.equals(((AylaBoilerProperties) device).getRampTime(index)))
                                    s.activate(91);
                                break;
                            case 3:
                                if (!newValue.equals(((AylaBoilerProperties) device).getRampTime(index)))
                                    s.activate(92);
                                break;
                            case 4:
                                if (!newValue.equals(((AylaBoilerProperties) device).getRampTime(index)))
                                    s.activate(93);
                                break;
                            case 5:
                                if (!newValue.equals(((AylaBoilerProperties) device).getRampTime(index)))
                                    s.activate(94);
                                break;
                        }
                    }

                    if (source.equals(delayLimitSeekbar)) {
                        // Percent is scaled back to a fraction, so 45 becomes 0.45f. Equality on
                        // this boxed Float holds only for a Float of the same value.
                        Number newValue = delayLimitSeekbar.getValue().intValue() / 100f;
                        if (!newValue.equals(((AylaBoilerProperties) device).getRampPower(index))) {
                            // Steps 0 to 5 map in order to ids 95 to 100; an index outside that
                            // range activates or releases nothing.
                            switch (index) {
                                case 0:
                                    s.activate(95);
                                    break;
                                case 1:
                                    s.activate(96);
                                    break;
                                case 2:
                                    s.activate(97);
                                    break;
                                case 3:
                                    s.activate(98);
                                    break;
                                case 4:
                                    s.activate(99);
                                    break;
                                case 5:
                                    s.activate(100);
                                    break;
                            }
                        } else {
                            // A value equal to the device's power releases the step's id, so
                            // moving the slider back to the device value clears it.
                            switch (index) {
                                case 0:
                                    s.release(95);
                                    break;
                                case 1:
                                    s.release(96);
                                    break;
                                case 2:
                                    s.release(97);
                                    break;
                                case 3:
                                    s.release(98);
                                    break;
                                case 4:
                                    s.release(99);
                                    break;
                                case 5:
                                    s.release(100);
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }
}
