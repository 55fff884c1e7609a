/*
 * Builds the hot water setup screen: radio pairs for hot water type and preheat, switching-time
 * seekbars in seconds and in minutes, a maximum fan speed seekbar and a response time seekbar.
 * Models with preheat support see only the preheat row and response time; other models see the
 * type row, fan speed and either the minute or the second switching-time seekbars. onResumeSetup
 * loads the primary ActiveIdSet store into the widgets with updating cleared, and onPauseSetup
 * writes back only the values of the layout in use. While updating is set, the listeners activate
 * an id when a widget differs from the device's value and release it when they match.
 */
package com.norberex.ui.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import shared.lib.util.device.Analytics;
import app.limits.RangeProvider;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.views.RangedSeekbar;
import com.norberex.ui.views.SectionTitle;

public class HwSetupFragment extends BaseSetupFragment {
    private RadioButton typeZoneRadio;
    private RadioButton typeNormalRadio;
    private RadioButton preheatEnabledRadio;
    private RadioButton preheatDisabledRadio;
    /**
     * The seconds and minutes seekbars for one switching time share a range, an id and a store
     * field; at most one of each pair is visible.
     */
    private RangedSeekbar hwgSwitchingTimeSeekbar;
    private RangedSeekbar shSwitchingTimeSeekbar;
    private RangedSeekbar hwgSwitchingTimeMinuteSeekbar;
    private RangedSeekbar shSwitchingTimeMinuteSeekbar;
    private RangedSeekbar maxFanSpeedSeekbar;
    private RangedSeekbar dhwRespondTimeSeekbar;

    /**
     * Set true only at the end of onResumeSetup; both listeners return early while it is false.
     */
    private boolean updating;

    /**
     * One listener for all six seekbars: a seconds seekbar and its minutes twin map to the same
     * id, 5 for the hot water switch time and 6 for the space heating one, and both are compared
     * with the same device value. This listener does not check visibility.
     */
    private final RangedSeekbar.ValueListener seekbarListener = new RangedSeekbar.ValueListener() {
        private Disposable disposable;
        private ActiveIdSet activeIds;

        @Override
        public void onValueChanged(RangedSeekbar seekbar, int newValue) {
            if (!updating)
                return;

            // device is read once into a local, so the null check and the later use refer to the
            // same controller.
            final BoilerController controller = device;
            if (controller == null)
                return;

            disposable = controller.getView();
            activeIds = getPrimaryStore();

            if (seekbar.equals(hwgSwitchingTimeSeekbar)) {
                if (!hwgSwitchingTimeSeekbar.getValue().equals(((AylaBoilerProperties) disposable).getHwgHwSwitchTime())) {
                    activeIds.activate(5);
                } else {
                    activeIds.release(5);
                }
            } else if (seekbar.equals(hwgSwitchingTimeMinuteSeekbar)) {
                if (!hwgSwitchingTimeMinuteSeekbar.getValue().equals(((AylaBoilerProperties) disposable).getHwgHwSwitchTime())) {
                    activeIds.activate(5);
                } else {
                    activeIds.release(5);
                }
            } else if (seekbar.equals(shSwitchingTimeSeekbar)) {
                if (!shSwitchingTimeSeekbar.getValue().equals(((AylaBoilerProperties) disposable).getHwgShSwitchTime())) {
                    activeIds.activate(6);
                } else {
                    activeIds.release(6);
                }
            } else if (seekbar.equals(shSwitchingTimeMinuteSeekbar)) {
                if (!shSwitchingTimeMinuteSeekbar.getValue().equals(((AylaBoilerProperties) disposable).getHwgShSwitchTime())) {
                    activeIds.activate(6);
                } else {
                    activeIds.release(6);
                }
            } else if (seekbar.equals(maxFanSpeedSeekbar)) {
                if (!maxFanSpeedSeekbar.getValue().equals(((AylaBoilerProperties) disposable).getHwgMaxFanSpeed())) {
                    activeIds.activate(3);
                } else {
                    activeIds.release(3);
                }
            } else if (seekbar.equals(dhwRespondTimeSeekbar)) {
                // Response time is compared with the recirculation pump delay and tracked under id
                // 136, the same id and store field the pump setup screen uses for that delay.
                if (!dhwRespondTimeSeekbar.getValue().equals(((AylaBoilerProperties) disposable).getPumpDelayDhwRecirc())) {
                    activeIds.activate(136);
                } else {
                    activeIds.release(136);
                }
            }
        }
    };

