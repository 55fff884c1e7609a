package com.norberex.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import shared.lib.util.device.Analytics;
import com.norberex.serf.R;
import com.norberex.ui.Strings;

/**
 * Circular gauge. It draws a gradient disc and an arc filled clockwise from the top by fraction,
 * with the rest in the empty color. An outer ring surrounds it, and the centre shows percent text
 * or, when fraction is null, an image.
 */
public class CascadePercentView extends View {
	/** Paint for the filled value arc */
	private final Paint valuePaint;
	/** Paint to use for excess portions */
	private final Paint emptyPaint;
	/** Paint to use for gradient background */
	private final Paint backgroundPaint;
	/** Paint to use for ring */
	private final Paint ringPaint;
	/** Value text paint */
	private final Paint textPaint;
	/** Bounding rect of the outer circle */
	private final RectF outerRect;
	/** Inset bounding rect of the ring */
	private final RectF boundsRect;
	/** Bounding rectangle for image */
	private final RectF imageRect;
	/** Color for the background gradient */
	private final int[] gradientColors;
	/** Image drawing paint */
	private static final Paint imagePaint;
	/** Bounds of text */
	private final Rect textBounds;
	/** Radius of the outer circle */
	private float radius;
	/** Filled out portion of the view */
	private Float fraction;
	/** Image being rendered */
	private Bitmap image;
	/** Inset for the inner ring */
	private float ringInset;
	/** Strings for units */
	private final String unitText;

	static {
		// Shared by all instances; bitmap filtering smooths the image as it is scaled into
		// imageRect.
		imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}

	public CascadePercentView(final Context context) {
		this(context, null);
	}

	public CascadePercentView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		outerRect = new RectF();
		boundsRect = new RectF();
		imageRect = new RectF();
		textBounds = new Rect();
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gradientColors = new int[2];
		unitText = Strings.getString(R.string.unit_percent);

		valuePaint.setStyle(Paint.Style.STROKE);
		emptyPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStyle(Paint.Style.FILL);
		ringPaint.setStyle(Paint.Style.STROKE);
		textPaint.setStyle(Paint.Style.FILL);

		// Value and empty arcs share one stroke width so they join into one even circle.
		final float strokePx = Analytics.dpToPx(11);
		valuePaint.setStrokeWidth(strokePx);
		emptyPaint.setStrokeWidth(strokePx);

		// getWidth() and getHeight() are 0 during construction; onSizeChanged recomputes rects and
		// gradient at the real size.
		updateRects();
		updateGradient();

		invalidate();

		if (!isInEditMode()) {
			final Resources res = getResources();
			valuePaint.setColor(res.getColor(R.color.cascade_full_percent));
			invalidate();
			setEmptyColor(res.getColor(R.color.cascade_empty_percent));
		}

		setFraction(null);

		final int sweep = Color.argb(0xff, 0x63, 0x63, 0x63);
		final int end = Color.argb(0xff, 0xaf, 0xb0, 0xb4);

		// Index 0 is the disc's top color and index 1 its bottom; updateGradient must run after
		// they are set.
		gradientColors[0] = sweep;
		gradientColors[1] = end;

		updateGradient();

		ringPaint.setStrokeWidth(5.0f);
		updateRects();
		ringPaint.setColor(Color.WHITE);
		invalidate();

