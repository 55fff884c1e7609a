/*
 * Shows a modal dialog with temperature sliders for up to three space-heating setpoints and one
 * hot-water setpoint, removing the sliders the boiler model does not support. The constructor
 * fills the remaining sliders from the write cache via loadSetpoints, falling back to the
 * display's setting ranges when a cached min or max is missing. On accept, slider values go into
 * the write cache, then, through the listener's owner, the owner's device-owner object is filled
 * from its device settings, an id is activated per value and a task is created, with a progress
 * dialog shown if the owner has none. With a listener set, accept and cancel both clear the
 * owner's setpointDialog reference.
 */
package com.norberex.ui.home;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import shared.lib.util.device.Analytics;
import app.limits.RangeProvider;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.boiler.device.BoilerController;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.views.TemperatureSeekbar;

/**
 * Modal dialog for setting space/water heating setpoints.
 *
 */
public class SetpointDialog extends Dialog implements View.OnClickListener {

	/**
	 * Any listener set must be a SetpointView.SetpointViewListener, since the accept and cancel
	 * paths cast to it.
	 */
	public static interface SetpointListener {
	}
	
	private final BoilerController connection;
	private final Button cancelButton;
	private final Button acceptButton;
	/**
	 * The space-heating sliders are not final because the constructor sets unsupported ones to
	 * null; every later use checks for null.
	 */
	private TemperatureSeekbar sh1Seekbar;
	private TemperatureSeekbar sh2Seekbar;
	private TemperatureSeekbar sh3Seekbar;
	private final TemperatureSeekbar hwSeekbar;
	/**
	 * Source of the initial slider values and target of accepted ones; required non-null.
	 */
	private final ActiveIdSet writeCache;
	/**
	 * Null until setListener; with no listener, accept only saves nothing and dismisses, and
	 * cancel clears nothing.
	 */
	private SetpointListener listener;
	
