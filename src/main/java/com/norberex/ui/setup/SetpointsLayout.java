/*
 * Builds a setpoint panel from two sliders: one holds min, setpoint and max thumbs, and a stacked
 * one holds an offset thumb and a diff thumb whose positions stay relative to the setpoint. Public
 * setters convert setting units to display units and getters convert back. Offset is measured up
 * from the setpoint, and diff is measured down from the offset. A shared listener rebuilds the
 * stacked slider's range whenever the setpoint or offset thumb stops dragging, and it remembers
 * the last offset and diff distances so they follow the setpoint. A validator keeps user-dragged
 * min, setpoint and max thumbs in order.
 */
package com.norberex.ui.setup;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.LinearLayout;

import com.norberex.boiler.device.BoilerController;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.TemperatureFormatter;
import com.norberex.ui.ValueFormatter;
import com.norberex.ui.views.CircleThumbPainter;
import com.norberex.ui.views.MultiSlider;
import com.norberex.ui.views.MultiSlider2;
import com.norberex.ui.views.MultiSlider2.ThumbListener;
import com.norberex.ui.views.SectionTitle;
import com.norberex.ui.views.StackedSlider;
import com.norberex.ui.views.Thumb;
import com.norberex.ui.views.ThumbPainter;
import com.norberex.ui.views.ValueLabelPainter;
import com.norberex.ui.views.ValueLabelPainter.LabelPosition;
import shared.lib.util.device.Analytics;
import app.limits.RangeProvider;
import app.limits.herald.HeraldRangeProvider;

import static app.common.util.LimitUtil.deltaFromDisplay;
import static app.common.util.LimitUtil.fromDisplay;
import static app.common.util.LimitUtil.deltaToDisplay;
import static app.common.util.LimitUtil.toDisplay;
import static common.scale.ScaleUtil.distanceBetween;

public class SetpointsLayout extends LinearLayout {

	private final MultiSlider setpointSlider;
	private final StackedSlider offsetSlider;
	
	private final Thumb minThumb;
	private final Thumb maxThumb;
	private final Thumb setpointThumb;	
	private final Thumb offsetThumb;
	private final Thumb diffThumb;

	/**
	 * These are the maxima of settings 39 and 40 in setting units; offset and diff values above
	 * them are snapped back when a drag stops.
	 */
	private final int offsetLimit;
	private final int diffLimit;
	
	private final SectionTitle sectionTitle;

	/**
	 * May be null, in which case readSetting takes its ranges from a new HeraldRangeProvider.
	 */
	private final BoilerController config;
	
