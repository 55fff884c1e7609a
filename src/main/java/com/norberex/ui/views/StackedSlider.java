/*
 * Draws a horizontal control with two stacked tracks on one shared value scale: a top track for
 * the inner range and a bottom track for the outer range, each holding any number of thumbs, with
 * step icons at both ends that nudge the active thumb. setRangeWithLimits stores the bounds and
 * derives the shared scale, and updateLayout turns that scale into pixel rectangles through
 * valueToPosition and places every thumb. onDraw paints tracks, selected fills, icons, labels and
 * thumbs from those rectangles. Touch input picks an active thumb on down and maps horizontal
 * moves back to a value through the track of that thumb's side. setThumbValue clamps each new
 * value, runs the optional validator, repositions the thumb and notifies listeners.
 */
package com.norberex.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norberex.serf.R;
import com.norberex.ui.ValueFormatter;
import shared.lib.util.device.Analytics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StackedSlider extends View implements MultiSlider2 {

    /**
     * Shared by all instances and created with the bitmap filter flag, so the icons are smoothed
     * when scaled into their 30dp bounds.
     */
    private static final Paint bitmapPaint;
    /**
     * Decoded once on the first non-editor construction and then reused by every later instance.
     */
    private static Bitmap incrementActiveIcon;
    private static Bitmap decrementActiveIcon;
    private static Bitmap incrementInactiveIcon;
    private static Bitmap decrementInactiveIcon;
    static {
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * A copy-on-write list, so a listener may add or remove listeners while a notification loop is
     * running.
     */
    protected final List<ThumbListener> listeners;
    /**
     * Optional hook that setThumbValue calls after clamping; its result is clamped again.
     */
    private MultiSlider2.ThumbValidator valueAdjuster;

    protected final Paint topBorderPaint;
    protected final Paint topFillPaint;
    protected final Paint topBackgroundPaint;
    protected final Paint bottomBorderPaint;
    protected final Paint bottomFillPaint;
    protected final Paint bottomBackgroundPaint;
    protected final RectF topTrack;
    protected final RectF bottomTrack;
    protected final Rect minLabelBounds;
    protected final Rect maxLabelBounds;
    /**
     * Scratch rectangle reused by onDraw for each fill, to avoid allocating one per frame.
     */
    protected final RectF selectedRange;
    protected final RectF trackArea;

    /**
     * Amount the step icons add to or subtract from the active thumb's value on each tap.
     */
    protected int stepSize = 1;

    protected final Rect decrementBounds;

    protected final Rect incrementBounds;
    /**
     * Set on every down event and cleared only when a thumb is hit, so taps on the step icons or
     * on empty space never turn into drags.
     */
    protected boolean ignoreMoves;

    /**
     * The minimum possible value for the outer range
     */
    protected int outerMin;
    /**
     * The maximum possible value for the outer range
     */
    protected int outerMax;
    /**
     * The lowest value on the scale shared by both tracks.
     */
    protected int absoluteMin;
    /**
     * The highest value on the scale shared by both tracks.
     */
    protected int absoluteMax;
    /**
     * The minimum possible value for the inner range.
     */
    protected int innerMin;
    /**
     * The maximum possible value for the inner range.
     */
    protected int innerMax;
    /**
     * The value at the right end of the inner range track; never below innerMax.
     */
    protected int thumbMaxLimit;
    /**
     * The value at the left end of the outer range track; never above outerMin.
     */
    protected int thumbMinLimit;

    protected String minLabel;
    protected String maxLabel;
    protected ValueFormatter formatter;

    protected Thumb activeThumb;
    /**
     * Side of the current active thumb, cached by setActiveThumb so move events can pick the
     * matching value mapping without searching the arrays.
     */
    private ThumbSide thumbSide = ThumbSide.None;
    /**
     * Horizontal gap between the thumb centre and the finger at touch-down, so the thumb keeps
     * that gap instead of jumping under the finger.
     */
    float dragOffset;
    protected Thumb[] bottomThumbs = new Thumb[0];
    protected Thumb[] topThumbs = new Thumb[0];
    /**
     * Bottom thumbs followed by top thumbs, rebuilt by setThumbArrays on every call.
     */
    private Thumb[] allThumbs = new Thumb[0];

    /**
     * Ends reserves a label column on each side of the tracks; Bottom lets the tracks use that
     * space and puts the labels under the track ends.
     */
    private LabelPlacement labelPlacement = LabelPlacement.Ends;
    private boolean showLabels = true;
    protected int barThickness;
    private boolean topEnabled;
    private boolean bottomEnabled;

    public enum LabelPlacement {
        Bottom,
        Ends,
    }

    private enum ThumbSide {
        None,
        Top,
        Bottom,
    }

    public StackedSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Resources res = getResources();

        listeners = new CopyOnWriteArrayList<>();

        topBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        topFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        topBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        topTrack = new RectF();
        bottomTrack = new RectF();

        minLabelBounds = new Rect();
        maxLabelBounds = new Rect();
        selectedRange = new RectF();
        trackArea = new RectF();
        decrementBounds = new Rect();
        incrementBounds = new Rect();

        // The layout editor cannot supply device conversions or decoded resources, so icons, sizes
        // and colours are only set up at run time.
        if (!isInEditMode()) {
            if (incrementActiveIcon == null) {
                incrementActiveIcon = BitmapFactory.decodeResource(res, R.drawable.slider_increment_active);
                decrementActiveIcon = BitmapFactory.decodeResource(res, R.drawable.slider_decrement_active);
                incrementInactiveIcon = BitmapFactory.decodeResource(res, R.drawable.slider_increment_inactive);
                decrementInactiveIcon = BitmapFactory.decodeResource(res, R.drawable.slider_decrement_inactive);
            }

            final int iconSize = (int) Analytics.dpToPx(30);
            incrementBounds.set(0, 0, iconSize, iconSize);
            decrementBounds.set(0, 0, iconSize, iconSize);

            topBorderPaint.setColor(res.getColor(R.color.slider_color));
            topBorderPaint.setStrokeWidth(Analytics.dpToPx(1));
            bottomBorderPaint.setColor(res.getColor(R.color.slider_color));
            bottomBorderPaint.setStrokeWidth(Analytics.dpToPx(1));

            topFillPaint.setColor(res.getColor(R.color.slider_color));
            topFillPaint.setTextSize(Analytics.spToPx(12));
            bottomFillPaint.setColor(res.getColor(R.color.slider_color));
            bottomFillPaint.setTextSize(Analytics.spToPx(12));
            barThickness = (int) Analytics.dpToPx(8);

            updateLayout();

            final int thumbRad = (int) Analytics.dpToPx(10);
            // Bounds-check on the converted radius; the value is used nowhere else in this
            // constructor.
            if (thumbRad < 0) {
                throw new IllegalArgumentException();
            }

            updateLayout();
        }

        topBorderPaint.setStyle(Paint.Style.STROKE);
        topFillPaint.setStyle(Paint.Style.FILL);
        topBackgroundPaint.setColor(Color.WHITE);
        topBackgroundPaint.setStyle(Paint.Style.FILL);

        bottomBorderPaint.setStyle(Paint.Style.STROKE);
        bottomFillPaint.setStyle(Paint.Style.FILL);
        bottomBackgroundPaint.setColor(Color.WHITE);
        bottomBackgroundPaint.setStyle(Paint.Style.FILL);

        // Runs after the paints are configured, so the initial labels are measured with the final
        // text size.
        setRange(0, 100, 0, 100);

        topEnabled = true;
        bottomEnabled = true;
    }

    public void addListener(ThumbListener listener) {
        // Duplicates and null are ignored, so each listener is called at most once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public ValueFormatter getValueFormatter() {
        return formatter;
    }

    @Override
    public Thumb[] getThumbs() {
        // Returns the internal array itself, not a copy.
        return allThumbs;
    }

    public int getOuterMin() {
        return outerMin;
    }

    public int getInnerMax() {
        return innerMax;
    }

    public int getInnerMin() {
        return innerMin;
    }

    public void clearActiveThumb() {
        setActiveThumb(null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A radius equal to the bar thickness makes each track end fully rounded.
        final float cornerRadius = topTrack.height();
        RectF topRect = new RectF(topTrack);
        // The top track's outline stops at innerMax, while its touch area in topTrack reaches
        // thumbMaxLimit.
        topRect.right = valueToPosition(innerMax);
        canvas.drawRoundRect(topRect, cornerRadius, cornerRadius, topBackgroundPaint);
        canvas.drawRoundRect(topRect, cornerRadius, cornerRadius, topBorderPaint);
        RectF bottomRect = new RectF(bottomTrack);
        // The bottom track's outline starts at outerMin, while bottomTrack may begin further left
        // at thumbMinLimit.
        bottomRect.left = valueToPosition(outerMin);
        canvas.drawRoundRect(bottomRect, cornerRadius, cornerRadius, bottomBackgroundPaint);
        canvas.drawRoundRect(bottomRect, cornerRadius, cornerRadius, bottomBorderPaint);

        // fill the selected area of each track
        if (bottomThumbs.length > 0) {
            // With two or more thumbs the fill runs between the lowest and highest thumb; with one
            // it runs from the drawn track's left edge to that thumb.
            if (bottomThumbs.length > 1) {
                selectedRange.set(bottomRect);
                selectedRange.left = findMinThumb(bottomThumbs).getX();
                selectedRange.right = findMaxThumb(bottomThumbs).getX();
                canvas.drawRoundRect(selectedRange, cornerRadius, cornerRadius, bottomFillPaint);
            } else {
                selectedRange.set(bottomRect);
                selectedRange.right = findMaxThumb(bottomThumbs).getX();
                canvas.drawRoundRect(selectedRange, cornerRadius, cornerRadius, bottomFillPaint);
            }
        }

        if (topThumbs.length > 0) {
            if (topThumbs.length > 1) {
                selectedRange.set(topRect);
                selectedRange.left = findMinThumb(topThumbs).getX();
                selectedRange.right = findMaxThumb(topThumbs).getX();
                canvas.drawRoundRect(selectedRange, cornerRadius, cornerRadius, topFillPaint);
            } else {
                selectedRange.set(topRect);
                selectedRange.right = findMaxThumb(topThumbs).getX();
                canvas.drawRoundRect(selectedRange, cornerRadius, cornerRadius, topFillPaint);
            }
        }

        if (!isInEditMode()) {
            // Step icons show their active artwork only while a thumb is selected, which is also
            // the only time a tap on them changes a value.
            final boolean active = activeThumb != null;
            if (active) {
                canvas.drawBitmap(decrementActiveIcon, null, decrementBounds, bitmapPaint);
                canvas.drawBitmap(incrementActiveIcon, null, incrementBounds, bitmapPaint);
            } else {
                canvas.drawBitmap(decrementInactiveIcon, null, decrementBounds, bitmapPaint);
                canvas.drawBitmap(incrementInactiveIcon, null, incrementBounds, bitmapPaint);
            }
        }

        if (showLabels) {
            if (minLabel != null) {
                // Each label's bounds have bottom at the text baseline, so the bottom edge is
                // passed as the drawing y.
                canvas.drawText(minLabel, minLabelBounds.left, minLabelBounds.bottom, bottomFillPaint);
            }
            if (maxLabel != null) {
                canvas.drawText(maxLabel, maxLabelBounds.left, maxLabelBounds.bottom, topFillPaint);
            }
        }

        if (topThumbs != null && bottomThumbs != null) {
            for (Thumb t : topThumbs) {
                // Bounds are cleared for every thumb before any are drawn in this frame.
                t.getBounds().set(0, 0, 0, 0);
            }
            for (Thumb t : bottomThumbs) {
                t.getBounds().set(0, 0, 0, 0);
            }

            // Render the active thumb first, then the remaining thumbs of each track
            if (activeThumb != null) {
                // Drawn first, so thumbs drawn after it paint over it where they overlap, and it
                // follows the view's enabled state rather than a per-track flag.
                activeThumb.draw(canvas, isEnabled());
            }
            for (Thumb t : topThumbs) {
                if (t != activeThumb) {
                    t.draw(canvas, topEnabled);
                }
            }
            for (Thumb t : bottomThumbs) {
                if (t != activeThumb) {
                    t.draw(canvas, bottomEnabled);
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        // Every rectangle depends on the view's width and height, so the whole layout is rebuilt
        // on resize.
        updateLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // Coordinates are truncated to whole pixels to match the integer Rect hit tests of the
        // step icons.
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ignoreMoves = true;
                if (decrementBounds.contains(x, y)) {
                    if (activeThumb != null) {
                        activeThumb.setValueAndNotify(activeThumb.getValue() - stepSize, true);
                    }
                } else if (incrementBounds.contains(x, y)) {
                    if (activeThumb != null) {
                        activeThumb.setValueAndNotify(activeThumb.getValue() + stepSize, true);
                    }
                } else {
                    Thumb thumb = null;

                    // Bottom thumbs are hit-tested before top thumbs, so where they overlap the
                    // bottom thumb is chosen.
                    for (Thumb t : bottomThumbs) {
                        if (t.isVisible() && t.hitTest(x, y)) {
                            thumb = t;
                            break;
                        }
                    }
                    if (thumb == null) {
                        for (Thumb t : topThumbs) {
                            if (t.isVisible() && t.hitTest(x, y)) {
                                thumb = t;
                                break;
                            }
                        }
                    }
                    if (thumb != null) {
                        if (activeThumb != thumb) {
                            setActiveThumb(thumb);
                        }
                        // Example: a thumb centred at x=120 touched at x=115 gives an offset of 5,
                        // and each later move adds 5 back to the finger position.
                        dragOffset = thumb.getX() - x;
                        ignoreMoves = false;
                        if (getParent() != null) {
                            // Stops a scrolling parent from taking over the gesture while a thumb
                            // is dragged.
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                ignoreMoves = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                if (!ignoreMoves && activeThumb != null) {
                    final int pos;
                    switch (thumbSide) {
                        case Top:
                            // Inverse of updateThumbPosition for the top track. Example:
                            // topTrack.left=100, width=200, innerMin=0, thumbMaxLimit=50,
                            // x+offset=150 gives 0.25 times 50 = 12.5, cast to 12, plus 0 = 12,
                            // then clamped to innerMin..innerMax.
                            pos = (int) (((x + dragOffset - topTrack.left) / topTrack.width()) *
                                    (thumbMaxLimit - innerMin)) + innerMin;
                            activeThumb.setValueAndNotify(clampToInner(pos), true);
                            break;
                        case Bottom:
                            // Same mapping on the bottom track, from thumbMinLimit to outerMax;
                            // positions past either end give values outside the range that
                            // clampToOuter pulls back.
                            pos = (int) (((x + dragOffset - bottomTrack.left) / bottomTrack.width()) *
                                    (outerMax - thumbMinLimit)) + thumbMinLimit;
                            activeThumb.setValueAndNotify(clampToOuter(pos), true);
                            break;
                    }

                }
                break;
            }
        }

        // Returning true for every event while enabled keeps later move and up events of the
        // gesture coming to this view.
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Both tracks take the same flag.
        applyEnabledState(enabled, enabled);
    }

    public void setActiveThumb(Thumb newThumb) {
        // Repeating the current thumb does nothing, so listeners are not told twice.
        if (activeThumb != newThumb) {
            thumbSide = getThumbSide(newThumb);
            if (newThumb != null && thumbSide == ThumbSide.None) {
                throw new IllegalArgumentException("thumb not owned by slider");
            }
            Thumb oldActive = activeThumb;
            if (oldActive != null) {
                // The old thumb is released before the new one is pressed, so at most one thumb is
                // pressed at a time.
                oldActive.setPressed(false);
            }
            activeThumb = newThumb;
            if (activeThumb != null) {
                activeThumb.setPressed(true);
            }
            invalidate();

            for (ThumbListener l : listeners) {
                // Called with null when the selection is cleared.
                l.onThumbStartDrag(this, activeThumb);
            }
        }
    }

    public String formatValue(int value) {
        // Without a formatter the value is shown as its plain decimal string.
        return formatter == null ? value+"" : formatter.formatWithUnit(value);
    }

    protected float valueToPosition(int value) {
        // Maps a value on the shared absoluteMin..absoluteMax scale to an x inside trackArea.
        // Example: scale 0..100, trackArea.left=50, width=200, value 25 gives 0.25 times 200 plus
        // 50 = 100. A scale of one value puts everything at the right end.
        final float percentOffset = absoluteMax == absoluteMin ? 1f :
                ((float) (value - absoluteMin) / (float) (absoluteMax - absoluteMin));
        return trackArea.width() * percentOffset + trackArea.left;
    }

    public void setStepSize(int stepSize) {
        this.stepSize = stepSize;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
        invalidate();
    }

    protected void updateThumbPosition(Thumb thumb) {
        float progress;
        switch (getThumbSide(thumb)) {
            case Top:
                thumb.setY(topTrack.centerY());
                // Fraction of the top track from innerMin to thumbMaxLimit; when innerMin equals
                // innerMax the thumb sits at the right end. Example: innerMin=0, thumbMaxLimit=50,
                // value 25 gives 0.5, so with left=100 and width=200 the thumb lands at x=200.
                progress = innerMin == innerMax ? 1f :
                        ((float) (thumb.getValue() - innerMin) / (float) (thumbMaxLimit - innerMin));
                thumb.setX(progress * topTrack.width() + topTrack.left);
                break;
            case Bottom:
                thumb.setY(bottomTrack.centerY());
                // Fraction of the bottom track from thumbMinLimit to outerMax, using the same rule
                // for a single-value range.
                progress = outerMin == outerMax ? 1f :
                        ((float) (thumb.getValue() - thumbMinLimit) / (float) (outerMax - thumbMinLimit));
                thumb.setX(progress * bottomTrack.width() + bottomTrack.left);
                break;
        }
    }

    /**
     * Identity comparison, so only the exact instances passed to setThumbArrays count; anything
     * else, or null, is None.
     */
    private ThumbSide getThumbSide(Thumb thumb) {
        if (thumb == null) {
            return ThumbSide.None;
        }
        for (Thumb t : topThumbs) {
            if (t == thumb) {
                return ThumbSide.Top;
            }
        }
        for (Thumb t : bottomThumbs) {
            if (t == thumb) {
                return ThumbSide.Bottom;
            }
        }
        return ThumbSide.None;
    }

    @Override
    public MultiSlider2.Orientation getOrientation() {
        return MultiSlider2.Orientation.Horizontal;
    }

    public void applyEnabledState(boolean topEnabled, boolean bottomEnabled) {
        this.topEnabled = topEnabled;
        this.bottomEnabled = bottomEnabled;
        // The view's own enabled flag, which gates onTouchEvent, follows the bottom flag.
        super.setEnabled(bottomEnabled);
        // Any disabled track clears the selection, whichever side the active thumb was on.
        if (!topEnabled || !bottomEnabled) {
            setActiveThumb(null);
        }

        final ColorMatrix grey = new ColorMatrix();
        // Zero saturation turns colours to grey, which is how a disabled track is shown.
        grey.setSaturation(0);
        final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(grey);

        if (topEnabled) {
            topBackgroundPaint.setColorFilter(null);
            topBorderPaint.setColorFilter(null);
            topFillPaint.setColorFilter(null);
        } else {
            topBackgroundPaint.setColorFilter(filter);
            topBorderPaint.setColorFilter(filter);
            topFillPaint.setColorFilter(filter);
        }

        if (bottomEnabled) {
            bottomBackgroundPaint.setColorFilter(null);
            bottomBorderPaint.setColorFilter(null);
            bottomFillPaint.setColorFilter(null);
        } else {
            bottomBackgroundPaint.setColorFilter(filter);
            bottomBorderPaint.setColorFilter(filter);
            bottomFillPaint.setColorFilter(filter);
        }
    }

    private Thumb findMinThumb(Thumb[] arr) {
        // The strict comparison keeps the first of equal values; an empty array yields null, which
        // onDraw avoids by checking lengths first.
        int min = Integer.MAX_VALUE;
        Thumb out = null;
        for (Thumb t : arr) {
            if (t.value < min) {
                out = t;
                min = t.value;
            }
        }
        return out;
    }

    private Thumb findMaxThumb(Thumb[] arr) {
        // Mirror of findMinThumb: ties keep the first thumb, and an empty array yields null.
        int max = Integer.MIN_VALUE;
        Thumb out = null;
        for (Thumb t : arr) {
            if (t.value > max) {
                out = t;
                max = t.value;
            }
        }
        return out;
    }

    private void updateLayout() {
        final int decorationSize = (int) Analytics.dpToPx(12);
        final int textWidth = (int) Analytics.dpToPx(42);
        final int trackPadding = (int) Analytics.dpToPx(16);

        // Vertical top shared by both step icons. Example: height 200, icon height 30, no padding
        // gives 100 minus 15 = 85.
        final int centerY = (int) ((getHeight() / 2 - decrementBounds.height() / 2) - getPaddingBottom());
        decrementBounds.offsetTo((int) getPaddingLeft(), centerY);
        incrementBounds.offsetTo((int) (getWidth() - getPaddingRight() - incrementBounds.width()), centerY);

        switch (labelPlacement) {
            case Bottom:
                // The track area reaches trackPadding above and below the icons; the top track
                // hugs its top edge and the bottom track its bottom edge.
                trackArea.top = incrementBounds.top - trackPadding;
                trackArea.bottom = decrementBounds.bottom + trackPadding;
                trackArea.left = decrementBounds.right + decorationSize;
                trackArea.right = incrementBounds.left - decorationSize;
                // Both tracks are placed on the shared scale, so the top one covers
                // innerMin..thumbMaxLimit and the bottom one thumbMinLimit..outerMax, and the two
                // may sit offset from each other.
                topTrack.set(
                        valueToPosition(innerMin), trackArea.top,
                        valueToPosition(thumbMaxLimit), trackArea.top + barThickness);
                bottomTrack.set(
                        valueToPosition(thumbMinLimit), trackArea.bottom - barThickness,
                        valueToPosition(outerMax), trackArea.bottom);
                break;
            case Ends:
                trackArea.top = incrementBounds.top - trackPadding;
                trackArea.bottom = decrementBounds.bottom + trackPadding;
                // The only difference from Bottom is an extra textWidth on each side, keeping room
                // for the end labels.
                trackArea.left = decrementBounds.right + decorationSize + textWidth;
                trackArea.right = incrementBounds.left - decorationSize - textWidth;
                topTrack.set(
                        valueToPosition(innerMin), trackArea.top,
                        valueToPosition(thumbMaxLimit), trackArea.top + barThickness);
                bottomTrack.set(
                        valueToPosition(thumbMinLimit), trackArea.bottom - barThickness,
                        valueToPosition(outerMax), trackArea.bottom);
                break;
        }

        switch (labelPlacement) {
            case Bottom:
                // The max label is right-aligned to the top track's end and the min label starts
                // at the bottom track's start, both one label height below their track.
                maxLabelBounds.offsetTo(
                        (int) (topTrack.right - maxLabelBounds.width()),
                        (int) (topTrack.bottom + maxLabelBounds.height()));
                minLabelBounds.offsetTo(
                        (int) bottomTrack.left,
                        (int) (bottomTrack.bottom + maxLabelBounds.height()));
                break;
            case Ends:
                // The max label is right-aligned in the right-hand label column at the top track's
                // height; the min label starts the left-hand column at the bottom track's height.
                maxLabelBounds.offsetTo(
                        (int) (trackArea.right + textWidth - maxLabelBounds.width()),
                        (int) topTrack.top);
                minLabelBounds.offsetTo(
                        (int) (trackArea.left - textWidth),
                        (int) bottomTrack.top);
                break;
        }

        // Thumb x and y come from the track rectangles just computed, so they must be refreshed
        // after every layout pass.
        for (Thumb thumb : bottomThumbs) {
            updateThumbPosition(thumb);
        }
        for (Thumb thumb : topThumbs) {
            updateThumbPosition(thumb);
        }

        invalidate();
    }

    protected int clampToInner(int value) {
        // Example: innerMin=10, innerMax=40; 55 gives 40, 3 gives 10, 25 stays.
        return value > innerMax ? innerMax : value < innerMin ? innerMin : value;
    }

    public void setThumbs(Thumb low, Thumb high) {
        // Wraps each thumb in its own one-element array: low goes on the bottom track, high on the
        // top.
        setThumbArrays(new Thumb[] { low }, new Thumb[] { high });
    }

    public void setThumbArrays(Thumb[] low, Thumb[] high) {
        if (low == null || high == null) {
            throw new IllegalArgumentException();
        }
        // All inputs are checked before any state changes, so a rejected call leaves the current
        // thumbs as they were.
        for (Thumb t : low) {
            if (t == null) {
                throw new IllegalArgumentException();
            }
        }
        for (Thumb t : high) {
            if (t == null) {
                throw new IllegalArgumentException();
            }
        }
        // Old thumbs release ownership before the new ones claim it, so a thumb in both sets still
        // ends up owned by this view.
        for (Thumb t : bottomThumbs) {
            t.setOwner(null);
        }
        for (Thumb t : topThumbs) {
            t.setOwner(null);
        }

        bottomThumbs = low;
        topThumbs = high;

        for (Thumb t : bottomThumbs) {
            t.setOwner(this);
            // Values are clamped in place without notification, and positions are not refreshed or
            // redrawn here.
            t.value = clampToOuter(t.value);
        }
        for (Thumb t : topThumbs) {
            t.setOwner(this);
            t.value = clampToInner(t.value);
        }

        allThumbs = new Thumb[low.length + high.length];
        for (int i = 0; i < low.length; i++) {
            allThumbs[i] = low[i];
        }
        for (int i = 0; i < high.length; i++) {
            allThumbs[low.length + i] = high[i];
        }
    }

    public void setValidator(ThumbValidator adjuster) {
        this.valueAdjuster = adjuster;
    }

    public void setFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
        // Repeats the range setup with the current limits so the labels are re-formatted and
        // re-measured with the new formatter.
        setRangeWithLimits(outerMin, outerMax, innerMin, innerMax, thumbMinLimit, thumbMaxLimit);
    }

    public void setRange(int outerMin, int outerMax, int innerMin, int innerMax) {
        // Null limits let setRangeWithLimits derive them from outerMin and innerMax.
        setRangeWithLimits(outerMin, outerMax, innerMin, innerMax, null, null);
    }

    public void setRangeWithLimits(int outerMin, int outerMax, int innerMin, int innerMax,
                                   Integer thumbMinLimit, Integer thumbMaxLimit) {
        // Inverted pairs collapse to a single value instead of failing. Example: outer 20..10 and
        // inner 5..3 become outer 20..20 and inner 5..5, then inner becomes 5..20 because innerMax
        // may not fall below outerMin.
        if (outerMin > outerMax) {
            outerMax = outerMin;
        }
        if (innerMin > innerMax) {
            innerMax = innerMin;
        }
        if (outerMin > innerMax) {
            innerMax = outerMin;
        }
        // Limits may only widen the tracks: thumbMinLimit is kept at or below outerMin and
        // thumbMaxLimit at or above innerMax.
        if (thumbMinLimit == null || thumbMinLimit > outerMin) {
            thumbMinLimit = outerMin;
        }
        if (thumbMaxLimit == null || thumbMaxLimit < innerMax) {
            thumbMaxLimit = innerMax;
        }

        this.outerMin = outerMin;
        this.outerMax = outerMax;
        this.innerMin = innerMin;
        this.innerMax = innerMax;
        this.thumbMinLimit = thumbMinLimit;
        this.thumbMaxLimit = thumbMaxLimit;

        // The shared scale spans everything either track can show. In the example above, min(20,
        // 5, 20) = 5 and max(20, 20, 20) = 20.
        this.absoluteMin = Math.min(outerMin, Math.min(innerMin, thumbMinLimit));
        this.absoluteMax = Math.max(outerMax, Math.max(innerMax, thumbMaxLimit));

        minLabel = formatValue(outerMin);
        maxLabel = formatValue(innerMax);
        bottomFillPaint.getTextBounds(minLabel, 0, minLabel.length(), minLabelBounds);
        topFillPaint.getTextBounds(maxLabel, 0, maxLabel.length(), maxLabelBounds);
        // getTextBounds measures relative to the baseline, so with bottom set to 0 the height is
        // the text's extent above the baseline, and updateLayout's offsetTo puts the glyph tops at
        // the chosen y.
        minLabelBounds.bottom = 0;
        maxLabelBounds.bottom = 0;

        for (Thumb thumb : bottomThumbs) {
            // Thumbs are pulled into the new bounds as non-user changes.
            thumb.setValueAndNotify(clampToOuter(thumb.value), false);
        }
        for (Thumb thumb : topThumbs) {
            thumb.setValueAndNotify(clampToInner(thumb.value), false);
        }

        // Track rectangles depend on the new scale, so the layout is rebuilt last.
        updateLayout();
    }

    public void setLabelPlacement(LabelPlacement placement) {
        // Null is refused, since updateLayout's switches have no branch that would place tracks
        // and labels for it.
        if (placement == null) {
            throw new IllegalArgumentException();
        }
        this.labelPlacement = placement;
        updateLayout();
    }

    @Override
    public void setThumbValue(Thumb thumb, int value, boolean fromUser) {
        if (thumb == null) {
            return;
        }
        // A value is clamped to its track's range first, so the validator only ever sees in-range
        // values.
        int pos;
        ThumbSide side = getThumbSide(thumb);
        switch (side) {
            case Top:
                pos = clampToInner(value);
                break;
            case Bottom:
                pos = clampToOuter(value);
                break;
            default:
                // thumb not owned by slider
                return;
        }

        if (valueAdjuster != null) {
            pos = valueAdjuster.validate(thumb, pos, fromUser);
            switch (side) {
                case Top:
                    // Clamped again so the validator cannot push a value out of range. Example:
                    // innerMax 40 and a validator returning 45 gives 40.
                    pos = clampToInner(pos);
                    break;
                case Bottom:
                    pos = clampToOuter(pos);
                    break;
                default:
                    // thumb not owned by slider
                    return;
            }
        }

        // Written directly to the field, so this path does not call back into setThumbValue.
        thumb.value = pos;
        updateThumbPosition(thumb);
        invalidate();

        for (ThumbListener l : listeners) {
            // Sent on every value change, programmatic ones included.
            l.onThumbStopDrag(this, thumb);
        }
    }

    @Override
    public void addThumb(Thumb thumb) {
        // Only positions the thumb; it is not added to either track, so a thumb that
        // setThumbArrays did not supply matches no side and keeps its position.
        updateThumbPosition(thumb);
        invalidate();
    }

    protected int clampToOuter(int value) {
        // Same rule as clampToInner, with the outer range. Example: outerMin=0, outerMax=100; -7
        // gives 0.
        return value > outerMax ? outerMax : value < outerMin ? outerMin : value;
    }
}
