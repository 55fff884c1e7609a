/*
 * A dialog for editing a boiler cascade leader's settings: two maximum setpoints, block time, on
 * time and pump count, all held in an ActiveIdSet. The constructor removes the rows the boiler
 * model does not support and sets their fields to null, so every later step skips them. It then
 * sets each slider's range and fills the rows from the config. While the dialog is open, a
 * listener refills the rows whenever a matching event arrives. Save writes the visible values into
 * the config, compares each with the boiler's current property, and marks that setting's id as
 * active or released.
 */
package com.norberex.ui.setup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.views.RangedSeekbar;
import com.norberex.ui.views.TemperatureSeekbar;
import app.limits.RangeProvider;
import app.limits.herald.HeraldRangeProvider;
import shared.lib.util.device.Analytics;

public class CascadeLeaderDialog extends Dialog implements View.OnClickListener{

    /**
     * May be null; in that case the model is UNKNOWN, ranges come from a HeraldRangeProvider, no
     * listener is registered, and save skips the activate/release comparison.
     */
    private final BoilerController cascade;

    /**
     * These four fields are not final because the constructor sets them to null when the model
     * lacks the matching parameter; all later uses check for null first, unlike onTime, which is
     * always present.
     */
    private TemperatureSeekbar maxCondSetpoint;
    private TemperatureSeekbar maxNonCondSetpoint;
    private RangedSeekbar blockTime;
    private final RangedSeekbar onTime;
    private RangedSeekbar pumpCount;

    private final Button cancelButton;
    private final Button saveButton;

    /**
     * Holds both the edited values and the set of active ids; when null, nothing is loaded into
     * the rows or saved from them.
     */
    private final ActiveIdSet config;

    private final BoilerController.StateListener cascadeListener = new BoilerController.StateListener(){

        @Override
        public void onEvents(int[] events)
        {
            // Each matching id in the array triggers a full refill from config, overwriting any
            // unsaved slider edits; the ids are the same ones used for range lookup and
            // activate/release of each row.
            for(int event : events){
                switch(event){
                    case 106:
                    case 109:
                    case 112:
                    case 115:
                    case 116:
                        populateFromConfig();
                }
            }
        }

        @Override
        public void onConnected()
        {

        }

        @Override
        public void onError(ErrorCode code)
        {

        }

        @Override
        public void onDisconnected()
        {

        }
    };

