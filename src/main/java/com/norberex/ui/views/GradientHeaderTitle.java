/*
 * Centered white header text drawn over a three-band vertical background: a top gradient, a second
 * gradient below it and a thin separator gradient along the bottom edge. Colors come from layout
 * attributes or from setStyle, which loads a preset for each HeaderState from resources. Every
 * color setter rebuilds the whole LayerDrawable through applyGradient. Band positions depend on
 * the view height, so applyGradient runs again from onSizeChanged once the view is laid out.
 */
package com.norberex.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.norberex.serf.R;

public class GradientHeaderTitle extends AppCompatTextView {
	/** Header display state */
	public static enum HeaderState {
		/**
		 * The style attribute values 0 to 5 map to these constants in declaration order through
		 * the explicit switch in the constructor, not through ordinal().
		 */
		Off,

		Normal,

		Setback,

		Blocking,

		Error,

		LowInlet,
	}

	/** Gradient top start color */
	private int topStartColor;
	/** Gradient top end color */
	private int topEndColor;
	/** Gradient bottom start color */
	private int bottomStartColor;
	/** Gradient bottom end color */
	private int bottomEndColor;
	/** Gradient separator start color */
	private int separatorStartColor;
	/** Gradient separator end color */
	private int separatorEndColor;
	/** Percentage of view to draw separator */
	private float bandFraction;

	public GradientHeaderTitle(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTextSize(20);

		// These are indices of R.styleable.GradientHeaderTitle. Colors default to black, and unset
		// ones stay 0. Index 4 sets all six colors through setStyle, so it and the explicit color
		// indices overwrite each other in the order getIndex returns them.
		final TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.GradientHeaderTitle);
		for (int i = 0; i < arr.getIndexCount(); ++i) {
			final int attr = arr.getIndex(i);

			if (attr == 6) {
				topStartColor = arr.getColor(attr, Color.BLACK);
			} else if (attr == 5) {
				topEndColor = arr.getColor(attr, Color.BLACK);
			} else if (attr == 1) {
				bottomStartColor = arr.getColor(attr, Color.BLACK);
			} else if (attr == 0) {
				bottomEndColor = arr.getColor(attr, Color.BLACK);
			} else if (attr == 3) {
				separatorStartColor = arr.getColor(attr, Color.BLACK);
			} else if (attr == 2) {
				separatorEndColor = arr.getColor(attr, Color.BLACK);
			} else if (attr == 4) {
				// header style attribute
				final int style = arr.getInteger(attr, 0);
				switch (style) {
				case 0:
					setStyle(HeaderState.Off);
					break;

				case 1:
					setStyle(HeaderState.Normal);
					break;

				case 2:
					setStyle(HeaderState.Setback);
					break;

				case 3:
					setStyle(HeaderState.Blocking);
					break;

				case 4:
					setStyle(HeaderState.Error);
					break;

				case 5:
					setStyle(HeaderState.LowInlet);
					break;
				}
			}
		}
		arr.recycle();

		// This is set after the attribute loop, so gradients built during setStyle above use a
		// fraction of 0; that makes no difference while the height is 0, and onSizeChanged later
		// rebuilds with 0.15.
		bandFraction = 0.15f;