	public SetpointDialog(Context ctx, ActiveIdSet writeCache, BoilerController c) {
		super(ctx);
		
		if (writeCache == null)
			throw new IllegalArgumentException("writeCache cannot be null");
		if (c == null)
			throw new IllegalArgumentException("connection cannot be null");
		
		this.writeCache = writeCache;
		connection = c;
		
		Analytics.getInstance().trackScreen(getOwnerActivity(),
				"Setpoint Dialog", SetpointDialog.class);
		
		setContentView(R.layout.home_setpoint_dialog);
		
		this.sh1Seekbar = (TemperatureSeekbar) findViewById(R.id.sh1);
		this.sh2Seekbar = (TemperatureSeekbar) findViewById(R.id.sh2);
		this.sh3Seekbar = (TemperatureSeekbar) findViewById(R.id.sh3);
		this.hwSeekbar = (TemperatureSeekbar) findViewById(R.id.hw);
		LinearLayout layout = (LinearLayout) findViewById(R.id.sliderRows);
		
		// hide seekbars for setpoints the boiler model does not support
		BoilerModel boiler = c.getBoilerType();
		// Without SH_SETPOINT the first heating slider is removed and the hot-water slider gets
		// the tank wording; with it, all heating sliders stay unless the next check removes them.
		if (!boiler.supports(BoilerParameter.SH_SETPOINT)) {
			hwSeekbar.setLabel(Strings.getUnitString(R.string.home_setpoint_hw_tank_fmt,
					boiler));
			layout.removeView(sh1Seekbar);
			sh1Seekbar = null;
		}
		else {
			hwSeekbar.setLabel(Strings.getUnitString(R.string.home_setpoint_hw_fmt,
					boiler));
		}

		// The second and third sliders are removed together, leaving three cases: all four
		// sliders, first heating plus hot water, or hot water only.
		if (!boiler.supports(BoilerParameter.SH2_SETPOINT)) {
			layout.removeView(sh2Seekbar);
			layout.removeView(sh3Seekbar);
			sh2Seekbar = null;
			sh3Seekbar = null;
			
			if (sh1Seekbar != null) {
				// With only one heating slider left, its label uses cold-day wording when the
				// model supports that parameter.
				if (boiler.supports(
						BoilerParameter.SH_SETPOINT_COLD_DAY))
					sh1Seekbar.setLabel(
							Strings.getString(R.string.home_setpoint_sh_cold_day_fmt));
				else
					sh1Seekbar.setLabel(
							Strings.getString(R.string.home_setpoint_sh_fmt));
			}
		}
		
		setTitle(Strings.getString(R.string.home_setpoint_dialog_title));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		cancelButton = (Button) findViewById(R.id.cancelButton);
		acceptButton = (Button) findViewById(R.id.acceptButton);
		cancelButton.setOnClickListener(this);
		acceptButton.setOnClickListener(this);
		
		// Runs after unsupported sliders are nulled, so loadSetpoints skips them.
		loadSetpoints();
		
		// Back presses and the cancel button both end here through cancel().
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override public void onCancel(DialogInterface dialog) {
				if (listener != null)
					((SetpointView.SetpointViewListener)listener).owner.setpointDialog = null;
			}
		});
	}
	
	public void setListener(SetpointListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		if (v == acceptButton) {
			// save the values to the write cache
			if (listener != null) {
				// Only sliders still present are copied; the hot-water slider always exists.
				if (sh1Seekbar != null)
					writeCache.setSetpointSh1(sh1Seekbar.getValue());
				if (sh2Seekbar != null)
					writeCache.setSetpointSh2(sh2Seekbar.getValue());
				if (sh3Seekbar != null)
					writeCache.setSetpointSh3(sh3Seekbar.getValue());
				writeCache.setSetpointHwTankTemp(hwSeekbar.getValue());
				
				// trigger the SetpointView.SetpointViewListener code
				SetpointView.SetpointViewListener castedListener = 
						(SetpointView.SetpointViewListener)listener;
				
				// If the owner has no controller or device owner, values stay in the write cache
				// and the dialog closes, but no task is sent.
				if (castedListener.owner.controller != null && castedListener.owner.deviceOwner != null) {
					BoilerModel boiler = castedListener.owner.controller.getBoilerType();
					// Both clears run first so only the values set below are activated in this
					// task.
					castedListener.owner.deviceOwner.clearAll();
					castedListener.owner.deviceOwner.clearParameters();
					
					// copy the values and set the ssids
					if (boiler.supports(BoilerParameter.SH_SETPOINT)) {
						castedListener.owner.deviceOwner.setSetpointSh1(castedListener.owner.deviceSettings.getSetpointSh1());
						castedListener.owner.deviceOwner.activate(38);
					}
					if (boiler.supports(BoilerParameter.SH2_SETPOINT)) {
						castedListener.owner.deviceOwner.setSetpointSh2(castedListener.owner.deviceSettings.getSetpointSh2());
						castedListener.owner.deviceOwner.activate(41);
						castedListener.owner.deviceOwner.setSetpointSh3(castedListener.owner.deviceSettings.getSetpointSh3());
						castedListener.owner.deviceOwner.activate(44);
					}
					// Hot water and the four min and max limits are sent for every model.
					castedListener.owner.deviceOwner.setSetpointHwTankTemp(castedListener.owner.deviceSettings.getSetpointHwTankTemp());
					castedListener.owner.deviceOwner.activate(103);
					castedListener.owner.deviceOwner.setSetpointHwMax(castedListener.owner.deviceSettings.getSetpointHwMax());
					castedListener.owner.deviceOwner.activate(34);
					castedListener.owner.deviceOwner.setSetpointHwMin(castedListener.owner.deviceSettings.getSetpointHwMin());
					castedListener.owner.deviceOwner.activate(35);
					castedListener.owner.deviceOwner.setSetpointShMax(castedListener.owner.deviceSettings.getSetpointShMax());
					castedListener.owner.deviceOwner.activate(48);
					castedListener.owner.deviceOwner.setSetpointShMin(castedListener.owner.deviceSettings.getSetpointShMin());
					castedListener.owner.deviceOwner.activate(47);
					
					castedListener.owner.controller.createTask(
							castedListener.owner.new UpdateListener(), castedListener.owner.deviceOwner);
					
					// An existing progress dialog is reused rather than a second one stacked on
					// it.
					if (castedListener.owner.progressDialog == null) {
						castedListener.owner.progressDialog = ProgressDialog.show(castedListener.owner.getContext(), 
							Strings.getString(R.string.setup_main_wait_update_title), 
							Strings.getString(R.string.setup_main_wait_update),
							true);
					}
				}
				
				// Cleared so the owner no longer holds this dismissed dialog.
				castedListener.owner.setpointDialog = null;
			}
			
			dismiss();
		}
		else if (v == cancelButton) {
			cancel();
		}
	}
	
	/**
	 * Public so the sliders can be refilled from the write cache later.
	 */
	public void loadSetpoints() {
		Integer shMax;
		Integer shMin;
		Integer shSetpoint;
		Integer sh2Setpoint;
		Integer sh3Setpoint;
		Integer hwSetpoint;
		Integer hwMax;
		Integer hwMin;
		
		shMax = this.writeCache.getSetpointShMax();
		shSetpoint = this.writeCache.getSetpointSh1();
		sh2Setpoint = this.writeCache.getSetpointSh2();
		sh3Setpoint = this.writeCache.getSetpointSh3();
		hwMax = this.writeCache.getSetpointHwMax();
		hwMin = this.writeCache.getSetpointHwMin();
		hwSetpoint = this.writeCache.getSetpointHwTankTemp();
		shMin = this.writeCache.getSetpointShMin();
		
		// Both limits are replaced if either is missing, so a cached max paired with a null min
		// still takes both values from the display's range.
		if (shMax == null || shMin == null) {
			// fall back to the display's range
			RangeProvider.Range shRange =
					this.connection.getDisplay().getRangeForSetting(32);
			shMax = shRange.getMax().intValue();
			shMin = shRange.getMin().intValue();
		}
		
		// Same rule for hot water, using the range for setting 103.
		if (hwMax == null || hwMin == null) {
			// fall back to the display's range
			RangeProvider.Range hwRange =
					this.connection.getDisplay().getRangeForSetting(103);
			hwMax = hwRange.getMax().intValue();
			hwMin = hwRange.getMin().intValue();
		}
		
		// load the values into the controls
		this.hwSeekbar.setRange(hwMin, hwMax);
		if (this.sh1Seekbar != null)
			this.sh1Seekbar.setRange(shMin, shMax);
		// The second and third sliders always exist or are gone together, so one check covers
		// both.
		if (this.sh2Seekbar != null && this.sh3Seekbar != null) {
			this.sh2Seekbar.setRange(shMin, shMax);
			this.sh3Seekbar.setRange(shMin, shMax);
		}
		if (shSetpoint != null && this.sh1Seekbar != null)
			this.sh1Seekbar.setValue(shSetpoint.intValue());
		if (sh2Setpoint != null && this.sh2Seekbar != null)
			this.sh2Seekbar.setValue(sh2Setpoint.intValue());
		if (sh3Setpoint != null && this.sh3Seekbar != null)
			this.sh3Seekbar.setValue(sh3Setpoint.intValue());
		// A null cached setpoint leaves that slider at its current position.
		if (hwSetpoint != null)
			this.hwSeekbar.setValue(hwSetpoint.intValue());
	}
}
