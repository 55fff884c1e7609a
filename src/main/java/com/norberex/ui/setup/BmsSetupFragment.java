/*
 * Drives a setup screen that edits one parameter set, read through getPrimaryStore, on a graph,
 * two radio pairs and a two-thumb stacked slider. onViewCreated builds the widgets with defaults,
 * onResumeSetup loads stored values into them, and onPauseSetup writes the widget values back. The
 * three listeners keep paired radios exclusive and enable or disable dependent controls. Once the
 * model is bound, they compare each edited value with the device's reported properties and call
 * activate on a numeric id when the two differ, or release when they match. onEvents pushes live
 * input-voltage updates into the graph.
 */
package com.norberex.ui.setup;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.common.util.LimitUtil;
import shared.lib.util.device.Analytics;
import app.limits.RangeProvider.Range;
import common.scale.ScaleUtil;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.SetpointSource;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.ValueFormatter;
import com.norberex.ui.VoltageFormatter;
import com.norberex.ui.views.CircleThumbPainter;
import com.norberex.ui.views.MultiSlider;
import com.norberex.ui.views.MultiSlider2;
import com.norberex.ui.views.StackedSlider;
import com.norberex.ui.views.Thumb;
import com.norberex.ui.views.ValueLabelPainter;

public class BmsSetupFragment extends BaseSetupFragment
{
	private OutdoorResetGraph graph;
	private MultiSlider xAxis;
	private MultiSlider yAxis;
	private RadioButton activeRadio;
	private RadioButton inactiveRadio;
	private RadioButton powerRadio;
	private RadioButton setpointRadio;
	private RadioButton disableRadio;
	private RadioButton enableRadio;
	private StackedSlider enableSlider;
	private RadioGroup enableRadioGroup;
	private Thumb enableThumb;
	private Thumb offsetThumb;

	/**
	 * Set while this class changes radios itself, so radioListener skips the nested callbacks
	 * those changes fire.
	 */
	private boolean ignoreChanges;
	/**
	 * False until onViewCreated finishes, so the power and setpoint branches do not save graph
	 * values into the store while the default radios are being checked.
	 */
	private boolean initialized;
	/**
	 * True only after onResumeSetup has loaded the store; until then, listener callbacks fired
	 * while restoring widgets do not activate or release ids.
	 */
	private boolean modelBound;
	/**
	 * Lower bound of range id 82; the enable thumb's value minus this becomes the outer maximum of
	 * the offset range.
	 */
	private int baseOffset;

	/**
	 * Y-axis formatter for power mode: prints the number as is, adding the percent unit string
	 * only in formatWithUnit, so 25 shows as "25" followed by that unit.
	 */
	private final ValueFormatter unitFormatter = new ValueFormatter()
	{
		private final String unit = Strings.getString(R.string.unit_percent);

		@Override
		public String formatWithUnit(Number value)
		{
			return value.toString() + unit;
		}

		@Override
		public String formatValue(Number value)
		{
			return value.toString();
		}
	};

