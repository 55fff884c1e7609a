package com.norberex.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberex.boiler.Measurement;
import com.norberex.boiler.Zone;
import com.norberex.serf.R;
import com.norberex.ui.Strings;

/**
 * Compound view: a name, a size label and a CascadePercentView, all three tinted with one color
 * chosen from the size.
 */
public class CascadeInfoView extends LinearLayout {
	/** Size text view */
	private final TextView sizeView;
	/** Name text view */
	private final TextView nameView;
	/** Cascade percent view */
	private final CascadePercentView percentView;
	/** Color for no info */
	private final int noInfoColor;
	/** Color for condensing info */
	private final int condensingColor;
	/** Color for non condensing info */
	private final int nonCondensingColor;
	/** hotWaterBitmap */
	private static Bitmap hotWaterBitmap;
	/** frostBitmap */
	private static Bitmap frostBitmap;

	public CascadeInfoView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// The layout must be inflated before the findViewById lookups below, or they return null.
		View.inflate(context, R.layout.cascade_info_view, this);

		nameView = (TextView) findViewById(R.id.name);
		sizeView = (TextView) findViewById(R.id.size);
		percentView = (CascadePercentView) findViewById(R.id.cascade);

		// Only attribute index 0 of R.styleable.CascadeInfoView is read, as the name text; any other
		// index is ignored.
		final TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CascadeInfoView);
		for (int i = 0; i < arr.getIndexCount(); ++i) {
			final int attr = arr.getIndex(i);
			// name attribute
			if (attr == 0) {
				nameView.setText(arr.getString(attr));
			}
		}

		arr.recycle();

		// With zero ring width, updateRects insets the rings by ringInset alone.
		percentView.setRingWidth(0.0f);

		final Resources res = getResources();

		// Bitmaps are static, so they are decoded once and shared by every instance. Both are set
		// together, so checking one is enough. Decoding is skipped in the layout editor.
		if (!isInEditMode() && hotWaterBitmap == null) {
			hotWaterBitmap = BitmapFactory.decodeResource(res, R.drawable.cascade_hw);
			frostBitmap = BitmapFactory.decodeResource(res, R.drawable.cascade_frost);
		}

		if (!isInEditMode()) {
			noInfoColor = res.getColor(R.color.cascade_noinfo_text);
			condensingColor = res.getColor(R.color.cascade_condensing_text);
			nonCondensingColor = res.getColor(R.color.cascade_noncondensing_text);
		} else {
			noInfoColor = Color.YELLOW;
			condensingColor = Color.WHITE;
			nonCondensingColor = Color.DKGRAY;
		}
	}

	/**
	 * Set cascade to show measured percent
	 * 
	 * @param size Size of cascade
	 * @param value Fractional power [0, 1]
	 */
	public void setPercent(final Measurement size, final Float value) {
		// Restores the empty color, which setStatus may have replaced.
		percentView.setEmptyColor(getResources().getColor(R.color.cascade_empty_percent));
		percentView.setFraction(value);
		updateInfo(size);
	}

	/**
	 * Set cascade to show status
	 * 
	 * @param size Size of cascade
	 * @param status Status to show, or null
	 */
	public void setStatus(final Measurement size, final Zone status) {
		updateInfo(size);

		final Resources res = getResources();

		// A null fraction makes the percent view draw the image instead of percent text. With a
		// null status only the ring color changes, and the empty color and image keep their
		// earlier values.
		percentView.setFraction(null);
		if (status == null) {
			percentView.setRingColor(res.getColor(R.color.cascade_status_off));
		} else {
			if (status.isLockedOut()) {
				// lockout
				percentView.setEmptyColor(res.getColor(R.color.cascade_status_lockout));
			} else if (status.isOn()) {
				// on
				percentView.setEmptyColor(res.getColor(R.color.cascade_status_on));
			} else {
				// off
				percentView.setEmptyColor(res.getColor(R.color.cascade_status_off));
			}

			// Picks the image by enum position: 1 is hot water, 2 is frost and anything else is
			// none. Reordering the enum changes the image.
			switch (status.getType().ordinal()) {
			case 1:
				percentView.setImage(hotWaterBitmap);
				break;

			case 2:
				percentView.setImage(frostBitmap);
				break;

			default:
				percentView.setImage(null);
				break;
			}
		}
	}

	/**
	 * Update colors and info strings
	 * 
	 * @param size Size of stage
	 */
	private void updateInfo(final Measurement size) {
		// A null size gives empty text and noInfoColor. Otherwise size.isValid() picks the
		// condensing or non condensing color. %d needs an integral getValue().
		final int color;

		if (size == null) {
			sizeView.setText("");
			color = noInfoColor;
		} else {
			sizeView.setText(String.format("%d %s", size.getValue(), Strings.getString(R.string.unit_kbtu)));

			if (size.isValid()) {
				color = condensingColor;
			} else {
				color = nonCondensingColor;
			}
		}

		nameView.setTextColor(color);
		sizeView.setTextColor(color);
		percentView.setTextColor(color);
	}
}
