/*
 * Provides a horizontal two-thumb slider for a low limit and a high limit. The track is yellow,
 * orange and red, split at the two thumbs. Thumbs hold display units, while the getters and
 * setters convert through LimitUtil so callers work in raw units. A validator keeps user drags
 * ordered and caps the low thumb at maxLimit. applyBoilerSettings can replace both the slider
 * range and maxLimit.
 */
package com.norberex.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.norberex.boiler.device.BoilerController;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import app.common.util.LimitUtil;
import shared.lib.util.device.Analytics;
import app.limits.RangeProvider;

public class HighLimitSlider extends MultiSlider {

    /**
     * Raw-unit cap for the low thumb. The validator converts it with toDisplay on every call, so a
     * new value takes effect on the next drag without moving either thumb.
     */
    private int maxLimit = 199;
    private MultiSlider2.ThumbValidator valueConstraint = new MultiSlider2.ThumbValidator() {
        @Override
        public int validate(Thumb thumb, int value, boolean fromUser) {
            // Only user-driven changes are clamped; any other value is returned as given.
            if (!fromUser) {
                return value;
            }

            // The low thumb is capped at maxLimit and at one step below the high thumb, and the
            // high thumb is floored one step above the low thumb, so they never meet. For example,
            // with the high thumb at 150, dragging the low thumb to 170 returns at most 149.
            if (thumb == lowThumb) {
                // ensure the low limit is below the max limit
                int newLow = Math.min(value, LimitUtil.toDisplay(maxLimit));

                // ensure the low limit is below the high limit
                newLow = Math.min(newLow, highThumb.getValue() - 1);
                return newLow;
            } else if (thumb == highThumb) {
                // ensure the high limit is above the low limit
                int newHigh = Math.max(value, lowThumb.getValue() + 1);

                return newHigh;
            }
            return 0;
        }
    };

    private final Thumb lowThumb;
    private final Thumb highThumb;

    private final ValueLabelPainter lowLabel;
    private final ValueLabelPainter highLabel;

    private final int yellowColor;
    private final int orangeColor;
    private final int redColor;
    /**
     * Scratch rectangle reused for every shape in drawTrack, so drawing allocates none.
     */
    private final RectF trackRect2 = new RectF();

    public HighLimitSlider(Context context, AttributeSet attrs) {
        super(context, attrs);

        // track colors
        Resources res = getResources();
        yellowColor = res.getColor(R.color.standard_yellow);
        orangeColor = res.getColor(R.color.standard_orange);
        redColor = res.getColor(R.color.standard_red);
        int blueColor = res.getColor(R.color.standard_blue);

        // init controls
        lowThumb = new Thumb();
        highThumb = new Thumb();

        lowLabel = new ValueLabelPainter(context,
                new CircleThumbPainter(blueColor, orangeColor, orangeColor, CircleThumbPainter.Side.BOTTOM_OR_LEFT),
                ValueLabelPainter.LabelPosition.Top);

        highLabel = new ValueLabelPainter(context,
                new CircleThumbPainter(blueColor, redColor, redColor, CircleThumbPainter.Side.BOTTOM_OR_LEFT),
                ValueLabelPainter.LabelPosition.Top);

        lowLabel.setValueColor(ValueBox.ValueBoxColor.Orange);
        lowThumb.setLabel(Strings.getString(R.string.setup_setpoints_arhl_thumb));
        lowThumb.setPainter(lowLabel);

        highLabel.setValueColor(ValueBox.ValueBoxColor.Red);
        highThumb.setLabel(Strings.getString(R.string.setup_setpoints_mrhl_thumb));
        highThumb.setPainter(highLabel);

        setThumbs(new Thumb[]{lowThumb, highThumb});
        addListener(new NoOpListener());

        setValidator(valueConstraint);

        addListener(Analytics.getInstance().getListener());

        // Default range in display units, used until applyBoilerSettings supplies one.
        setRange(LimitUtil.toDisplay(32), LimitUtil.toDisplay(210), null);
    }