	/**
	 * One listener shared by all six radios; it reacts only to a button becoming checked, then
	 * unchecks that button's partner by hand.
	 */
	private final RadioButton.OnCheckedChangeListener radioListener = new RadioButton.OnCheckedChangeListener()
	{
		ActiveIdSet activeSet;
		Disposable props;

		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked)
		{
			if(!ignoreChanges && isChecked)
			{
				// Fetched again on each call, since the primary store can change between
				// callbacks.
				activeSet = getPrimaryStore();

				// Guards the partner setChecked calls below, and the updateYAxis calls, from
				// re-entering this handler.
				ignoreChanges = true;

				if(button == activeRadio)
				{
					inactiveRadio.setChecked(false);
					powerRadio.setEnabled(true);
					setpointRadio.setEnabled(true);
					graph.setEnabled(true);
					enableRadio.setEnabled(true);
					disableRadio.setEnabled(true);

					// With the controls active, the stacked slider is enabled only while the
					// disable radio is checked; checking enable keeps it greyed out.
					if(disableRadio.isChecked())
						enableSlider.applyEnabledState(true, true);
					else
						enableSlider.applyEnabledState(false, false);
				}
				else if(button == inactiveRadio)
				{
					activeRadio.setChecked(false);
					powerRadio.setEnabled(false);
					setpointRadio.setEnabled(false);
					graph.setEnabled(false);
					enableRadio.setEnabled(false);
					disableRadio.setEnabled(false);

					enableSlider.applyEnabledState(false, false);
				}
				else if(button == powerRadio)
				{
					if(activeSet != null && initialized)
					{
						// Switching to power mode saves the current display values, converted back,
						// as setpoints before updateYAxis replaces the axis.
						activeSet.setBmsLowSetpoint(LimitUtil.fromDisplay(graph.getYMinValue()));
						activeSet.setBmsHighSetpoint(LimitUtil.fromDisplay(graph.getYMaxValue()));
					}

					setpointRadio.setChecked(false);
					updateYAxis();
				}
				else if(button == setpointRadio)
				{
					// Saving the percent values as fractions before the axis switches, e.g. a 25
					// on the graph is stored as 0.25.
					if(activeSet != null && initialized)
					{
						activeSet.setBmsLowPower(graph.getYMinValue() / 100.0f);
						activeSet.setBmsHighPower(graph.getYMaxValue() / 100.0f);
					}

					powerRadio.setChecked(false);
					updateYAxis();
				}
				else if(button == disableRadio)
				{
					// We are enable
					enableSlider.applyEnabledState(activeRadio.isChecked(), activeRadio.isChecked());
					enableRadio.setChecked(false);
				}
				else if(button == enableRadio)
				{
					// We are disable
					enableSlider.applyEnabledState(false, false);
					disableRadio.setChecked(false);
				}

				// Cleared before the device comparison so only the reentrant UI updates above were
				// suppressed.
				ignoreChanges = false;

				// For each changed pair, activates id 104, 88 or 87 when the on-screen choice
				// differs from the device view, and releases it when they agree.
				if(device != null && modelBound)
				{
					activeSet = getPrimaryStore();
					props = device.getView();

					if(button.equals(activeRadio) ||
					   button.equals(inactiveRadio))
					{
						if(!Boolean.valueOf(activeRadio.isChecked()).equals(((AylaBoilerProperties) props).getBmsActive()))
							activeSet.activate(104);
						else
							activeSet.release(104);
					}
					else if(button.equals(powerRadio) ||
						    button.equals(setpointRadio))
					{
						SetpointSource source = powerRadio.isChecked() ? SetpointSource.POWER : SetpointSource.SETPOINT;

						if(source != ((AylaBoilerProperties) props).getBmsMode())
							activeSet.activate(88);
						else
							activeSet.release(88);
					}
					else if(button.equals(enableRadio) ||
							button.equals(disableRadio))
					{
						if(!Boolean.valueOf(enableRadio.isChecked()).equals(((AylaBoilerProperties) props).getBmsEnable()))
							activeSet.activate(87);
						else
							activeSet.release(87);
					}
				}
			}
		}
	};

	/**
	 * Runs when a graph thumb is released and updates the id that matches that thumb against the
	 * device view.
	 */
	private final MultiSlider2.ThumbListener graphListener = new MultiSlider2.ThumbListener()
	{
		@Override
		public void onThumbStartDrag(MultiSlider2 slider, Thumb thumb) { }

		@Override
		public void onThumbStopDrag(MultiSlider2 slider, Thumb thumb)
		{
			if(device != null && modelBound)
			{
				ActiveIdSet activeSet = getPrimaryStore();
				Disposable props = device.getView();

				if(slider.equals(xAxis))
				{
					// Thumb 0 is the low end and thumb 1 the high end, compared with the device's
					// low and high voltage values.
					if(thumb.equals(xAxis.getThumb(0)))
					{
						if(!graph.getXMinValue().equals(((AylaBoilerProperties) props).getBmsLowVoltage()))
							activeSet.activate(79);
						else
							activeSet.release(79);
					}
					else if(thumb.equals(xAxis.getThumb(1)))
					{
						if(!graph.getXMaxValue().equals(((AylaBoilerProperties) props).getBmsHighVoltage()))
							activeSet.activate(80);
						else
							activeSet.release(80);
					}
				}
				else if(slider.equals(yAxis))
				{
					SetpointSource source = powerRadio.isChecked() ? SetpointSource.POWER : SetpointSource.SETPOINT;

					switch(source)
					{
						// In setpoint mode, ids 83 and 84 from power mode are released first, so
						// ids from the other mode do not stay active. Display values are converted
						// back with LimitUtil.fromDisplay before the comparison.
						case SETPOINT:
						{
							activeSet.release(83);
							activeSet.release(84);

							Integer low = LimitUtil.fromDisplay(graph.getYMinValue());
							Integer high = LimitUtil.fromDisplay(graph.getYMaxValue());

							if(thumb.equals(yAxis.getThumb(0)))
							{
								if(!low.equals(((AylaBoilerProperties) props).getBmsLowSetpoint()))
									activeSet.activate(85);
								else
									activeSet.release(85);
							}
							else if(thumb.equals(yAxis.getThumb(1)))
							{
								if(!high.equals(((AylaBoilerProperties) props).getBmsHighSetpoint()))
									activeSet.activate(86);
								else
									activeSet.release(86);
							}
						}
						break;
						// In power mode, ids 85 and 86 are released, and the percents are divided
						// by 100 before the comparison. A 25 becomes 0.25f, which is compared by
						// exact Float equality.
						case POWER:
						{
							activeSet.release(85);
							activeSet.release(86);

							Float low = graph.getYMinValue() / 100.0f;
							Float high = graph.getYMaxValue() / 100.0f;

							if(thumb.equals(yAxis.getThumb(0)))
							{
								if(!low.equals(((AylaBoilerProperties) props).getBmsLowPower()))
									activeSet.activate(83);
								else
									activeSet.release(83);
							}
							else if(thumb.equals(yAxis.getThumb(1)))
							{
								if(!high.equals(((AylaBoilerProperties) props).getBmsHighPower()))
									activeSet.activate(84);
								else
									activeSet.release(84);
							}
						}
						break;
					}
				}
			}
		}
	};

	/**
	 * Couples the two thumbs of the stacked slider: moving the enable thumb limits how far the
	 * offset thumb may go and drags it along.
	 */
	private final MultiSlider2.ThumbListener sliderListener = new MultiSlider2.ThumbListener()
	{
		// Blocks callbacks fired by the setRange call below from running this handler again.
		private boolean updating;
		// Distance last measured between the offset thumb and the enable thumb; -1 means the
		// offset thumb has not been dragged yet, so the enable thumb does not move it.
		private int lastDiff = -1;

		@Override
		public void onThumbStartDrag(MultiSlider2 slider, Thumb thumb) { }

		@Override
		public void onThumbStopDrag(MultiSlider2 slider, Thumb thumb)
		{
			if(updating)
				return;

			if(thumb == enableThumb)
			{
				updating = true;
				// Outer max becomes the enable value minus baseOffset; with an enable value of
				// 5000 and a baseOffset of 100, the offset thumb can reach at most 4900.
				enableSlider.setRange(enableSlider.getOuterMin(),
										  enableThumb.getValue() - baseOffset,
										  enableSlider.getInnerMin(),
										  enableSlider.getInnerMax());
				updating = false;

				// Moves the offset thumb to keep the same gap it had after its last drag.
				if(lastDiff >= 0)
					offsetThumb.setValueAndNotify(enableThumb.getValue() - lastDiff, false);
			}
			else if(thumb == offsetThumb)
			{
				// Records the new gap and moves the graph's lower limit to the offset thumb's
				// value.
				int enableTemp = enableThumb.getValue();
				lastDiff = ScaleUtil.distanceBetween(offsetThumb, enableTemp);
				graph.setLowerLimit(offsetThumb.getValue());
			}

			if(device != null && modelBound)
			{
				ActiveIdSet activeSet = getPrimaryStore();
				Disposable props = device.getView();

				if(thumb == enableThumb)
				{
					// Id 81 follows the enable thumb's value, and id 82 follows the stored gap in
					// lastDiff, each compared with the device view.
					if(!enableThumb.getValue().equals(((AylaBoilerProperties) props).getBmsOnThreshold()))
						activeSet.activate(81);
					else
						activeSet.release(81);
				}

				if(thumb == offsetThumb)
				{
					if(!Integer.valueOf(lastDiff).equals(((AylaBoilerProperties) props).getBmsOnHysteresis()))
						activeSet.activate(82);
					else
						activeSet.release(82);
				}
			}
		}
	};

	/**
	 * Copies every widget value into the primary store; it returns early if there is no store or
	 * the views were never created.
	 */
	@Override
	protected void onPauseSetup()
	{
		ActiveIdSet activeSet = getPrimaryStore();

		if(activeSet == null
		   || activeRadio == null
		   || powerRadio == null
		   || graph == null
		   || enableThumb == null
		   || offsetThumb == null
		   || enableRadioGroup == null)
		{
			return;
		}

		SetpointSource source = powerRadio.isChecked() ? SetpointSource.POWER : SetpointSource.SETPOINT;

		activeSet.setBmsActive(activeRadio.isChecked());

		activeSet.setBmsMode(source);

		activeSet.setBmsHighVoltage(graph.getXMaxValue());
		activeSet.setBmsLowVoltage(graph.getXMinValue());

		activeSet.setBmsOnThreshold(enableThumb.getValue());
		// Hysteresis is stored as the gap between the thumbs, e.g. an enable value of 5000 and an
		// offset value of 4200 store 800; onResumeSetup reverses this.
		activeSet.setBmsOnHysteresis(enableThumb.getValue() - offsetThumb.getValue());

		// Only the value pair that matches the current mode is written; the other mode's values
		// stay as they were.
		activeSet.setBmsEnable(enableRadioGroup.getCheckedRadioButtonId() == R.id.enableRadio ? true : false);

		switch(source)
		{
			case SETPOINT:
			{
				activeSet.setBmsLowSetpoint(LimitUtil.fromDisplay(graph.getYMinValue().intValue()));
				activeSet.setBmsHighSetpoint(LimitUtil.fromDisplay(graph.getYMaxValue().intValue()));
			}
			break;
			case POWER:
			{
				activeSet.setBmsLowPower(graph.getYMinValue() / 100.0f);
				activeSet.setBmsHighPower(graph.getYMaxValue() / 100.0f);
			}
			break;
		}
	}

	/**
	 * Loads the store into the widgets, the reverse of onPauseSetup; null store values leave the
	 * widgets as they are.
	 */
	@Override
	protected void onResumeSetup()
	{
		ActiveIdSet activeSet = getPrimaryStore();
		BoilerController device = super.device;

		// Cleared for the whole load so that no listener callback fired by the setters below
		// touches the active ids.
		modelBound = false;

		if(activeSet == null)
			return;

		Boolean active = activeSet.getBmsActive();

		if(active != null)
		{
			// Set before ignoreChanges is raised, so radioListener still enables or disables the
			// dependent controls to match.
			activeRadio.setChecked(active);
			inactiveRadio.setChecked(!active);
		}

		// Keeps the power and setpoint branches from overwriting stored values with the old graph
		// contents; updateYAxis below loads the stored pair instead.
		ignoreChanges = true;

		SetpointSource source = activeSet.getBmsMode();

		if(source != null)
		{
			powerRadio.setChecked(source == SetpointSource.POWER);
			setpointRadio.setChecked(source == SetpointSource.SETPOINT);
		}

		updateYAxis();

		ignoreChanges = false;

		if(activeSet.getBmsLowVoltage() != null)
			graph.setXMinValue(activeSet.getBmsLowVoltage());
		if(activeSet.getBmsHighVoltage() != null)
			graph.setXMaxValue(activeSet.getBmsHighVoltage());

		// The threshold must be set before the hysteresis, because the offset thumb is placed at
		// the threshold minus the hysteresis.
		if(activeSet.getBmsOnThreshold() != null)
			enableThumb.setValueAndNotify(activeSet.getBmsOnThreshold(), false);
		if(activeSet.getBmsOnHysteresis() != null)
			offsetThumb.setValueAndNotify(enableThumb.getValue() - activeSet.getBmsOnHysteresis(), false);

		if(activeSet.getBmsEnable() != null)
			enableRadioGroup.check(activeSet.getBmsEnable() ? R.id.enableRadio : R.id.disableRadio);

		if(device != null)
		{
			AylaBoilerProperties props = (AylaBoilerProperties) device.getView();

			if(props.getBmsInputVoltage() != null)
				graph.setCurrentOutdoorTemp(props.getBmsInputVoltage());
		}

		modelBound = true;
	}

	/**
	 * Only property 261 is handled; its input voltage moves the graph's current-value marker, and
	 * any other property is ignored.
	 */
	@Override
	protected void onEvents(int[] properties, Disposable view)
	{
		for(int prop : properties)
		{
			switch(prop)
			{
				case 261:
				{
					Integer voltage = ((AylaBoilerProperties) view).getBmsInputVoltage();

					if(voltage != null)
						graph.setCurrentOutdoorTemp(voltage);
				}
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.setup_bms_fragment, parent, false);
	}

	/**
	 * Label painter for the offset thumb. Its box shows the distance to the enable thumb under a
	 * fixed caption, and the thumb label itself shows its own value.
	 */
	private class ThumbLabelSlider extends ValueLabelPainter
	{
		ThumbLabelSlider(Context context)
		{
			// Built with the label on top, then moved to the bottom at once.
			super(context, CircleThumbPainter.create(context, CircleThumbPainter.Side.TOP_OR_RIGHT), LabelPosition.Top);
			setShown(true);
			setPosition(LabelPosition.Bottom);
		}

		@Override
		protected void updateText(Thumb thumb)
		{
			valueBox.setBottomText(labelText(thumb, ScaleUtil.distanceBetween(thumb, enableThumb.getValue())));
			valueBox.setTopText(Strings.getString(R.string.setup_bms_diff_thumb));
		}

		@Override
		public void drawLabel(Canvas canvas, Thumb thumb, boolean selected)
		{
			thumb.setLabel(labelText(thumb, thumb.getValue()));

			super.drawLabel(canvas, thumb, selected);
		}

		/**
		 * Uses the owning slider's formatter with its unit; without one it falls back to the bare
		 * number.
		 */
		private String labelText(Thumb thumb, int value)
		{
			ValueFormatter formatter = thumb.getOwner().getValueFormatter();
			String valueString;
			if(formatter == null)
				valueString = "" + value;
			else
				valueString = formatter.formatWithUnit(value);

			return valueString;
		}
	}

	/**
	 * Builds and wires the widgets, then applies defaults: active, power mode, enabled, and an x
	 * span from 4000 to 6000.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		Analytics.getInstance().trackScreen(getActivity(), "Setup BMS", BmsSetupFragment.class);

		// Both flags start false so the default setChecked calls below update only the UI, not the
		// store or the ids.
		initialized = false;
		modelBound = false;

		Context context = view.getContext();

		graph = (OutdoorResetGraph) view.findViewById(R.id.graph);
		xAxis = (MultiSlider) view.findViewById(R.id.xAxis);
		yAxis = (MultiSlider) view.findViewById(R.id.yAxis);
		activeRadio = (RadioButton) view.findViewById(R.id.activeRadio);
		inactiveRadio = (RadioButton) view.findViewById(R.id.inactiveRadio);
		powerRadio = (RadioButton) view.findViewById(R.id.powerRadio);
		setpointRadio = (RadioButton) view.findViewById(R.id.setpointRadio);
		disableRadio = (RadioButton) view.findViewById(R.id.disableRadio);
		enableRadio = (RadioButton) view.findViewById(R.id.enableRadio);
		enableSlider = (StackedSlider) view.findViewById(R.id.enableSlider);
		enableRadioGroup = (RadioGroup) view.findViewById(R.id.enableRadioGroup);

		enableThumb = new Thumb();
		offsetThumb = new Thumb();

		TextView tstatLabel = (TextView) view.findViewById(R.id.tstat_label);
		BoilerController device = super.device;

		if(device != null && device.getBoilerType().supports(BoilerParameter.TANK_STAT_PANE))
			tstatLabel.setText(R.string.view_boiler_dhw_tank_stat);

		graph.setXAxisLabel(Strings.getString(R.string.setup_bms_graph_volts));
		graph.setPolarity(OutdoorResetGraph.Polarity.POSITIVE);
		graph.setXValueFormatter(new VoltageFormatter(1));
		// The x range spans from the minimum of id 79's range to the maximum of id 80's.
		graph.setXRange(getRangeFor(79).getMin().intValue(), getRangeFor(80).getMax().intValue());
		graph.setSliderMinimums(100, 1);

		enableThumb.setLabel(Strings.getString(R.string.setup_bms_enable_thumb));

		enableThumb.setPainter(new ValueLabelPainter(context,
				CircleThumbPainter.createDefault(context), ValueLabelPainter.LabelPosition.Top));
		offsetThumb.setPainter(new ThumbLabelSlider(context));

		{
			Range disable = getRangeFor(82);
			Range enable = getRangeFor(81);

			baseOffset = disable.getMin().intValue();

			// Arguments are outer min, outer max, inner min and inner max, as sliderListener reads
			// them. The offset thumb moves in the outer range from range id 82, and the enable
			// thumb moves in the inner range from id 81.
			enableSlider.setRange(0, disable.getMax().intValue(), enable.getMin().intValue(), enable.getMax().intValue());
			enableSlider.setThumbs(offsetThumb, enableThumb);
			enableSlider.setFormatter(new VoltageFormatter(1));
			enableSlider.addListener(sliderListener);
			enableSlider.setStepSize(100);
			enableSlider.setLabelPlacement(StackedSlider.LabelPlacement.Bottom);
		}

		activeRadio.setOnCheckedChangeListener(radioListener);
		inactiveRadio.setOnCheckedChangeListener(radioListener);
		powerRadio.setOnCheckedChangeListener(radioListener);
		setpointRadio.setOnCheckedChangeListener(radioListener);
		disableRadio.setOnCheckedChangeListener(radioListener);
		enableRadio.setOnCheckedChangeListener(radioListener);

		graph.setSliderListener(graphListener);

		// These calls run through radioListener; because initialized is still false, checking
		// power only rebuilds the y axis.
		activeRadio.setChecked(true);
		powerRadio.setChecked(true);
		enableRadioGroup.check(R.id.enableRadio);

		graph.setXMinValue(4000);
		graph.setXMaxValue(6000);
		graph.setLowerLimit(offsetThumb.getValue());

		// From here on, switching between power and setpoint saves the graph's values into the
		// store.
		initialized = true;
	}

	@Override
	public String toString()
	{
		return Strings.getString(R.string.setup_bms_name);
	}

	/**
	 * Sets the y-axis range, label, formatter and thumb values for the current mode. The thumbs
	 * come from the store, or from fixed defaults when there is no store.
	 */
	private void updateYAxis()
	{
		ActiveIdSet activeSet = getPrimaryStore();
		SetpointSource source = powerRadio.isChecked() ? SetpointSource.POWER : SetpointSource.SETPOINT;
		Integer low;
		Integer high;

		if(source == null)
			return;

		switch(source)
		{
			case SETPOINT:
			{
				int min = getRangeFor(85).getMin().intValue();
				int max = getRangeFor(86).getMax().intValue();

				// Setpoint limits from range ids 85 and 86 are converted to display units before
				// being used as the axis range.
				graph.setYRange(LimitUtil.toDisplay(min), LimitUtil.toDisplay(max));
				graph.setYAxisLabel(String.format(Strings.getString(R.string.setup_bms_graph_setpoint_fmt), LimitUtil.getTemperatureUnit()));
				graph.setYValueFormatter(Analytics.getInstance().getTemperatureFormatter());

				low = activeSet != null ? activeSet.getBmsLowSetpoint() : Integer.valueOf(56);
				high = activeSet != null ? activeSet.getBmsHighSetpoint() : Integer.valueOf(154);

				if(low != null)
					low = LimitUtil.toDisplay(low);
				if(high != null)
					high = LimitUtil.toDisplay(high);
			}
			break;
			case POWER:
			{
				graph.setYRange(0, 100);
				graph.setYAxisLabel(Strings.getString(R.string.setup_bms_graph_power));
				graph.setYValueFormatter(unitFormatter);

				// Stored power is a fraction and the axis is a percent; 0.25 becomes 25, and the
				// cast truncates any remainder.
				Float lowf = activeSet != null ? activeSet.getBmsLowPower() : Float.valueOf(0.25f);
				Float highf = activeSet != null ? activeSet.getBmsHighPower() : Float.valueOf(0.57f);

				low = null;
				high = null;

				// Both thumbs are converted only when the low power is known; otherwise neither y
				// thumb is moved.
				if(lowf != null)
				{
					low = (int) (lowf * 100);
					high = (int) (highf * 100);
				}
			}
			break;
			default:
			return;
		}

		if(low != null)
			graph.setYMinValue(low);

		if(high != null)
			graph.setYMaxValue(high);
	}
}