		// At construction getHeight() is 0, so every inset is 0; the real band layout comes from
		// onSizeChanged.
		applyGradient();
	}

	/** Recalculate and apply gradient */
	@SuppressLint("NewApi")
	private void applyGradient() {
		// BOTTOM_TOP puts each start color at the bottom of its layer and the end color at the
		// top.
		final GradientDrawable top = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
				topStartColor, topEndColor });
		final GradientDrawable bottom = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
				bottomStartColor, bottomEndColor });
		final GradientDrawable sep = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
				separatorStartColor, separatorEndColor });
		final LayerDrawable background = new LayerDrawable(new Drawable[] { top, bottom, sep });

		// Example with height 100: bandHeight is 15 and halfBand is (100 - 15) / 2 = 42. Layer 0
		// covers rows 0 to 43, layer 1 rows 42 to 85 and layer 2 rows 84 to 100. Integer rounding
		// makes neighbouring layers overlap by a row, and later layers paint over earlier ones.
		final int bandHeight = (int) (getHeight() * bandFraction);
		final int halfBand = (getHeight() - bandHeight) / 2;
		background.setLayerInset(0, 0, 0, 0, halfBand + bandHeight);
		background.setLayerInset(1, 0, halfBand, 0, bandHeight);
		background.setLayerInset(2, 0, halfBand * 2, 0, 0);

		setBackground(background);
		// Bottom padding equals the separator band so the text centers above it; any bottom
		// padding from the layout is replaced, while the other three sides are kept.
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bandHeight);
		invalidate();
	}

	/** Set bottom gradient colors */
	public void setBottomColors(final int startColor, final int endColor) {
		this.bottomStartColor = startColor;
		this.bottomEndColor = endColor;
		// Each setter rebuilds all three layers, so one setStyle call rebuilds the background
		// three times.
		applyGradient();
	}

	/** Set separator gradient colors */
	public void setSeparatorColors(final int startColor, final int endColor) {
		this.separatorStartColor = startColor;
		this.separatorEndColor = endColor;
		applyGradient();
	}

	/** Set top gradient colors */
	public void setTopColors(final int startColor, final int endColor) {
		this.topStartColor = startColor;
		this.topEndColor = endColor;
		applyGradient();
	}

	@Override
	public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		// Insets are computed from the height, so the background must be rebuilt whenever the size
		// changes.
		applyGradient();
	}

	/**
	 * Set header colors for a display state
	 * 
	 * @param state State to show
	 */
	public void setStyle(final HeaderState state) {
		// Colors are read from resources on each call; Off, and any state without its own case,
		// uses the off preset.
		final Resources res = getResources();
		switch (state) {
		case Normal:
			setTopColors(res.getColor(R.color.header_normal_top_start), res.getColor(R.color.header_normal_top_end));
			setBottomColors(res.getColor(R.color.header_normal_bottom_start),
					res.getColor(R.color.header_normal_bottom_end));
			setSeparatorColors(res.getColor(R.color.header_normal_sep_start), res.getColor(R.color.header_normal_sep_end));
			break;

		case Setback:
			setTopColors(res.getColor(R.color.header_setback_top_start), res.getColor(R.color.header_setback_top_end));
			setBottomColors(res.getColor(R.color.header_setback_bottom_start),
					res.getColor(R.color.header_setback_bottom_end));
			setSeparatorColors(res.getColor(R.color.header_setback_sep_start),
					res.getColor(R.color.header_setback_sep_end));
			break;

		case Blocking:
			setTopColors(res.getColor(R.color.header_block_top_start), res.getColor(R.color.header_block_top_end));
			setBottomColors(res.getColor(R.color.header_block_bottom_start),
					res.getColor(R.color.header_block_bottom_end));
			setSeparatorColors(res.getColor(R.color.header_block_sep_start), res.getColor(R.color.header_block_sep_end));
			break;

		case Error:
			setTopColors(res.getColor(R.color.header_error_top_start), res.getColor(R.color.header_error_top_end));
			setBottomColors(res.getColor(R.color.header_error_bottom_start),
					res.getColor(R.color.header_error_bottom_end));
			setSeparatorColors(res.getColor(R.color.header_error_sep_start), res.getColor(R.color.header_error_sep_end));
			break;

		case LowInlet:
			setTopColors(res.getColor(R.color.header_low_inlet_top_start), res.getColor(R.color.header_low_inlet_top_end));
			setBottomColors(res.getColor(R.color.header_low_inlet_bottom_start),
					res.getColor(R.color.header_low_inlet_bottom_end));
			setSeparatorColors(res.getColor(R.color.header_low_inlet_sep_start),
					res.getColor(R.color.header_low_inlet_sep_end));
			break;

		case Off:
		default:
			setTopColors(res.getColor(R.color.header_off_top_start), res.getColor(R.color.header_off_top_end));
			setBottomColors(res.getColor(R.color.header_off_bottom_start), res.getColor(R.color.header_off_bottom_end));
			setSeparatorColors(res.getColor(R.color.header_off_sep_start), res.getColor(R.color.header_off_sep_end));
			break;
		}
	}
}