	public SetpointsLayout(Context context, BoilerController controller, ThumbListener watcher) 
	{
		super(context);
		config = controller;
		inflate(context, R.layout.setup_sh_setpoints_view, this);
		TemperatureFormatter temperatureFormatter = Analytics.getInstance().getTemperatureFormatter();

		setpointSlider = (MultiSlider)findViewById(R.id.shSetpointSlider);
		offsetSlider = (StackedSlider)findViewById(R.id.diffOffsetSlider);
		sectionTitle = (SectionTitle)findViewById(R.id.shTitle);
		
		minThumb = new Thumb(); 
		maxThumb = new Thumb(); 
		setpointThumb = new Thumb(); 
		diffThumb = new Thumb(); 
		offsetThumb = new Thumb();
		
		// The limits are read once here and kept in final fields, so they do not follow later
		// range changes.
		offsetLimit = readSetting(39).getMax().intValue();
		diffLimit = readSetting(40).getMax().intValue();
		
		CircleThumbPainter circlePainter = CircleThumbPainter.createDefault(context);
		ValueLabelPainter regularLabelPainter = 
				new ValueLabelPainter(context, circlePainter, LabelPosition.Bottom);

		// The offset and diff thumbs get label painters that show their distance from the setpoint
		// and offset thumbs rather than only their absolute values.
		diffThumb.setPainter(new DiffLabel(context));
		offsetThumb.setPainter(new SetpointLabel(context, circlePainter));
		
		offsetSlider.setThumbs(diffThumb, offsetThumb);
		
		minThumb.setPainter(regularLabelPainter);
		maxThumb.setPainter(regularLabelPainter);

		setpointThumb.setPainter(
				new ValueLabelPainter(context, circlePainter, LabelPosition.Top));

		minThumb.setLabel(Strings.getString(R.string.setup_setpoints_min_thumb));
		maxThumb.setLabel(Strings.getString(R.string.setup_setpoints_max_thumb));
		setpointThumb.setLabel(Strings.getString(R.string.setup_setpoints_setpoint_thumb));

		setpointSlider.setThumbs(minThumb, setpointThumb, maxThumb);
		
		// On each slider the internal listener is registered before the optional watcher.
		setpointSlider.addListener(sliderListener);
		offsetSlider.addListener(sliderListener);
		if (watcher != null) {
			setpointSlider.addListener(watcher);
			offsetSlider.addListener(watcher);
		}
		
		setpointSlider.setFormatter(temperatureFormatter);
		offsetSlider.setFormatter(temperatureFormatter);
		
		setpointSlider.setValidator(thumbClamp);
		
		RangeProvider.Range setpointRange = readSetting(38);
		RangeProvider.Range offsetRange = readSetting(39);
		
		int minSliderValue = setpointRange.getMin().intValue();
		int maxSliderValue = setpointRange.getMax().intValue();
		// Upper end for offsets is the setpoint maximum plus the largest allowed offset, e.g.
		// 190 + 20 gives 210.
		int maxOffsetSliderValue = maxSliderValue + offsetRange.getMax().intValue();

		// The setpoint slider gets a third bound at the setpoint maximum plus the largest offset,
		// both converted with toDisplay.
		setpointSlider.setRange(
				toDisplay(minSliderValue), 
				toDisplay(maxSliderValue), 
				toDisplay(maxOffsetSliderValue));

		// Starting positions are absolute setting values passed through toDisplay; here the offset
		// and diff thumbs are placed absolutely, not relative to the setpoint.
		minThumb.setValueAndNotify(toDisplay(5), false);
		maxThumb.setValueAndNotify(toDisplay(90), false);
		setpointThumb.setValueAndNotify(toDisplay(50), false);
		offsetThumb.setValueAndNotify(toDisplay(60), false);
		diffThumb.setValueAndNotify(toDisplay(10), false);		
	}

	public Thumb getMinThumb() { return minThumb; }

	public MultiSlider getSetpointSlider() { return setpointSlider; }
	public Thumb getSetpointThumb() { return setpointThumb; }

	public void setTitle(String t) { sectionTitle.setTitle(t); }

	public void setMaxValue(int v) { maxThumb.setValueAndNotify(toDisplay(v), false); }
	public void setMinValue(int v) { minThumb.setValueAndNotify(toDisplay(v), false); }
	
	/**
	 * Places the offset thumb v setting units above the current setpoint thumb, so setSetpoint
	 * must run first, and setDiff in turn depends on this position.
	 */
	public void setOffset(int v) { offsetThumb.setValue(setpointThumb.getValue() + deltaToDisplay(v)); }
	/**
	 * Clamps inclusively to the current min and max thumbs; for example, a display value of 95
	 * with max at 90 lands on 90. The user validator instead keeps the setpoint one step inside.
	 */
	public void setSetpoint(int v) { 
		v = toDisplay(v);
		v = Math.min(v, maxThumb.getValue());
		v = Math.max(v, minThumb.getValue());
		
		setpointThumb.setValueAndNotify(v, false);
	}

	/**
	 * The display distance from the setpoint thumb to the offset thumb, converted back with
	 * deltaFromDisplay.
	 */
	public Integer getOffset() { return deltaFromDisplay(offsetThumb.getValue() - setpointThumb.getValue()); }
	public Thumb getOffsetThumb() { return offsetThumb; }
	public Integer getSetpoint() { return fromDisplay(setpointThumb.getValue()); }
	public Thumb getMaxThumb() { return maxThumb; }

	/**
	 * Places the diff thumb v setting units below the offset thumb; getDiff reads that distance
	 * back.
	 */
	public void setDiff(int v) { diffThumb.setValue(offsetThumb.getValue() - deltaToDisplay(v)); }
	public Integer getDiff() {
		return deltaFromDisplay(offsetThumb.getValue() - diffThumb.getValue());
	}
	public final StackedSlider getOffsetSlider() { return offsetSlider; }

	public Thumb getDiffThumb() { return diffThumb; }
	