    CascadeLeaderDialog(Context context, final BoilerController cascade, ActiveIdSet config){
        super(context);
        Analytics.getInstance().trackScreen(getOwnerActivity(), "Setup Cascade Leader Dialog", CascadeLeaderDialog.class);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setup_cascade_leader_dialog);
        if(getWindow() != null){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // Stretches the dialog to the full window width instead of wrapping its content.
            getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        BoilerModel model;
        if(cascade == null){
            model = BoilerModel.UNKNOWN;
        } else
            model = cascade.getBoilerType();

        this.cascade = cascade;
        this.config = config;
        maxCondSetpoint = findViewById(R.id.maxCascadeCondSetpoint);
        maxNonCondSetpoint = findViewById(R.id.maxCascadeNonCondSetpoint);
        blockTime = findViewById(R.id.blockTime);
        onTime = findViewById(R.id.onTime);
        pumpCount = findViewById(R.id.boilerPumpOnCount);

        LinearLayout layout = findViewById(R.id.rowsLayout);
        // Removing the view and nulling the field go together: populateFromConfig and onClick
        // treat a null field as a row that does not exist.
        if(!model.supports(BoilerParameter.CASCADE_MAX_NON_COND_SETPOINT_EDITABLE)){
            layout.removeView(maxNonCondSetpoint);
            maxNonCondSetpoint = null;
        }
        if(!model.supports(BoilerParameter.CASCADE_MAX_COND_SETPOINT)){
            layout.removeView(maxCondSetpoint);
            maxCondSetpoint = null;
        }
        if(!model.supports(BoilerParameter.CASCADE_BLOCK_TIME)){
            layout.removeView(blockTime);
            blockTime = null;
        }
        if(!model.supports(BoilerParameter.CASCADE_NUM_PUMPS)){
            layout.removeView(pumpCount);
            pumpCount = null;
        } else if(model.supports(BoilerParameter.WATER_HEATER_PANE)){
            pumpCount.setLabel(Strings.getString(R.string.setup_cascade_num_always_on_wh));
        }

        cancelButton = findViewById(R.id.cancelButton);
        saveButton = findViewById(R.id.saveButton);

        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        RangeProvider.Range range;
        if(maxCondSetpoint != null){
            // rangeFor never returns null, so the min/max unboxing here cannot hit a missing
            // range.
            range = rangeFor(115);
            maxCondSetpoint.setRange(range.getMin().intValue(), range.getMax().intValue());
        }

        if(maxNonCondSetpoint != null){
            range = rangeFor(116);
            maxNonCondSetpoint.setRange(range.getMin().intValue(), range.getMax().intValue());
        }

        if(blockTime != null){
            range = rangeFor(106);
            blockTime.setRange(range.getMin().intValue(), range.getMax().intValue());
        }

        range = rangeFor(109);
        onTime.setRange(range.getMin().intValue(), range.getMax().intValue());

        // The pump count range is fixed at 0 to 8 and is not read from the range provider.
        if(pumpCount != null)
            pumpCount.setRange(0,8);


        // Registered before the first populate; the dismiss listener below unregisters it, and
        // since Dialog.cancel() also dismisses, both buttons end up removing it.
        if(cascade != null)
            cascade.addListener(cascadeListener);

        populateFromConfig();

        setOnDismissListener(new OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog){
                if(cascade != null)
                    cascade.removeListener(cascadeListener);
            }
        });
    }

    /**
     * Copies each non-null config value into its row; a null value leaves the slider at whatever
     * it showed before.
     */
    private void populateFromConfig(){

        if(config != null){
            if(maxCondSetpoint != null && config.getCascadeSetpointMaxCond() != null)
                maxCondSetpoint.setValue(config.getCascadeSetpointMaxCond());
            if(maxNonCondSetpoint != null && config.getCascadeSetpointMaxNonCond() != null)
                maxNonCondSetpoint.setValue(config.getCascadeSetpointMaxNonCond());
            if(blockTime != null && config.getCascadeBlockingTime() != null)
                blockTime.setValue(config.getCascadeBlockingTime());
            if(config.getCascadeMinNextOnTime() != null){
                onTime.setValue(config.getCascadeMinNextOnTime());
            }
            if(pumpCount != null && config.getCascadeNumPumpsOn() != null)
                pumpCount.setValue(config.getCascadeNumPumpsOn());
        }
    }

    @Override
    public void onClick(View v){
        if(v == cancelButton){
            cancel();
        } else if(v == saveButton){

            // Writes every present row into config first, so the comparisons below mark ids but do
            // not change the stored values.
            if(config != null){
                if(blockTime != null)
                    config.setCascadeBlockingTime(blockTime.getValue());
                config.setCascadeMinNextOnTime(onTime.getValue());
                if(pumpCount != null)
                    config.setCascadeNumPumpsOn(pumpCount.getValue());
                if(maxCondSetpoint != null)
                    config.setCascadeSetpointMaxCond(maxCondSetpoint.getValue());
                if(maxNonCondSetpoint != null)
                    config.setCascadeSetpointMaxNonCond(maxNonCondSetpoint.getValue());
            }

            // For each present row, equality with the boiler's current property releases the id
            // and a difference activates it. For example, if the slider shows 85 and the boiler
            // reports 80, id 115 is activated; if both are 80, it is released.
            if(cascade != null && config != null){

                // The view is cast to AylaBoilerProperties to read the boiler's current values for
                // each comparison.
                Disposable view = cascade.getView();

                // Settings that differ from the boiler's current values stay active for sending
                if(maxCondSetpoint != null){
                    if(!maxCondSetpoint.getValue().equals(((AylaBoilerProperties) view).getCascadeSetpointMaxCond()))
                        config.activate(Integer.valueOf(115));
                    else
                        config.release(Integer.valueOf(115));
                }
                if(maxNonCondSetpoint != null){
                    if(!maxNonCondSetpoint.getValue().equals(((AylaBoilerProperties) view).getCascadeSetpointMaxNonCond()))
                        config.activate(Integer.valueOf(116));
                    else
                        config.release(Integer.valueOf(116));
                }
                if(blockTime != null){
                    if(!blockTime.getValue().equals(((AylaBoilerProperties) view).getCascadeBlockingTime()))
                        config.activate(Integer.valueOf(106));
                    else
                        config.release(Integer.valueOf(106));
                }
                if(onTime != null){
                    if(!onTime.getValue().equals(((AylaBoilerProperties) view).getCascadeMinNextOnTime()))
                        config.activate(Integer.valueOf(109));
                    else
                        config.release(Integer.valueOf(109));
                }
                if(pumpCount != null){
                    if(!pumpCount.getValue().equals(((AylaBoilerProperties) view).getCascadeNumPumpsOn()))
                        config.activate(Integer.valueOf(112));
                    else
                        config.release(Integer.valueOf(112));
                }

            }

            // Dismisses whether or not config or cascade were present, which also runs the
            // listener removal.
            dismiss();
        }
    }

    /**
     * Uses the controller's display as the range source when a controller exists, otherwise a new
     * HeraldRangeProvider.
     */
    private RangeProvider.Range rangeFor(int measureId){
        RangeProvider prov = cascade == null ? new HeraldRangeProvider() : cascade.getDisplay();
        RangeProvider.Range range = prov.getRangeForSetting(measureId);
        // A missing range falls back to 0 up to Integer.MAX_VALUE, so the slider is limited only
        // below.
        if(range == null) range = new RangeProvider.Range(0,Integer.MAX_VALUE);
        return range;
    }

}
