/*
 * Draws a two-line value label on a bitmap background: the top line in white and the bottom line
 * in the color matching the chosen ValueBoxColor. The box keeps a fixed height and widens to fit
 * its wider text plus padding, and setPosition moves it without resizing it. The background
 * bitmaps are static and decoded by the first instance, so later instances reuse them.
 */
package com.norberex.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.norberex.serf.R;
import shared.lib.util.device.Analytics;

public class ValueBox {
	public enum ValueBoxColor {
		Black,
		Red,
		Orange,
		Blue
	}

	private static final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private static final int width = (int)Analytics.dpToPx(35);
	private static final int padding = (int)Analytics.dpToPx(10);
	/**
	 * Shared by all instances; all four are loaded together the first time blackBitmap is null.
	 */
	private static Bitmap blackBitmap;
	private static Bitmap orangeBitmap;
	private static Bitmap redBitmap;
	private static Bitmap blueBitmap;

	private final Rect bounds = new Rect();
	private final int orangeColor;
	private final int redColor;
	private final int blueColor;
	private ValueBoxColor color = ValueBoxColor.Black;
	private String topText;
	private String bottomText;
	private final Rect textBounds = new Rect();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * The width becomes the larger of 35dp and the widest text, plus 10dp padding on each side;
	 * left, top and bottom stay as they are. Example at one pixel per dp: texts 20 and 50 wide
	 * give 50 + 20 = 70.
	 */
	private void updateBounds() {
		Rect rect = new Rect();
		int width = ValueBox.width;
		if(topText != null) {
			textPaint.getTextBounds(topText, 0, topText.length(), rect);
			if(rect.width() > width) {
				width = rect.width();
			}
		}
		if(bottomText != null) {
			textPaint.getTextBounds(bottomText, 0, bottomText.length(), rect);
			if(rect.width() > width) {
				width = rect.width();
			}
		}
		width += (padding * 2);
		bounds.set(bounds.left, bounds.top, bounds.left + width, bounds.bottom);
	}
	
	public ValueBox(Context context) {
		Resources resources = context.getResources();
		this.orangeColor = resources.getColor(R.color.standard_orange);
		this.redColor = resources.getColor(R.color.standard_red);
		this.blueColor = resources.getColor(R.color.standard_blue);
		
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(Analytics.spToPx(16F));
		// Starts at 75dp by 50dp; only the width changes later.
		bounds.set(0, 0, (int)Analytics.dpToPx(75), (int)Analytics.dpToPx(50));
		
		if(blackBitmap == null) {
			blackBitmap = BitmapFactory.decodeResource(resources, R.drawable.value_box_black);
			orangeBitmap = BitmapFactory.decodeResource(resources, R.drawable.value_box_orange);
			redBitmap = BitmapFactory.decodeResource(resources, R.drawable.value_box_red);
			blueBitmap = BitmapFactory.decodeResource(resources, R.drawable.value_box_blue);
		}
	}
	
	public void setPosition(int x, int y) {
		bounds.offsetTo(x, y);
	}
	
	public void setBottomText(String text) {
		this.bottomText = text;
		updateBounds();
	}
	
	public void setTopText(String text) {
		this.topText = text;
		updateBounds();
	}
	
	public int getWidth() {
		return bounds.width();
	}
	
	public void setColor(ValueBoxColor color) {
		this.color = color;
	}

	public int getHeight() {
		return bounds.height();
	}
	
	/**
	 * Each text line is centered in its half of the box, using its ascent as its height. Example
	 * with a height of 50: halfHeight is 25, and an ascent of 12 puts the top baseline at (25 -
	 * 12) / 2 + 12 = 18 and the bottom baseline at 25 + 18 = 43.
	 */
	public void draw(Canvas canvas) {
		int halfHeight = getHeight() / 2;
		
		// pick color
		int fontColor = Color.BLACK;
		// The chosen bitmap is stretched to fill the whole bounds.
		Bitmap bitmap = blackBitmap;
		switch(color) {
		// Black keeps the defaults: the black bitmap and black bottom text.
		case Black: break;
		case Blue:
			fontColor = blueColor;
			bitmap = blueBitmap;
			break;
		case Orange:
			fontColor = orangeColor;
			bitmap = orangeBitmap;
			break;
		case Red:
			fontColor = redColor;
			bitmap = redBitmap;
			break;
		}
		
		// text is drawn relative to the box origin
		canvas.drawBitmap(bitmap, null, bounds, bitmapPaint);
		// Save and restore keep the translation from affecting later drawing on the same canvas.
		canvas.save();
		canvas.translate(bounds.left, bounds.top);
		
		if(topText != null) {
			textPaint.setColor(Color.WHITE);
			textPaint.getTextBounds(topText, 0, topText.length(), textBounds);
			textBounds.bottom = 0;
			int left = (bounds.width() - textBounds.width()) / 2;
			int top = (halfHeight - textBounds.height()) / 2 + textBounds.height();
			canvas.drawText(topText, left, top, textPaint);			
		}
		
		if(bottomText != null) {
			textPaint.setColor(fontColor);
			textPaint.getTextBounds(bottomText, 0, bottomText.length(), textBounds);
			textBounds.bottom = 0;
			int left = (bounds.width() - textBounds.width()) / 2;
			int top = halfHeight 
					+ (halfHeight - textBounds.height()) / 2 + textBounds.height();
			canvas.drawText(bottomText, left, top, textPaint);
		}
		
		canvas.restore();
	}
}
