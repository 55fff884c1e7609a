/*
 * A custom Android view that draws a track carrying any number of draggable thumbs between a
 * minimum and maximum value. It also draws optional decrement and increment buttons at the track
 * ends and text labels for the range limits. Range, orientation, gap and sizes feed updateLayout,
 * which caches the button, track and label rectangles and every thumb's x/y; onDraw only paints
 * from those caches. A press picks the active thumb, which is then dragged or stepped by the
 * buttons, and every value change ends in setThumbValue, which clamps, validates, repositions and
 * notifies listeners.
 */
package com.norberex.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.norberex.serf.R;
import com.norberex.ui.ValueFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import shared.lib.util.device.Analytics;

public class MultiSlider extends View implements MultiSlider2 {

	//region private fields

	private static Bitmap incrementActiveBitmap;
	/**
	 * The button images are static and shared by every instance; the first constructor run outside
	 * edit mode decodes them, and onDraw uses the active set only while some thumb is active.
	 */
	private static Bitmap decrementActiveBitmap;
	private static Bitmap incrementInactiveBitmap;
	private static Bitmap decrementInactiveBitmap;
	private static final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	/**
	 * Rebuilt on every onDraw; keeping it as a field avoids allocating a list per frame.
	 */
	private final List<Thumb> drawOrder = new ArrayList<Thumb>();
	/**
	 * Index of the thumb picked by the last press; the next press starts hit-testing after it, so
	 * stacked thumbs take turns being picked.
	 */
	private int lastThumbIndex;
	private MultiSlider2.ThumbValidator thumbValidator;
	

	//endregion

	//region fields

	protected final List<Thumb> thumbs;
	/**
	 * Copy-on-write so that a listener may add or remove listeners while a notification loop is
	 * iterating.
	 */
	protected final List<MultiSlider2.ThumbListener> listeners;
	protected int minValue;
	protected int maxValue;
	/**
	 * Value mapped to the far end of the track; it is never below maxValue, so values between
	 * maxValue and trackMax are drawable positions that cannot be chosen.
	 */
	protected int trackMax;
	/**
	 * Pixels between each enabled button and the track end.
	 */
	protected int gap;
	protected MultiSlider2.Orientation orientation = MultiSlider2.Orientation.Horizontal;
	protected final Paint trackPaint;
	protected final Paint labelPaint;
	protected final Paint backgroundPaint;
	/**
	 * When set, ACTION_MOVE events leave the active thumb alone.
	 */
	protected boolean ignoreMoves;
	protected final RectF trackRect;
	/**
	 * After updateLabels these rectangles have bottom 0, so their height is the text height above
	 * the baseline, and their top is used as the drawing baseline.
	 */
	protected final Rect minLabelBounds;
	protected final Rect maxLabelBounds;
	protected String minLabel;
	protected String maxLabel;
	protected Thumb activeThumb;
	protected ValueFormatter formatter;
	protected final RectF selectedRect;
	protected int step = 1;
	protected int thumbSize;
	/**
	 * Gravity constant used only in horizontal layout to place the buttons vertically.
	 */
	protected int gravity = 0;
	protected boolean decrementEnabled = true;
	protected boolean incrementEnabled = true;
	protected LabelPosition labelPosition = LabelPosition.Bottom;
	protected final Rect decrementBounds;
	protected final Rect incrementBounds;
	/**
	 * Horizontal distance from the press point to the thumb centre, added to later moves so the
	 * thumb does not jump under the finger.
	 */
	float touchOffset;
	private boolean formatEnabled = true;

	
	public enum LabelPosition
	{
		Bottom,
		Ends
	}

	//endregion

	//region initialization

