/*
 * Shows the boiler's active setpoint, any active setback and the demand source, and opens a
 * SetpointDialog from the details button. setController binds a BoilerController and moves the
 * state listener off any previous controller. It can also fill the texts at once. After that,
 * onEvents refreshes the texts, or reloads the open dialog's setpoints, when matching event codes
 * arrive. Each update method casts the controller's view to AylaBoilerProperties and falls back to
 * the unknown value or an empty text when the view or a property is null. setpointDialog is
 * non-null only while a dialog is open, and progressDialog lives from onPowerOff until
 * dismissProgress.
 */
package com.norberex.ui.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.HeatingConfig;
import com.norberex.boiler.StatusFlags;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.ValueFormatter;
import app.common.util.LimitUtil;
import shared.lib.util.device.Analytics;

public class SetpointView extends RelativeLayout implements View.OnClickListener {

    private final TextView setpointText;
    private final TextView setbackText;
    private final Button detailsButton;
    private final TextView demandSourceText;
    /**
     * These five fields stay null when the view is built in edit mode, because only the non-edit
     * branch of the constructor fills them and calls resetTexts.
     */
    private final ValueFormatter temperatureFormatter;

    private final String setpointFormat;
    private final String setbackFormat;
    private final String demandSourceFormat;
    private final String unknownValue;

    /**
     * Null until setController binds one; while it is null the details button is hidden and
     * onClick ignores taps.
     */
    BoilerController controller;
    /**
     * Handed to every SetpointDialog that onClick opens.
     */
    ActiveIdSet deviceSettings;
    ActiveIdSet deviceOwner;
    /**
     * Non-null only while a dialog is open; onDismiss sets it back to null.
     */
    SetpointDialog setpointDialog;
    /**
     * Set by onPowerOff and cleared by dismissProgress.
     */
    ProgressDialog progressDialog;

    public SetpointView(Context context) {
        this(context, null);
    }

    @Override
    public void onClick(View v) {
        // Only one dialog can be open at a time. setpointDialog is cleared only when the dialog
        // is accepted or cancelled, so taps while it is open do nothing. Taps before a controller is
        // bound are also ignored.
        if (v == detailsButton && setpointDialog == null && controller != null) {
            setpointDialog = new SetpointDialog(getContext(), deviceSettings, controller);
            setpointDialog.setListener(dialogListener);
            setpointDialog.show();
        }
    }