		// updateRects reads ringInset, so it is set before that call.
		ringInset = Analytics.dpToPx(5.0f);
		updateRects();
		textPaint.setColor(Color.WHITE);
		invalidate();
		textPaint.setTextSize(Analytics.spToPx(20.0f));
		invalidate();
	}

	/**
	 * boundsRect is inset by ringInset plus half the ring stroke so the ring stays inside the
	 * view. outerRect is inset a further half arc stroke so the arcs sit inside the ring. Example,
	 * width 200 px, inset 10, ring stroke 5, arc stroke 22: boundsRect 12.5..187.5, outerRect
	 * 23.5..176.5.
	 */
	private void updateRects() {
		final float ringOffsetCorrection = ringInset + (ringPaint.getStrokeWidth() / 2);
		final float strokeOffset = valuePaint.getStrokeWidth() / 2.0f;
		boundsRect.set(ringOffsetCorrection, ringOffsetCorrection, getWidth() - ringOffsetCorrection, getHeight()
				- ringOffsetCorrection);
		outerRect.set(boundsRect.left + strokeOffset, boundsRect.top + strokeOffset, boundsRect.right - strokeOffset,
				boundsRect.bottom - strokeOffset);
		// radius is the centre x, which is half the view width (100 in the example), so the disc
		// reaches the view's edges.
		radius = outerRect.centerX();

		// With radius 100 the image is inset 30 more, giving imageRect 53.5..146.5.
		final float offset = 0.3f * radius;
		imageRect.set(outerRect.left + offset, outerRect.top + offset, outerRect.right - offset, outerRect.bottom - offset);

		invalidate();
	}

	/**
	 * Set fraction of arc to fill
	 * 
	 * @param fraction Fraction completed, [0, 1]
	 */
	public void setFraction(final Float fraction) {
		// Values above 1 are clamped to 1; null and values below 0 pass through unchanged.
		this.fraction = fraction != null && fraction > 1 ? Float.valueOf(1.0f) : fraction;
		invalidate();
	}

	/**
	 * Set color of the excess ring
	 * 
	 * @param color Empty color
	 */
	public void setEmptyColor(final int color) {
		emptyPaint.setColor(color);
		invalidate();
	}

	/** Set image shown when no fraction is set */
	public void setImage(final Bitmap image) {
		this.image = image;
		// updateRects also invalidates, so the new image is drawn.
		updateRects();
	}

	/**
	 * Set width of the ring
	 * 
	 * @param width Ring stroke width
	 */
	public void setRingWidth(final float width) {
		ringPaint.setStrokeWidth(width);
		updateRects();
	}

	/**
	 * Set color of the ring
	 * 
	 * @param color Ring color
	 */
	public void setRingColor(final int color) {
		ringPaint.setColor(color);
		invalidate();
	}

	/**
	 * Set text paint color
	 * 
	 * @param color Text color
	 */
	public void setTextColor(final int color) {
		textPaint.setColor(color);
		invalidate();
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onDraw(final Canvas canvas) {
		canvas.drawCircle(outerRect.centerX(), outerRect.centerY(), radius, backgroundPaint);

		// A fraction of 0.25 sweeps 90 degrees.
		final float sweep = fraction != null ? 360.0f * fraction : 0.0f;

		// top start
		canvas.drawArc(outerRect, -90.0f, sweep, false, valuePaint);
		// A negative sweep runs counter-clockwise from the top and covers the remainder. That is
		// -270 degrees for 0.25, and the full circle when fraction is null.
		canvas.drawArc(outerRect, -90.0f, sweep - 360.0f, false, emptyPaint);

		canvas.drawArc(boundsRect, -90.0f, 360.0f, false, ringPaint);

		if (fraction != null) {
			// Truncates, so 0.999 shows 99. The text is centred using its measured bounds.
			final String text = String.format("%d%s", (int) (fraction * 100), unitText);
			textPaint.getTextBounds(text, 0, text.length(), textBounds);
			canvas.drawText(text, outerRect.centerX() - textBounds.width() / 2, outerRect.centerY() + textBounds.height()
					/ 2, textPaint);
		} else if (image != null) {
			canvas.drawBitmap(image, null, imageRect, imagePaint);
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Height is forced to the content width plus vertical padding, making the view square by
		// width.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

		setMeasuredDimension(getPaddingLeft() + width + getPaddingRight(), getPaddingTop() + width + getPaddingBottom());
	}

	@Override
	public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		// updateRects must run first because updateGradient reads radius.
		updateRects();
		updateGradient();
	}

	private void updateGradient() {
		// Integer division: a width of 201 gives cx 100. The gradient runs vertically across the
		// disc and repeats beyond it.
		final float cx = getWidth() / 2;
		final float cy = getHeight() / 2;
		final LinearGradient gradient = new LinearGradient(cx - radius, cy - radius, cx - radius, cy + radius,
				gradientColors[0], gradientColors[1], Shader.TileMode.REPEAT);
		backgroundPaint.setShader(gradient);
		invalidate();
	}
}