	public MultiSlider(Context context, AttributeSet attrs) {
		super(context, attrs);

		Resources r = getResources();

		thumbs = new ArrayList<Thumb>();
		listeners = new CopyOnWriteArrayList<MultiSlider2.ThumbListener>();
		trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trackRect = new RectF();
		minLabelBounds = new Rect();
		maxLabelBounds = new Rect();
		selectedRect = new RectF();
		decrementBounds = new Rect();
		incrementBounds = new Rect();

		// The layout editor preview skips resource loading and the dp-based defaults.
		if (!isInEditMode()) {

			if (incrementActiveBitmap == null) {
				incrementActiveBitmap = BitmapFactory.decodeResource(r, R.drawable.slider_increment_active);
				decrementActiveBitmap = BitmapFactory.decodeResource(r, R.drawable.slider_decrement_active);
				incrementInactiveBitmap = BitmapFactory.decodeResource(r, R.drawable.slider_increment_inactive);
				decrementInactiveBitmap = BitmapFactory.decodeResource(r, R.drawable.slider_decrement_inactive);
			}

			// Defaults: 30dp square buttons, 8dp thumbs and a 10dp gap, all overridable by the XML
			// attributes below.
			int size = (int)Analytics.dpToPx(30);
			incrementBounds.set(0, 0, size, size);
			decrementBounds.set(0, 0, size, size);

			trackPaint.setColor(r.getColor(R.color.slider_color));
			trackPaint.setStrokeWidth(Analytics.dpToPx(1));
			labelPaint.setColor(r.getColor(R.color.slider_color));
			labelPaint.setTextSize(Analytics.spToPx(12));

			thumbSize = (int)Analytics.dpToPx(8);
			// The view has no size yet, so this layout uses width and height 0; onSizeChanged lays
			// out again with real dimensions.
			updateLayout();
			setGap((int)Analytics.dpToPx(10));
		}

		trackPaint.setStyle(Paint.Style.STROKE);
		labelPaint.setStyle(Paint.Style.FILL);

		backgroundPaint.setColor(0xFFFFFFFF);
		backgroundPaint.setStyle(Paint.Style.FILL);

		if (attrs != null) {
			final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.multiSlider);
			for (int i=0;i<a.getIndexCount();++i) {
				int attr = a.getIndex(i);
				// The indices refer to positions in R.styleable.multiSlider. Every branch re-runs
				// layout right away, because attributes arrive in any order.
				if (attr == 4) // orientation
				{
					if (a.getInt(attr, 0) == 0)
					{
						orientation = MultiSlider2.Orientation.Horizontal;
						updateLayout();
					}
					else
					{
						orientation = MultiSlider2.Orientation.Vertical;
						updateLayout();
					}
				}
				else if (attr == 3) // label position
				{
					if (a.getInt(attr, 0) == 0)
					{
						labelPosition = LabelPosition.Bottom;
						invalidate();
					}
					else
					{
						labelPosition = LabelPosition.Ends;
						invalidate();
					}
				}
				else if (attr == 1) // button size
				{
					// A negative button size throws; zero is accepted.
					int size = (int)a.getDimension(attr, 0);
					if (size < 0)
						throw new IllegalArgumentException();
					decrementBounds.set(0, 0, size, size);
					incrementBounds.set(0, 0, size, size);
					updateLayout();
				}
				else if (attr == 2) // button gap
				{
					setGap((int) a.getDimension(attr, 0));
				}
				else if (attr == 5) // thumb size
				{
					thumbSize = (int)a.getDimension(attr, 0);
					updateLayout();
				}
				else if (attr == 0) // button gravity
				{
					gravity = a.getInteger(attr, 0);
					updateLayout();
				}
			}
			a.recycle();
		}
	}

	//endregion

	//region public methods
	
	public void addListener(MultiSlider2.ThumbListener listener)
	{
		// Null and duplicate listeners are ignored, so each listener is called once per event.
		if (listener == null)
			return;
		if (!listeners.contains(listener))
			listeners.add(listener);
	}
	
	@Override
	public ValueFormatter getValueFormatter()
	{
		return formatter;
	}
	
	public Thumb getThumb(int index)
	{
		// Indices past the end throw IllegalArgumentException; a negative index throws from the
		// list itself.
		if (index >= thumbs.size())
			throw new IllegalArgumentException();
		return thumbs.get(index);
	}
	
	public int getMaxValue()
	{
		return maxValue;
	}
	
	public int getMinValue()
	{
		return minValue;
	}
	
	public Thumb getActiveThumb()
	{
		return activeThumb;
	}
	
	public void setStep(int step)
	{
		// Amount the increment and decrement buttons add or subtract; no range check is made here,
		// clamping happens when the value is set.
		this.step = step;
	}
	
	public void setThumbSize(int thumbSize)
	{
		this.thumbSize = thumbSize;
		updateLayout();
	}
	
	@Override
	public void invalidate() 
	{
		// Labels are rebuilt before layout because layout reads the label bounds; updateLayout
		// calls super.invalidate, so this override does not recurse.
		super.invalidate();
		updateLabels();
		updateLayout();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		
		// Paint order puts the track under the buttons, labels and thumbs.
		drawTrack(canvas);
		
		if (!isInEditMode()) {
			if (activeThumb != null) {
				if (decrementEnabled)
					canvas.drawBitmap(decrementActiveBitmap, null, decrementBounds, bitmapPaint);
				if (incrementEnabled)
					canvas.drawBitmap(incrementActiveBitmap, null, incrementBounds, bitmapPaint);
			} 
			else {
				if (decrementEnabled)
					canvas.drawBitmap(decrementInactiveBitmap, null, decrementBounds, bitmapPaint);
				if (incrementEnabled)
					canvas.drawBitmap(incrementInactiveBitmap, null, incrementBounds, bitmapPaint);
			}
		}
		
		if (minLabel != null) {
			canvas.drawText(minLabel, minLabelBounds.left, minLabelBounds.top, labelPaint);			
		}
		if (maxLabel != null) {
			canvas.drawText(maxLabel, maxLabelBounds.left, maxLabelBounds.top, labelPaint);
		}

		// build the drawing order; the active thumb goes first
		drawOrder.clear();
		// Thumbs other than the active one go at the end if their value is at least that of any
		// thumb already listed, otherwise at the front; values 5, 3, 7 give the order 3, 5, 7.
		for (Thumb thumb : thumbs) {
			if (thumb != activeThumb)
			{
				boolean added = false;
				for (int i=0, len=drawOrder.size(); i<len; ++i)
				{
					Thumb big = drawOrder.get(i);
					if (thumb.value < big.value)
						continue;

					drawOrder.add(thumb);
					added = true;
					break;
				}
				if (!added)
					drawOrder.add(0, thumb);
			}
			// Every thumb's bounds are zeroed before drawing, so bounds left from the previous
			// frame are not reused.
			thumb.getBounds().set(0, 0, 0, 0);
		}
		if (activeThumb != null)
			drawOrder.add(0, activeThumb);

		// A disabled slider, or a hidden thumb, is drawn with the disabled flag.
		for (Thumb thumb : drawOrder)
			thumb.draw(canvas, isEnabled() && thumb.isVisible());
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		updateLayout();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Returning false lets a disabled slider pass touches on to its parent.
		if (!isEnabled())
			return false;

		boolean found = false;
		int x = (int)event.getX();
		int y = (int)event.getY();

		switch (event.getActionMasked()) {
		  case MotionEvent.ACTION_DOWN: {
			  // Every press sets ignoreMoves. It is cleared only when this press
			  // lands on a thumb. A press on a button or on empty track leaves the later moves
			  // with no effect.
			  ignoreMoves = true;

			  if (decrementEnabled && decrementBounds.contains(x, y)) {
				  if (activeThumb != null) {
					  decrementThumb(activeThumb);
				  }
			  } 
			  else if (incrementEnabled && incrementBounds.contains(x, y)) {
				  if (activeThumb != null) {
					  activeThumb.setValueAndNotify(activeThumb.getValue() + step, true);
				  }
			  } 
			  else {

				  Thumb selected = null;
				  // Round-robin hit test: with three thumbs stacked under the finger and
				  // lastThumbIndex 0, this press picks thumb 1, the next thumb 2, and the one
				  // after wraps to thumb 0.
				  for (int i = lastThumbIndex + 1; i < thumbs.size(); ++i) {
					  Thumb thumb = thumbs.get(i);
					  if (!thumb.isVisible())
						  continue;
					  if (thumb.hitTest(x, y)) {
						  lastThumbIndex = i;
						  selected = thumb;
						  break;
					  }
				  }

				  // Wraps to the start, up to and including the last picked thumb, so a lone thumb
				  // can be picked again.
				  if (selected == null && thumbs.size() > 0) {
					  for (int i = 0; i <= lastThumbIndex && i < thumbs.size(); ++i) {
						  Thumb thumb = thumbs.get(i);
						  if (!thumb.isVisible())
							  continue;
						  if (thumb.hitTest(x, y)) {
							  lastThumbIndex = i;
							  selected = thumb;
							  break;
						  }
					  }
				  }

				  if (selected != null) {
					  if (activeThumb != selected)
						  setActiveThumb(selected);
					  touchOffset = selected.getX() - x;
					  ignoreMoves = false;
					  found = true;
				  }

				  // Once a thumb is grabbed the parent, for example a scrolling container, may not
				  // steal the following moves.
				  if (found && getParent() != null) {
					  getParent().requestDisallowInterceptTouchEvent(true);
				  }
			  }

			  // Every press is consumed, even on empty space, so the later moves and the release
			  // arrive here.
			  return true;
		  }
		  case MotionEvent.ACTION_MOVE: {
			  if (ignoreMoves || activeThumb == null)
				  break;

			  int value = 0;
			  switch (orientation)
			  {
				  case Horizontal: {
					  float touchX = x + touchOffset;  // adjust for the point on the thumb we touched
					  if (orientation == MultiSlider2.Orientation.Vertical)
						  throw new IllegalStateException("cannot convert from value to X in vertical");
					  // With track left 100, width 200, minValue 0 and trackMax 50, a touchX of
					  // 200 gives 0.5 × 50 = 25, then clamped to the range.
					  value = (int)(((touchX - trackRect.left) / trackRect.width()) * (trackMax - minValue)) + minValue;
					  value = clampValue(value);
					  break;
				  }
				  case Vertical: {
					  if (orientation == MultiSlider2.Orientation.Horizontal)
						  throw new IllegalStateException("cannot convert from value to Y in horizontal");
					  float height = (int)trackRect.height();
					  // Distance from the track bottom, since low values sit at the bottom; with
					  // top 50, height 300 and y 200 it is 150, half the span. The touch offset is
					  // not used vertically.
					  float remaining = height - y + trackRect.top;
					  value = clampValue(minValue + (int)((trackMax - minValue) * (remaining / height)));
					  break;
				  }
			  }

				// Drags report fromUser true, so the move does not set ignoreMoves.
				activeThumb.setValueAndNotify(value, true);
				break;
		  }
		  case MotionEvent.ACTION_UP:
			  // The release clears the flag, so moves after the next press count again.
			  ignoreMoves = false;
			  break;
		}

		return true;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		
		// Disabling drops the active thumb, which also notifies listeners of a null active thumb.
		if (!enabled)
			setActiveThumb(null);
		
		if (enabled)
		{
			backgroundPaint.setColorFilter(null);
			trackPaint.setColorFilter(null);
			labelPaint.setColorFilter(null);
		}
		else
		{
			// Zero saturation turns the background, track and label paints grey while disabled.
			ColorMatrix m = new ColorMatrix();
			m.setSaturation(0.0f);
			ColorMatrixColorFilter cf = new ColorMatrixColorFilter(m);
			backgroundPaint.setColorFilter(cf);
			trackPaint.setColorFilter(cf);
			labelPaint.setColorFilter(cf);
		}
	}

	//endregion

	//region formatting

	private void updateLabels()
	{
		// Labels are formatted from minValue and maxValue, not trackMax, and are never null
		// afterwards.
		minLabel = formatLabel(minValue);
		maxLabel = formatLabel(maxValue);
		labelPaint.getTextBounds(minLabel, 0, minLabel.length(), minLabelBounds);
		labelPaint.getTextBounds(maxLabel, 0, maxLabel.length(), maxLabelBounds);

		minLabelBounds.bottom = 0;
		maxLabelBounds.bottom = 0;
	}
	
	public void setFormatEnabled(boolean formatEnabled)
	{
		this.formatEnabled = formatEnabled;
		invalidate();
	}

	//endregion

	//region other methods

	protected float valueToX(int value)
	{
		if (orientation == MultiSlider2.Orientation.Vertical)
			return trackRect.centerX();

		// Position is taken over trackMax, not maxValue: with min 0, max 100 and trackMax 200, a
		// value of 100 sits halfway along the track.
		float percent = minValue == maxValue ? 1 : (float)(value - minValue) / (float)(trackMax - minValue);
		float x = (percent * trackRect.width()) + trackRect.left;
		return x;
	}

	protected float valueToY(int value)
	{
		if (orientation == MultiSlider2.Orientation.Horizontal)
			return trackRect.centerY();

		float percent = minValue == maxValue ? 1 : (float)(value - minValue) / (float)(trackMax - minValue);
		// Inverted from valueToX so minValue is at the bottom of the track and the top end maps to
		// trackMax.
		float y = trackRect.height() - (percent * trackRect.height()) + trackRect.top;
		return y;
	}

	public void setGap(int gap)
	{
		// Negative gaps throw; the new gap is applied through a full relayout.
		if (gap < 0)
			throw new IllegalArgumentException();
		this.gap = gap;
		updateLayout();
	}

	private void updateLayout()
	{
		// Recomputed on each layout from the dp conversion.
		int LABEL_GAP = (int)Analytics.dpToPx(12);
		int LABEL_MARGIN = (int)Analytics.dpToPx(16);
		int LABEL_MAX_HORIZONTAL_SHIFT = (int)Analytics.dpToPx(42);

		switch (orientation)
		{
			case Horizontal:
			{
				int paddingTop = getPaddingTop();
				int paddingLeft = getPaddingLeft();

				// CENTER_VERTICAL centres the buttons: height 100 and 30px buttons add 35 to the
				// top padding; BOTTOM rests them on the bottom padding; other values keep the top
				// padding.
				switch (gravity) {
					case Gravity.CENTER_VERTICAL:
						paddingTop += (getHeight() - decrementBounds.height()) / 2;
						break;

					case Gravity.BOTTOM:
						paddingTop = getHeight() - decrementBounds.height() - getPaddingBottom();
						break;
				}

				decrementBounds.offsetTo(paddingLeft, paddingTop);

				int right = getWidth() - getPaddingRight() - incrementBounds.width();
				incrementBounds.offsetTo(right, paddingTop);

				int y = decrementBounds.top;
				// Centres the track on the buttons: 30px buttons and an 8px thumb put the track
				// 11px below the button top.
				y += (decrementBounds.height() - thumbSize) / 2;

				int trackLeft, trackRight, trackTop, trackBottom;
				// A disabled button gives up its space, so the track reaches that button's outer
				// edge.
				trackLeft = decrementEnabled ? decrementBounds.right + gap : decrementBounds.left;

				trackRight = incrementEnabled ? incrementBounds.left - gap : incrementBounds.right;

				trackTop = y;
				trackBottom = y + thumbSize;

				if (labelPosition == LabelPosition.Bottom) {
					trackRect.set(trackLeft, trackTop, trackRight, trackBottom);

					for (Thumb thumb : thumbs)
						positionThumb(thumb);

					// move a label down when a thumb is close to it
					boolean leftShift = false, rightShift = false;
					for (Thumb thumb : thumbs) {
						if (thumb.getLabel() != null) {
							// A label is pushed aside when a labelled thumb is within 1.5 label
							// widths of that track end: a 40px label gives a 60px zone.
							if (Math.abs(valueToX(thumb.value) - trackLeft) < 1.5 * minLabelBounds.width())
								leftShift = true;
							if (Math.abs(trackRight - valueToX(thumb.value)) < 1.5 * maxLabelBounds.width())
								rightShift = true;
						}
					}

					// With the top used as baseline, this places the text top LABEL_GAP below the
					// track bottom; a shift moves it a further 200px down.
					minLabelBounds.offsetTo(trackLeft, trackBottom + minLabelBounds.height() + LABEL_GAP + (leftShift ? 200 : 0));
					maxLabelBounds.offsetTo(trackRight - maxLabelBounds.width(), trackBottom + maxLabelBounds.height() + LABEL_GAP + (rightShift ? 200 : 0));
				} 
				else if (labelPosition == LabelPosition.Ends) {
					// In Ends mode the labels sit inside the buttons and the track is inset from
					// them, so the track must be set after the labels and thumbs positioned after
					// the track.
					minLabelBounds.offsetTo(decrementBounds.right + LABEL_MARGIN, trackBottom);
					maxLabelBounds.offsetTo(incrementBounds.left - maxLabelBounds.width() - LABEL_MARGIN, trackBottom);

					trackLeft = minLabelBounds.left + LABEL_MAX_HORIZONTAL_SHIFT;
					trackRight = maxLabelBounds.right - LABEL_MAX_HORIZONTAL_SHIFT;
					trackRect.set(trackLeft, trackTop, trackRight, trackBottom);

					for (Thumb thumb : thumbs)
						positionThumb(thumb);
				}
				break;
			}
			case Vertical:
			{
				// Vertical layout puts both buttons against the right padding, increment at the
				// top and decrement at the bottom, and centres the track horizontally on them.
				int left = getWidth() - decrementBounds.width() - getPaddingRight();
				int bottom = getHeight() - getPaddingBottom() - decrementBounds.height();
				decrementBounds.offsetTo(left, bottom);

				int top = getPaddingTop();
				incrementBounds.offsetTo(left, top);

				int x = decrementBounds.left;
				x += (decrementBounds.width() - thumbSize) / 2;

				int trackLeft, trackRight, trackTop, trackBottom;
				trackLeft = x;
				trackRight = trackLeft + thumbSize;

				trackTop = incrementEnabled ? incrementBounds.bottom + gap : incrementBounds.top;
				trackBottom = decrementEnabled ? decrementBounds.top - gap : decrementBounds.bottom;
				trackRect.set(trackLeft, trackTop, trackRight, trackBottom);

				for (Thumb thumb : thumbs)
					positionThumb(thumb);

				// move a label aside when a thumb is close to it
				boolean topShift = false, bottomShift = false;
				for (Thumb thumb : thumbs) {
					if (thumb.getLabel() != null) {
						// Vertical shift zones use twice the label height; min is tested at the
						// bottom end, max at the top.
						if (Math.abs(trackBottom - valueToY(thumb.value)) < 2 * minLabelBounds.height())
							bottomShift = true;
						if (Math.abs(valueToY(thumb.value) - trackTop) < 2 * maxLabelBounds.height())
							topShift = true;
					}
				}

				// Both labels sit left of the track, each moved 200px further left while a thumb
				// is near its end.
				minLabelBounds.offsetTo(trackLeft - minLabelBounds.width() - LABEL_MARGIN - (bottomShift ? 200 : 0), trackBottom);
				maxLabelBounds.offsetTo(trackLeft - minLabelBounds.width() - LABEL_MARGIN - (topShift ? 200 : 0), maxLabelBounds.height() + trackTop);
			}
		}

		// Calls the base invalidate directly because the overridden invalidate would run layout
		// again.
		super.invalidate();
	}
	
	public void setRange(int min, int max, Integer trackMax)
	{
		// Equal min and max are allowed; valueToX and valueToY then put every thumb at the far end
		// of the track.
		if (min > max)
			throw new IllegalArgumentException(String.format(Locale.getDefault(), "Min (%d) must be less than max (%d)", min, max));

		minValue = min;
		maxValue = max;
		// A trackMax below max, or null, falls back to max: setRange(0, 100, 80) gives trackMax
		// 100.
		this.trackMax = trackMax != null && trackMax >= max ? trackMax : max;
		updateLabels();
		for (Thumb thumb : thumbs)
		{
			// Thumbs outside the new range are moved to the nearest limit as non-user changes.
			if (thumb.value < min)
				thumb.setValueAndNotify(min, false);
			else if (thumb.value > max)
				thumb.setValueAndNotify(max, false);
		}
		updateLayout();
	}

	@Override
	public MultiSlider2.Orientation getOrientation() {
		return orientation;
	}

	protected void drawTrack(Canvas canvas) {

		float radius;
		if (orientation == MultiSlider2.Orientation.Horizontal)
			radius = trackRect.height();
		else
			radius = trackRect.width();

		// The outline stops at maxValue's position, so with a trackMax above maxValue the rest of
		// the track stays blank.
		RectF rect = new RectF(trackRect);

		if (orientation == MultiSlider2.Orientation.Horizontal)
			rect.right = valueToX(maxValue);
		else
			rect.top = valueToY(maxValue);

		// The white fill goes under the stroked outline; corner radius equals the track thickness.
		canvas.drawRoundRect(rect, radius, radius, backgroundPaint);

		canvas.drawRoundRect(rect, radius, radius, trackPaint);
		// With no thumbs only the empty track is drawn.
		if (thumbs.size() == 0)
			return;

		float x1 = Float.MAX_VALUE, x2 = Float.MIN_VALUE;

		switch (orientation)
		{
			case Horizontal:
				// Several thumbs highlight the span between the outermost thumbs; a single thumb
				// highlights from the track's left end to it.
				if (thumbs.size() > 1) {

					for (Thumb thumb : thumbs) {
						if (thumb.getX() < x1)
							x1 = thumb.getX();
						if (thumb.getX() > x2)
							x2 = thumb.getX();
					}

					selectedRect.set(x1, trackRect.top, x2, trackRect.bottom);
				} else
					selectedRect.set(trackRect.left, trackRect.top, thumbs.get(0).getX(), trackRect.bottom);
				break;
			case Vertical:
				// A single vertical thumb highlights from it down to the track bottom, where
				// minValue sits.
				if (thumbs.size() > 1)
				{
					for (Thumb thumb : thumbs)
					{
						if (thumb.getY() < x1)
							x1 = thumb.getY();
						if (thumb.getY() > x2)
							x2 = thumb.getY();
					}
					selectedRect.set(trackRect.left, x1, trackRect.right, x2);
				}
				else
					selectedRect.set(trackRect.left, thumbs.get(0).getY(), trackRect.right, trackRect.bottom);
				break;
		}

		// The highlight uses labelPaint because it is a filled paint in the slider colour.
		canvas.drawRoundRect(selectedRect, radius, radius, labelPaint);
	}
	
	public void setValidator(MultiSlider2.ThumbValidator thumbValidator)
	{
		this.thumbValidator = thumbValidator;
	}

	public void setFormatter(ValueFormatter formatter) {
		this.formatter = formatter;
		// Re-running setRange with the current limits rebuilds the labels with the new formatter
		// and relays out.
		setRange(minValue, maxValue, trackMax);
	}

	public void setActiveThumb(Thumb thumb) {
		// Passing null clears the active thumb; a thumb not in this slider throws, and choosing
		// the current one does nothing, including no notification.
		if (thumb != null && !thumbs.contains(thumb))
			throw new IllegalArgumentException("thumb not owned by slider");
		if (activeThumb == thumb)
			return;
		if (activeThumb != null)
			activeThumb.setPressed(false);
		
		activeThumb = thumb;
		
		if (activeThumb != null)
			activeThumb.setPressed(true);
		invalidate();
		// Listeners hear onThumbStartDrag with the new active thumb, which may be null.
		for (MultiSlider2.ThumbListener listener : listeners)
			listener.onThumbStartDrag(this, activeThumb);
	}

	protected void positionThumb(Thumb thumb)
	{
		// Both coordinates are set; the one along the cross axis is the track centre.
		thumb.setX(valueToX(thumb.value));
		thumb.setY(valueToY(thumb.value));
	}

	public void setDecrementEnabled(boolean decrementEnabled) {
		// The overridden invalidate relays out, so the track grows into or gives back the button's
		// space.
		this.decrementEnabled = decrementEnabled;
		invalidate();
	}

	public void decrementThumb(Thumb activeThumb) {

		// The thumb's new value goes through setValueAndNotify with fromUser true, like the
		// increment button.
		if (activeThumb == null)
			throw new IllegalArgumentException();

		activeThumb.setValueAndNotify(activeThumb.getValue() - step, true);
	}
	
	@Override
	public Thumb[] getThumbs() {
		// Returns a new array, so changes to it do not alter the slider's list.
		Thumb[] result = new Thumb[thumbs.size()];
		thumbs.toArray(result);
		return result;
	}
	
	public void setThumbs(Thumb... thumbs)
	{
		// Old thumbs are detached before the list is cleared, so no thumb keeps this slider as
		// owner after being replaced.
		for (Thumb thumb : this.thumbs)
			thumb.setOwner(null);
		this.thumbs.clear();
		
		for (Thumb thumb : thumbs)
		{
			// Incoming values are clamped to the current range directly, without validator or
			// listener calls.
			thumb.value = clampValue(thumb.value);
			thumb.setOwner(this);
			this.thumbs.add(thumb);
			
			positionThumb(thumb);
		}
		
		invalidate();
	}

	public String formatLabel(int value)
	{
		// Without a formatter the plain decimal value is used; otherwise formatEnabled chooses
		// between the unit-bearing and the bare format.
		if (formatter == null)
			return "" + value;
		else
		{
			if (formatEnabled)
				return formatter.formatWithUnit(value);
			else
				return formatter.formatValue(value);
		}
	}

	@Override
	public void setThumbValue(Thumb thumb, int value, boolean fromUser) {
		// Changes for thumbs this slider does not hold are ignored.
		if (!thumbs.contains(thumb))
			return;

		value = clampValue(value);

		// A change not from the user blocks drag moves until a press lands on a thumb.
		if (!fromUser)
			ignoreMoves = true;

		// The validator's result is clamped again, so it cannot move a thumb outside
		// minValue..maxValue.
		thumb.value = thumbValidator != null ? clampValue(thumbValidator.validate(thumb, value, fromUser)) : value;
		positionThumb(thumb);
		invalidate();
		// Every value change, from the user or not, ends with onThumbStopDrag to each listener.
		for (MultiSlider2.ThumbListener listener : listeners)
			listener.onThumbStopDrag(this, thumb);
	}
	
	@Override
	public void addThumb(Thumb thumb)
	{
		// Only a thumb already in the list is repositioned and redrawn; others are left untouched.
		if (!thumbs.contains(thumb))
		{
			return;
		}
		positionThumb(thumb);
		invalidate();
	}

	protected int clampValue(int value)
	{
		// Range clamp: with min 0 and max 100, 120 becomes 100 and -5 becomes 0.
		if (value > maxValue)
			value = maxValue;
		if (value < minValue)
			value = minValue;
		return value;
	}

	//endregion
}