    /**
     * Handles both radio pairs; either button of a pair runs the same comparison against the
     * device value.
     */
    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        private Disposable disposable;
        private ActiveIdSet activeIds;

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (!updating || device == null)
                return;

            activeIds = getPrimaryStore();
            disposable = device.getView();

            if (compoundButton.equals(typeNormalRadio) || compoundButton.equals(typeZoneRadio)) {
                // getPumpModeDhw() is a Boolean, so a null device value never equals the boxed
                // check state and id 7 is activated. Example: zone checked with device true
                // releases 7; zone checked with device false activates it.
                if (!Boolean.valueOf(typeZoneRadio.isChecked()).equals(((AylaBoilerProperties) disposable).getPumpModeDhw())) {
                    activeIds.activate(7);
                } else {
                    activeIds.release(7);
                }
            } else if (compoundButton.equals(preheatEnabledRadio) || compoundButton.equals(preheatDisabledRadio)) {
                Boolean boolVal = ((AylaBoilerProperties) disposable).getPreHeatMode();
                // A missing preheat value counts as disabled. Example: device null with enabled
                // checked compares true with false, so 190 is activated.
                boolVal = boolVal == null ? false : boolVal;
                final boolean booleanVal = boolVal;
                final boolean enabled = preheatEnabledRadio.isChecked();

                if (enabled != booleanVal) {
                    activeIds.activate(190);
                } else {
                    activeIds.release(190);
                }
            }
        }
    };

    @Override
    public String toString() {
        return Strings.getUnitString(R.string.setup_dhw_name, getDeviceStatus());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.setup_hwg_setup_fragment, container, false);
        return layout;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        Analytics.getInstance().trackScreen(getActivity(), "Setup HW", HwSetupFragment.class);

        LinearLayout typeRow = v.findViewById(R.id.hwTypeRow);
        typeZoneRadio = v.findViewById(R.id.typeZoneRadio);
        typeNormalRadio = v.findViewById(R.id.typeNormalRadio);
        hwgSwitchingTimeSeekbar = v.findViewById(R.id.hwgSwitchingTime);
        shSwitchingTimeSeekbar = v.findViewById(R.id.shSwitchingTime);
        hwgSwitchingTimeMinuteSeekbar = v.findViewById(R.id.hwgSwitchingTimeMinute);
        shSwitchingTimeMinuteSeekbar = v.findViewById(R.id.shSwitchingTimeMinute);
        maxFanSpeedSeekbar = v.findViewById(R.id.maxFanSpeed);
        dhwRespondTimeSeekbar = v.findViewById(R.id.dhwRespondTime);
        LinearLayout preheatRow = v.findViewById(R.id.preHeatModeRow);
        preheatEnabledRadio = v.findViewById(R.id.preheatEnabled);
        preheatDisabledRadio = v.findViewById(R.id.preheatDisabled);
        RangeProvider.Range range;

        // Handle unit strings...
        TextView typeLabel = v.findViewById(R.id.typeLabel);
        typeLabel.setText(Strings.getUnitString(R.string.setup_dhw_type, getDeviceStatus()));

        // Setup rows...
        range = getRangeFor(5);
        hwgSwitchingTimeSeekbar.setRange(range.getMin().intValue(), range.getMax().intValue());
        hwgSwitchingTimeMinuteSeekbar.setRange(range.getMin().intValue(), range.getMax().intValue());
        range = getRangeFor(6);
        shSwitchingTimeSeekbar.setRange(range.getMin().intValue(), range.getMax().intValue());
        shSwitchingTimeMinuteSeekbar.setRange(range.getMin().intValue(), range.getMax().intValue());
        hwgSwitchingTimeSeekbar.setLabel(Strings.getUnitString(R.string.setup_dhw_dhw_switch_time, getDeviceStatus()));
        hwgSwitchingTimeMinuteSeekbar.setLabel(Strings.getUnitString(R.string.setup_dhw_dhw_switch_time_minute, getDeviceStatus()));
        shSwitchingTimeSeekbar.setLabel(Strings.getUnitString(R.string.setup_dhw_sh_switch_time, getDeviceStatus()));
        shSwitchingTimeMinuteSeekbar.setLabel(Strings.getUnitString(R.string.setup_dhw_sh_switch_time_minute, getDeviceStatus()));
        dhwRespondTimeSeekbar.setLabel(Strings.getUnitString(R.string.setup_dhw_dhw_respond_time, getDeviceStatus()));
        // Initial range only; when a device is present, onResumeSetup sets 10..100 for rate models
        // or, when valid, the device's fan minimum and maximum.
        maxFanSpeedSeekbar.setRange(0, 9000);
        maxFanSpeedSeekbar.setLabel(Strings.getUnitString(R.string.setup_dhw_max_fan_speed, getDeviceStatus()));

        range = getRangeFor(136);
        // When no range exists for 136, the seekbar keeps the range it already has.
        if (range != null)
            dhwRespondTimeSeekbar.setRange(range.getMin().intValue(), range.getMax().intValue());

        // If the model supports units in minutes instead of seconds for some parameters, show the minute seekbars and hide the second seekbars...
        SectionTitle title = v.findViewById(R.id.sectionTitle);
        title.setTitle(Strings.getUnitString(R.string.setup_dhw_title, getDeviceStatus()));

        // Picks the seconds or minutes pair; the preheat check below can hide both pairs again.
        if (getDeviceStatus().supports(BoilerParameter.SWITCHING_TIME_IN_MINUTES)) {
            hwgSwitchingTimeMinuteSeekbar.setVisibility(View.VISIBLE);
            shSwitchingTimeMinuteSeekbar.setVisibility(View.VISIBLE);

            hwgSwitchingTimeSeekbar.setVisibility(View.GONE);
            shSwitchingTimeSeekbar.setVisibility(View.GONE);
        } else {
            hwgSwitchingTimeSeekbar.setVisibility(View.VISIBLE);
            shSwitchingTimeSeekbar.setVisibility(View.VISIBLE);

            hwgSwitchingTimeMinuteSeekbar.setVisibility(View.GONE);
            shSwitchingTimeMinuteSeekbar.setVisibility(View.GONE);
        }

        // Listeners
        typeZoneRadio.setOnCheckedChangeListener(checkedListener);
        typeNormalRadio.setOnCheckedChangeListener(checkedListener);

        hwgSwitchingTimeSeekbar.addSliderListener(seekbarListener);
        hwgSwitchingTimeMinuteSeekbar.addSliderListener(seekbarListener);
        shSwitchingTimeSeekbar.addSliderListener(seekbarListener);
        shSwitchingTimeMinuteSeekbar.addSliderListener(seekbarListener);
        maxFanSpeedSeekbar.addSliderListener(seekbarListener);
        dhwRespondTimeSeekbar.addSliderListener(seekbarListener);

        // Preheat...
        preheatEnabledRadio.setOnCheckedChangeListener(checkedListener);
        preheatDisabledRadio.setOnCheckedChangeListener(checkedListener);

        // Preheat models show only the preheat row and response time; other models hide those two
        // and keep the rows chosen above.
        if (!getDeviceStatus().supports(BoilerParameter.DHW_PREHEAT_MODE)) {
            dhwRespondTimeSeekbar.setVisibility(View.GONE);
            preheatRow.setVisibility(View.GONE);
        } else {
            typeRow.setVisibility(View.GONE);
            hwgSwitchingTimeMinuteSeekbar.setVisibility(View.GONE);
            shSwitchingTimeMinuteSeekbar.setVisibility(View.GONE);
            hwgSwitchingTimeSeekbar.setVisibility(View.GONE);
            shSwitchingTimeSeekbar.setVisibility(View.GONE);
            maxFanSpeedSeekbar.setVisibility(View.GONE);
        }

        // Listeners stay inactive until onResumeSetup completes.
        updating = false;
    }

    @Override
    protected void onPauseSetup() {
        ActiveIdSet activeIds = getPrimaryStore();

        if (activeIds == null)
            return;

        // Only the values of the layout in use are written, so hidden widgets never reach the
        // store; with minutes support, the minute seekbars feed the same store fields the seconds
        // ones otherwise would.
        if (getDeviceStatus().supports(BoilerParameter.DHW_PREHEAT_MODE)) {
            activeIds.setPumpDelayDhwRecirc(dhwRespondTimeSeekbar.getValue());
            activeIds.setPreHeatMode(preheatEnabledRadio.isChecked());
        } else {
            if (getDeviceStatus().supports(BoilerParameter.SWITCHING_TIME_IN_MINUTES)) {
                activeIds.setHwgHwSwitchTime(hwgSwitchingTimeMinuteSeekbar.getValue());
                activeIds.setHwgShSwitchTime(shSwitchingTimeMinuteSeekbar.getValue());
            } else {
                activeIds.setHwgHwSwitchTime(hwgSwitchingTimeSeekbar.getValue());
                activeIds.setHwgShSwitchTime(shSwitchingTimeSeekbar.getValue());
            }

            // Zone checked stores true as the pump mode and normal stores false, matching the
            // listener's comparison.
            activeIds.setPumpModeDhw(typeZoneRadio.isChecked());
            activeIds.setHwgMaxFanSpeed(maxFanSpeedSeekbar.getValue());
        }
    }

    /**
     * Sets the fan range from the device, then copies each non-null store value into the widgets,
     * giving both seekbars of a switching-time pair the same value.
     */
    @Override
    protected void onResumeSetup() {
        final ActiveIdSet activeIds = getPrimaryStore();
        final BoilerController controller = device;

        updating = false;

        if (controller != null) {
            // Rate models use a fixed 10..100 range with the rate label.
            if (getDeviceStatus().supports(BoilerParameter.HWG_FAN_SPEED_AS_RATE)) {
                maxFanSpeedSeekbar.setRange(10, 100);
                maxFanSpeedSeekbar.setLabel(Strings.getUnitString(R.string.setup_dhw_max_fan_rate, getDeviceStatus()));
            } else {
                Integer minFan = ((AylaBoilerProperties) controller.getView()).getFanMin();
                Integer maxFan = ((AylaBoilerProperties) controller.getView()).getFanMax();

                // Device limits apply only when both exist and the minimum is below the maximum;
                // for example, 500 and 500 leaves the range unchanged.
                if (minFan != null && maxFan != null && minFan < maxFan)
                    maxFanSpeedSeekbar.setRange(minFan, maxFan);
            }
        }

        // Without a store, the method returns before updating is set, so the listeners stay
        // inactive until a later call finds a store.
        if (activeIds == null)
            return;

        if (activeIds.getPumpModeDhw() != null) {
            // Both radios are set explicitly, one to the stored value and its partner to the
            // opposite.
            typeZoneRadio.setChecked(activeIds.getPumpModeDhw());
            typeNormalRadio.setChecked(!activeIds.getPumpModeDhw());
        }

        if (activeIds.getHwgHwSwitchTime() != null) {
            hwgSwitchingTimeSeekbar.setValue(activeIds.getHwgHwSwitchTime());
            hwgSwitchingTimeMinuteSeekbar.setValue(activeIds.getHwgHwSwitchTime());
        }

        if (activeIds.getHwgShSwitchTime() != null) {
            shSwitchingTimeSeekbar.setValue(activeIds.getHwgShSwitchTime());
            shSwitchingTimeMinuteSeekbar.setValue(activeIds.getHwgShSwitchTime());
        }

        if (activeIds.getHwgMaxFanSpeed() != null) {
            maxFanSpeedSeekbar.setValue(activeIds.getHwgMaxFanSpeed());
        }

        if (activeIds.getPumpDelayDhwRecirc() != null) {
            dhwRespondTimeSeekbar.setValue(activeIds.getPumpDelayDhwRecirc());
        }

        if (activeIds.getPreHeatMode() != null) {
            boolean booleanValue = activeIds.getPreHeatMode();
            preheatEnabledRadio.setChecked(booleanValue);
            preheatDisabledRadio.setChecked(!booleanValue);
        }

        // From here on, user changes are compared with the device's values.
        updating = true;
    }
}