	/**
	 * Falls back to a range of 0 to Integer.MAX_VALUE when the provider has no range for the code.
	 */
	private RangeProvider.Range readSetting(int settingCode)
	{
		RangeProvider rp = config == null ? new HeraldRangeProvider() : config.getDisplay();
		RangeProvider.Range range = rp.getRangeForSetting(settingCode);
		if (range == null) {
			return new RangeProvider.Range(0, Integer.MAX_VALUE);
		}
		return range;
	}

	public Integer getMaxValue() {
		return fromDisplay(maxThumb.getValue());
	}

	public Integer getMinValue() {
		return fromDisplay(minThumb.getValue());
	}
	
	/**
	 * Shared by both sliders: updating blocks re-entry while ranges and thumbs move under code
	 * control. setpointOffset and diffOffset start at 0, so a setpoint drag before any offset or
	 * diff drag places both the offset and diff thumbs on the setpoint.
	 */
	private final ThumbListener sliderListener = new ThumbListener() 
	{

		private boolean updating;
		private int setpointOffset;
		private int diffOffset;

		@Override 
		public void onThumbStartDrag(MultiSlider2 slider, Thumb thumb) 
		{
			// Starting a drag on either slider clears the active thumb on the other slider.
			if (thumb == minThumb || thumb == maxThumb || thumb == setpointThumb) {
				offsetSlider.clearActiveThumb();
			} else if (thumb == offsetThumb || thumb == diffThumb) {
				setpointSlider.setActiveThumb(null);
			}
		}
		
		@Override
		public void onThumbStopDrag(MultiSlider2 slider, Thumb thumb) 
		{
			if (updating) { 
				// already updating
				return;
			}

			if (thumb == setpointThumb) {
				updating = true;
			
				// Worked example in display units: setpoint 50, setpointOffset 10, diff limit 20
				// and offset limit 30 give a range of 40 to 80, with 60 and 50 passed as the inner
				// values. A lower end below the setpoint slider's minimum is raised to that
				// minimum.
				int diff = deltaToDisplay(diffLimit);
				int offset = deltaToDisplay(offsetLimit);
				int setpoint = setpointThumb.getValue();
				
				int lowestOffset = setpoint + setpointOffset - diff;
				int highestOffset = setpoint + offset;
				
				if (lowestOffset < setpointSlider.getMinValue()) {
					lowestOffset = setpointSlider.getMinValue();
				}
				
				offsetSlider.setRangeWithLimits(
						lowestOffset, setpoint + setpointOffset, 
						setpoint, highestOffset, 
						setpointSlider.getMinValue(), 
						setpointSlider.getMaxValue() + deltaToDisplay(offsetLimit));
				
				// updating is cleared before the thumbs move. The offset thumb is placed first
				// because the diff thumb is positioned from the offset thumb's new value.
				updating = false;
				offsetThumb.setValueAndNotify(setpointThumb.getValue() + setpointOffset, false);
				diffThumb.setValueAndNotify(offsetThumb.getValue() - diffOffset, false);
			} else if (thumb == offsetThumb) {
				// An offset beyond offsetLimit is snapped back to offsetLimit rather than accepted;
				// the range is only rebuilt for offsets within it.
				if (getOffset() > offsetLimit) {
					setOffset(offsetLimit);
				} else {
					updating = true;

					int diff = deltaToDisplay(diffLimit);
					int offset = deltaToDisplay(offsetLimit);
					int setpoint = setpointThumb.getValue();
					
					// Here the lower end follows the offset thumb's actual position instead of the
					// setpoint plus the remembered offset.
					int lowestOffset = offsetThumb.getValue() - diff;
					int highestOffset = setpoint + offset;
					
					if (lowestOffset < setpointSlider.getMinValue()) {
						lowestOffset = setpointSlider.getMinValue();
					}
					
					offsetSlider.setRangeWithLimits(
							lowestOffset, offsetThumb.getValue(), 
							setpoint, highestOffset, 
							setpointSlider.getMinValue(), 
							setpointSlider.getMaxValue() + deltaToDisplay(offsetLimit));

					updating = false;
					diffThumb.setValueAndNotify(offsetThumb.getValue() - diffOffset,false);

					// The remembered distance is refreshed after the range rebuild, so the next
					// setpoint drag carries this offset along.
					int currentOffset = offsetThumb.getValue();
					setpointOffset = distanceBetween(setpointThumb, currentOffset);
				}
			} else if (thumb == diffThumb) {
				// A diff beyond diffLimit is snapped back under the updating guard so the
				// resulting move is not handled again here.
				if (getDiff() > diffLimit) {
					updating = true;
					setDiff(diffLimit);
					updating = false;
				} else {
					int currentOffset = offsetThumb.getValue();
					// This remembered distance is reapplied below the offset thumb after later
					// setpoint or offset drags.
					diffOffset = distanceBetween(diffThumb, currentOffset);
				}
			}
		}

	};
	