    /**
     * Converts the display value back to raw units; setLowValue is the inverse and takes a raw
     * value.
     */
    public Integer getLowValue() {
        return LimitUtil.fromDisplay(lowThumb.getValue());
    }

    public Integer getHighValue() {
        return LimitUtil.fromDisplay(highThumb.getValue());
    }

    public void setLowValue(int val) {
        lowThumb.setValueAndNotify(LimitUtil.toDisplay(val), false);
    }

    public void setHighValue(int val) {
        highThumb.setValueAndNotify(LimitUtil.toDisplay(val), false);
    }

    /**
     * A null boiler, or a null range for either setting, leaves the current range and maxLimit
     * unchanged. Setting 37 gives the whole slider range, while only the maximum of setting 31 is
     * kept, as the low thumb's cap.
     */
    public void applyBoilerSettings(BoilerController boiler) {
        if (boiler != null) {
            RangeProvider.Range range = boiler.getDisplay().getRangeForSetting(37);
            if (range != null) {
                setRange(LimitUtil.toDisplay(range.getMin()), LimitUtil.toDisplay(range.getMax()), null);
            }

            // store the upper limit for the low limit
            range = boiler.getDisplay().getRangeForSetting(31);
            if (range != null) {
                maxLimit = range.getMax().intValue();
            }
        }
    }

    @Override
    protected void drawTrack(Canvas canvas) {
        // the second orientation is vertical
        if (orientation.ordinal() == 1) {
            throw new IllegalStateException("vertical drawing not implemented");
        }
        // The track height serves as the corner radius of every rounded segment.
        float arcSize = trackRect.height();

        // track
        backgroundPaint.setColor(yellowColor);
        // rounded left end
        trackRect2.set(trackRect.left, trackRect.top, lowThumb.getX(), trackRect.bottom);
        // backgroundPaint fills each segment and trackPaint outlines it. backgroundPaint's colour
        // is switched between segments, so this call order decides the colours.
        canvas.drawRoundRect(trackRect2, arcSize, arcSize, backgroundPaint);
        canvas.drawRoundRect(trackRect2, arcSize, arcSize, trackPaint);
        // cover the rounded corners at the thumb
        trackRect2.set(lowThumb.getX() - arcSize, trackRect.top + trackPaint.getStrokeWidth(), lowThumb.getX(),
                trackRect.bottom - trackPaint.getStrokeWidth());
        // Inset by the stroke width, this patch repaints the thumb end of the yellow segment to
        // hide its rounded corner there.
        canvas.drawRoundRect(trackRect2, arcSize, arcSize, backgroundPaint);
        canvas.drawRoundRect(trackRect2, arcSize, arcSize, trackPaint);

        // orange square
        trackRect2.set(lowThumb.getX(), trackRect.top, highThumb.getX(), trackRect.bottom);
        backgroundPaint.setColor(orangeColor);
        canvas.drawRect(trackRect2, backgroundPaint);

        // red
        backgroundPaint.setColor(redColor);
        // rounded right end
        trackRect2.set(highThumb.getX(), trackRect.top, trackRect.right, trackRect.bottom);
        canvas.drawRoundRect(trackRect2, arcSize, arcSize, backgroundPaint);
        canvas.drawRoundRect(trackRect2, arcSize, arcSize, trackPaint);
        // cover the rounded corners at the thumb
        trackRect2.set(highThumb.getX(), trackRect.top + trackPaint.getStrokeWidth(), highThumb.getX() + arcSize,
                trackRect.bottom - trackPaint.getStrokeWidth());
        // Mirrors the yellow-side patch, running arcSize to the right of the high thumb.
        canvas.drawRoundRect(trackRect2, arcSize, arcSize, backgroundPaint);
        canvas.drawRoundRect(trackRect2, arcSize, arcSize, trackPaint);
    }

    /**
     * Ignores drag start and stop events.
     */
    private class NoOpListener implements MultiSlider2.ThumbListener {
        @Override
        public void onThumbStartDrag(MultiSlider2 mSlider, Thumb thumb) {
        }

        @Override
        public void onThumbStopDrag(MultiSlider2 mSlider, Thumb thumb) {
        }
    }
}
