/*
 * Provides a horizontal single-thumb slider for a high limit. The track is yellow left of the
 * thumb and red right of it. The thumb holds display units, and getHighValue and setHighValue
 * convert through LimitUtil so callers work in raw units. No validator is installed here.
 */
package com.norberex.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.norberex.serf.R;
import com.norberex.ui.Strings;
import app.common.util.LimitUtil;
import shared.lib.util.device.Analytics;

public class MrhlSlider extends MultiSlider {

    private final Thumb highThumb;

    private final ValueLabelPainter highLabel;

    private final int yellowColor;
    private final int redColor;
    /**
     * Scratch rectangle reused for all four shapes in drawTrack, so drawing allocates none.
     */
    private final RectF trackRect3 = new RectF();

    public MrhlSlider(Context context, AttributeSet attrs) {
        super(context, attrs);

        // track colors
        Resources res = getResources();
        yellowColor = res.getColor(R.color.standard_yellow);
        redColor = res.getColor(R.color.standard_red);
        int blueColor = res.getColor(R.color.standard_blue);
        // init controls

        highThumb = new Thumb();

        highLabel = new ValueLabelPainter(context,
                new CircleThumbPainter(blueColor, redColor, redColor, CircleThumbPainter.Side.BOTTOM_OR_LEFT),
                ValueLabelPainter.LabelPosition.Top);

        highLabel.setValueColor(ValueBox.ValueBoxColor.Red);
        highThumb.setLabel(Strings.getString(R.string.setup_setpoints_mrhl_thumb));
        highThumb.setPainter(highLabel);

        // drawTrack reads this thumb's x position to split the two colours.
        setThumbs(new Thumb[]{highThumb});

        addListener(Analytics.getInstance().getListener());

        // Default range in display units, converted from raw bounds; it is the same default as in
        // HighLimitSlider.
        setRange(LimitUtil.toDisplay(32), LimitUtil.toDisplay(210), null);
    }

    @Override
    protected void drawTrack(Canvas canvas) {
        // the second orientation is vertical
        if (orientation.ordinal() == 1) {
            throw new IllegalStateException("vertical drawing not implemented");
        }
        // Track height doubles as the corner radius of each rounded segment.
        float arcSize = trackRect.height();

        // track
        backgroundPaint.setColor(yellowColor);
        // rounded left end
        trackRect3.set(trackRect.left, trackRect.top, highThumb.getX(), trackRect.bottom);
        // backgroundPaint fills each segment and trackPaint outlines it. The fill colour switches
        // before the red half, so yellow must be drawn first.
        canvas.drawRoundRect(trackRect3, arcSize, arcSize, backgroundPaint);
        canvas.drawRoundRect(trackRect3, arcSize, arcSize, trackPaint);
        // cover the rounded corners at the thumb
        trackRect3.set(highThumb.getX() - arcSize, trackRect.top + trackPaint.getStrokeWidth(), highThumb.getX(),
                trackRect.bottom - trackPaint.getStrokeWidth());
        // Inset by the stroke width, this patch repaints the thumb end of the yellow segment to
        // hide its rounded corner.
        canvas.drawRoundRect(trackRect3, arcSize, arcSize, backgroundPaint);
        canvas.drawRoundRect(trackRect3, arcSize, arcSize, trackPaint);

        // red
        backgroundPaint.setColor(redColor);
        // rounded right end
        trackRect3.set(highThumb.getX(), trackRect.top, trackRect.right, trackRect.bottom);
        canvas.drawRoundRect(trackRect3, arcSize, arcSize, backgroundPaint);
        canvas.drawRoundRect(trackRect3, arcSize, arcSize, trackPaint);
        // cover the rounded corners at the thumb
        trackRect3.set(highThumb.getX(), trackRect.top + trackPaint.getStrokeWidth(), highThumb.getX() + arcSize,
                trackRect.bottom - trackPaint.getStrokeWidth());
        // Mirrored patch on the red side, running arcSize right of the thumb.
        canvas.drawRoundRect(trackRect3, arcSize, arcSize, backgroundPaint);
        canvas.drawRoundRect(trackRect3, arcSize, arcSize, trackPaint);
    }

    /**
     * Converts the display value to raw units; setHighValue takes a raw value and converts it
     * back.
     */
    public Integer getHighValue() {
        return LimitUtil.fromDisplay(highThumb.getValue());
    }

    public void setHighValue(int val) {
        highThumb.setValueAndNotify(LimitUtil.toDisplay(val), false);
    }
}