	/**
	 * Label for the offset thumb. The value box shows the thumb's distance from the setpoint thumb
	 * under the offset caption, while drawLabel stores the formatted absolute value as the thumb
	 * label before drawing.
	 */
	private class SetpointLabel extends ValueLabelPainter 
	{
		SetpointLabel(Context context, ThumbPainter thumbPainter) {
			super(context, thumbPainter, LabelPosition.Top);
			setPosition(LabelPosition.Top);
			setShown(true);
		}

		@Override
		protected void updateText(Thumb thumb) 
		{
			int v = thumb.getValue();
			int scaledVal = distanceBetween(setpointThumb, v);
			ValueFormatter formatter = thumb.getOwner().getValueFormatter();
			String label = formatter == null ? "" + scaledVal : formatter.formatWithUnit(scaledVal);
			valueBox.setBottomText(label);
			valueBox.setTopText(Strings.getString(R.string.setup_setpoints_offset_thumb));
		}
		
		@Override
		public void drawLabel(Canvas canvas, Thumb thumb, boolean force) {
			int value = thumb.getValue();
			ValueFormatter formatter = thumb.getOwner().getValueFormatter();
			String label = formatter == null ? "" + value : formatter.formatWithUnit(value);
			thumb.setLabel(label);

			super.drawLabel(canvas, thumb, force);
		}
	}

	/**
	 * Only user drags are adjusted; programmatic values pass through unchanged. For example, min
	 * dragged to 60 with setpoint 50 and max 90 becomes min(min(60, 88), 49) = 49. Max is kept two
	 * above min and one above the setpoint, and the setpoint stays one step inside min and max.
	 */
	private final MultiSlider2.ThumbValidator thumbClamp = new MultiSlider2.ThumbValidator() {
		@Override
		public int validate(Thumb thumb, int value, boolean fromUser) 
		{
			if (!fromUser) {
				return value;
			}
			
			// Any thumb other than these three would get 0; this validator is set only on the
			// slider that holds min, setpoint and max.
			int result = 0;
			
			if (thumb == minThumb) {
				result = Math.min(
						Math.min(value, maxThumb.getValue() - 2), 
							setpointThumb.getValue() - 1);				
			} else if (thumb == maxThumb) {
				result = Math.max(
						Math.max(value, minThumb.getValue() + 2), 
							setpointThumb.getValue() + 1);				
			} else if (thumb == setpointThumb) {
				result = Math.min(
						Math.max(value,minThumb.getValue() + 1),  
						maxThumb.getValue() - 1);
			}

			return result;
		}
	};
	
	/**
	 * Label for the diff thumb, showing its distance to the offset thumb under the diff caption.
	 * It uses its own circle painter created with Side.TOP_OR_RIGHT, and the constructor's Top
	 * position is replaced by Bottom.
	 */
	private class DiffLabel extends ValueLabelPainter 
	{
		DiffLabel(Context context) {
			super(context, CircleThumbPainter.create(context, CircleThumbPainter.Side.TOP_OR_RIGHT), LabelPosition.Top);
			setShown(true);
			setPosition(LabelPosition.Bottom);
		}

		@Override
		protected void updateText(Thumb thumb) 
		{
			int scaledVal = distanceBetween(thumb, offsetThumb.getValue());
			ValueFormatter formatter = thumb.getOwner().getValueFormatter();
			String label = formatter == null ? "" + scaledVal : formatter.formatWithUnit(scaledVal);
			valueBox.setBottomText(label);
			valueBox.setTopText(Strings.getString(R.string.setup_setpoints_diff_thumb));
		}
		
		@Override
		public void drawLabel(Canvas canvas, Thumb thumb, boolean force) {
			int value = thumb.getValue();
			ValueFormatter formatter = thumb.getOwner().getValueFormatter();
			String label = formatter == null ? "" + value : formatter.formatWithUnit(value);
			thumb.setLabel(label);

			super.drawLabel(canvas, thumb, force);
		}
	}

}