    /**
     * Inflates the layout into this view and binds the child views before anything else touches
     * them. In edit mode the strings and formatter stay null and no click listener is set, so the
     * editor preview shows the layout as inflated.
     */
    public SetpointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.home_setpoint, this);

        setpointText = findViewById(R.id.setpoint);
        setbackText = findViewById(R.id.setback);
        detailsButton = findViewById(R.id.detailsButton);
        demandSourceText = findViewById(R.id.demandSource);

        if (!this.isInEditMode()) {
            temperatureFormatter = Analytics.getInstance().getTemperatureFormatter();
            setpointFormat = Strings.getString(R.string.home_setpoint_setpoint_fmt);
            setbackFormat = Strings.getString(R.string.home_setpoint_setback_fmt);
            demandSourceFormat = Strings.getString(R.string.home_setpoint_demand_source_fmt);
            unknownValue = Strings.getString(R.string.home_setpoint_unknown_value);
            detailsButton.setOnClickListener(this);
            // Shows the unknown placeholders until setController supplies data.
            resetTexts();
        } else {
            temperatureFormatter = null;
            setpointFormat = null;
            setbackFormat = null;
            demandSourceFormat = null;
            unknownValue = null;
        }
    }

    /**
     * A single listener instance is shared by every SetpointDialog this view opens.
     */
    private SetpointDialog.SetpointListener dialogListener = new SetpointViewListener();

    /**
     * SetpointDialog reaches this view through owner: it writes the setpoints through the owner's
     * controller and clears owner.setpointDialog on accept and on cancel, so the details button
     * can open a new dialog.
     */
    class SetpointViewListener implements SetpointDialog.SetpointListener {
        final SetpointView owner = SetpointView.this;

        /**
         * Shows an indeterminate progress dialog that the user cannot cancel, so it closes only
         * through dismissProgress.
         */
        public void onPowerOff(BoilerController.ErrorListener2 listener) {
            progressDialog =
                    ProgressDialog.show(
                            getContext(),
                            Strings.getString(R.string.setup_dialog_update_started_title),
                            Strings.getString(R.string.setup_dialog_update_started),
                            true,
                            false);
            progressDialog.show();
        }

        public void onSettingsSelected() {

        }

        public void onDismiss() {
            setpointDialog = null;
        }
    }

    /**
     * Only onEvents acts. Connection changes and errors leave the texts as they are. setController
     * attaches this listener to the bound controller.
     */
    private BoilerController.StateListener controllerListener =
            new BoilerController.StateListener() {
                @Override
                public void onConnected() {
                }

                @Override
                public void onDisconnected() {
                }

                @Override
                public void onError(ErrorCode code) {
                }

                @Override
                public void onEvents(int[] events) {
                    // Setback-related codes only set this flag, so several of them in one batch
                    // cause a single updateSetback after the loop.
                    boolean needsUpdateAfterSetpoints = false;
                    for (int event : events) {
                        switch (event) {
                            case 32:
                            case 34:
                            case 35:
                            case 38:
                            case 41:
                            case 44:
                            case 47:
                            case 48:
                                // These codes only refresh an open dialog; with no dialog open,
                                // nothing on this view changes.
                                if (setpointDialog != null) {
                                    setpointDialog.loadSetpoints();
                                }
                                break;
                            case 49:
                            case 50:
                            case 256:
                                needsUpdateAfterSetpoints = true;
                                break;
                            case 290:
                            case 327:
                                // The setpoint and the demand source both depend on the demand, so
                                // they are refreshed together.
                                updateSetpoint(controller.getView());
                                updateDemandSource(controller.getView());
                                break;
                        }
                    }
                    if (needsUpdateAfterSetpoints) {
                        updateSetback(controller.getView());
                    }
                }
            };

    /**
     * A null view is treated as no active setback, so the setback line is hidden.
     */
    private void updateSetback(Disposable view) {
        // Casting null yields null, and the next line handles that case.
        AylaBoilerProperties props = (AylaBoilerProperties) view;

        StatusFlags setbackFlags = props != null ? props.getActiveSetback() : null;
        if (setbackFlags != null && setbackFlags.isAnySet()) {
            String setbackValue = unknownValue;

            Integer rawSetback;
            // The space-heat flag selects the space-heat setback temperature; any other set flag
            // falls back to the hot-water one.
            if (setbackFlags.isSpaceHeat()) {
                rawSetback = props.getSetbackShTemp();
            } else {
                rawSetback = props.getSetbackHwTemp();
            }

            // A null reading still shows the line, but with the unknown placeholder as its value.
            if (rawSetback != null) {
                // The raw reading passes through LimitUtil.toDisplay before it is formatted with its
                // unit.
                Integer clamped = LimitUtil.toDisplay(rawSetback);
                setbackValue = temperatureFormatter.formatWithUnit(clamped);
            }
            setbackText.setVisibility(VISIBLE);
            setbackText.setText(String.format(setbackFormat, setbackValue));
        } else {
            // INVISIBLE rather than GONE keeps the line's space in the layout, so the other views
            // do not shift.
            setbackText.setVisibility(INVISIBLE);
        }
    }

    /**
     * A value appears only with matching demand: a water heater needs the demand's space-heat
     * flag, anything else needs any demand flag, and a null isWaterHeater counts as false.
     * Example: a water heater whose demand has no space-heat flag shows the unknown value even
     * when getSetpointActive returns a reading.
     */
    private void updateSetpoint(Disposable view) {
        String setpointValue = unknownValue;

        if (view != null) {
            AylaBoilerProperties props = (AylaBoilerProperties) view;
            HeatingConfig demand = props.getDemand();

            Boolean isWaterHeaterBool = props.getIsWaterHeater();
            if (isWaterHeaterBool == null) {
                isWaterHeaterBool = false;
            }
            if ((demand != null && (isWaterHeaterBool ? demand.getSpaceHeat() : demand.hasAnyDemand()))) {
                Integer rawSetpoint = props.getSetpointActive();
                if (rawSetpoint != null) {
                    Integer clamped = LimitUtil.toDisplay(rawSetpoint);
                    setpointValue = temperatureFormatter.formatWithUnit(clamped);
                }
            }
        }

        // The text is always rewritten, so a lost view or ended demand replaces an old reading
        // with the unknown value.
        setpointText.setText(String.format(setpointFormat, setpointValue));
    }

    /**
     * The listener is moved from the old controller to the new one, so a replaced controller no
     * longer drives this view. With initializeStateFromController false, the texts keep what they
     * showed until the next event, even when controller is null.
     */
    public void setController(
            BoilerController controller,
            ActiveIdSet deviceSettings,
            ActiveIdSet deviceOwner,
            boolean initializeStateFromController) {
        if (this.controller != null) {
            this.controller.removeListener(controllerListener);
        }
        this.controller = controller;
        this.deviceSettings = deviceSettings;
        this.deviceOwner = deviceOwner;

        if (controller != null) {
            controller.addListener(controllerListener);
            if (initializeStateFromController) {
                updateSetpoint(controller.getView());
                updateSetback(controller.getView());
                updateDemandSource(controller.getView());
            }
        } else if (initializeStateFromController) {
            resetTexts();
        }

        // The button is shown only with a controller, which matches the null check in onClick.
        detailsButton.setVisibility(controller != null ? VISIBLE : INVISIBLE);
    }

    /**
     * Uses the format strings, so it can only run after the constructor has loaded them outside
     * edit mode. The demand source is cleared rather than shown as unknown.
     */
    private void resetTexts() {
        setpointText.setText(String.format(setpointFormat, unknownValue));
        setbackText.setText(String.format(setbackFormat, unknownValue));
        demandSourceText.setText(null);
    }

    /**
     * Water heaters never show a demand source. The switch keys on the demand type's ordinal, so
     * the labels follow the enum's declaration order. Ordinals without a case leave demandSource
     * null, which clears the text.
     */
    private void updateDemandSource(Disposable view) {
        String demandSource = null;
        if (view != null) {
            AylaBoilerProperties props = (AylaBoilerProperties) view;
            HeatingConfig demand = props.getDemand();

            Boolean isWaterHeaterBool = props.getIsWaterHeater();
            if (isWaterHeaterBool == null) {
                isWaterHeaterBool = false;
            }
            if (demand != null && !isWaterHeaterBool) {
                switch (demand.getType().ordinal()) {
                    case 3:
                        demandSource = Strings.getString(R.string.home_setpoint_demand_source_tstat);
                        break;
                    case 4:
                        demandSource = Strings.getString(R.string.home_setpoint_demand_source_bms);
                        break;
                    case 5:
                        demandSource = Strings.getString(R.string.home_setpoint_demand_source_cascade);
                        break;
                    case 6:
                        demandSource = Strings.getString(R.string.home_setpoint_demand_source_modbus);
                        break;
                }
            }
        }
        if (demandSource == null) {
            demandSourceText.setText(null);
        } else {
            demandSourceText.setText(String.format(demandSourceFormat, demandSource));
        }
    }

    /**
     * Repeated calls do no harm. For example, after the error path closes the dialog, the delayed
     * close from onSuccess finds the field null and does nothing more.
     */
    void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Handles the outcome of an update. An error closes the progress dialog at once and may show
     * an alert; success closes it after a delay.
     */
    class UpdateListener implements BoilerController.ErrorListener2 {

        @Override
        public void onError(ErrorCode result) {
            // This always close the progress dialog -- an error will generate an error dialog.
            dismissProgress();

            // Keyed on the error's ordinal. Ordinals 0 and 1 only close the progress dialog,
            // ordinal 2 shows the denied prompt, and every other ordinal shows the generic error.
            switch (result.ordinal()) {
                case 2:
                    // Show a prompt for the denied update:
                    Context context = getContext();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(
                            Strings.getString(R.string.setup_main_update_denied_title));
                    builder.setMessage(Strings.getString(R.string.setup_main_update_denied));
                    builder.setPositiveButton(
                            Strings.getString(R.string.setup_main_dialog_ok),
                            new SetpointDismissListener(SetpointView.this));
                    builder.create().show();
                    break;
                default:
                    // Any other error shows the generic update error:
                    context = getContext();
                    builder = new AlertDialog.Builder(context);
                    builder.setTitle(
                            Strings.getString(R.string.setup_main_update_error_title));
                    builder.setMessage(Strings.getString(R.string.setup_main_update_error));
                    builder.setPositiveButton(
                            Strings.getString(R.string.setup_main_dialog_ok),
                            new SetpointDismissListener(SetpointView.this));
                    builder.create().show();
                    break;
                case 0:
                case 1:
                    // Ignore...
            }
        }

        @Override
        public void onSuccess(String deviceProperty) {
            // Once the update is sent the progress dialog is closed 30 seconds later (30 * 1000 ms),
            // unless a result has dismissed it already. Handler() binds to the calling thread's
            // Looper, so this must run on a thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                }
            }, 30 * 1000);
        }
    }
}
