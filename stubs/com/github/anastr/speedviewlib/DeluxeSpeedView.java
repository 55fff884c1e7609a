// Stand-in for speedviewlib's DeluxeSpeedView (1.5.0): a plain gauge view that holds a value
// between its min and max, moves its needle to it, and draws its coloured sections as an arc with
// the needle on top.
package com.github.anastr.speedviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.anastr.speedviewlib.components.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeluxeSpeedView extends View {
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final List<Section> sections = new ArrayList<>();
    private final Paint sectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float minSpeed = 0f;
    private float maxSpeed = 100f;
    private float speed = 0f;
    private float currentSpeed = 0f;
    private ValueAnimator animator;

    public DeluxeSpeedView(Context context) {
        this(context, null);
    }

    public DeluxeSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sectionPaint.setStyle(Paint.Style.STROKE);
        needlePaint.setStyle(Paint.Style.STROKE);
        needlePaint.setStrokeCap(Paint.Cap.ROUND);
        needlePaint.setColor(Color.DKGRAY);
        sections.add(new Section(.6f, Color.GREEN));
        sections.add(new Section(.87f, Color.YELLOW));
        sections.add(new Section(1f, Color.RED));
    }

    /**
     * Sets the range; the value is kept inside it.
     */
    public void setMinMaxSpeed(float minSpeed, float maxSpeed) {
        if (minSpeed >= maxSpeed) {
            throw new IllegalArgumentException("minSpeed must be smaller than maxSpeed");
        }
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        speed = clamp(speed);
        currentSpeed = clamp(currentSpeed);
        invalidate();
    }

    public void clearSections() {
        sections.clear();
        invalidate();
    }

    /**
     * Adds the sections, kept in order of their end offsets.
     */
    public void addSections(List<Section> newSections) {
        sections.addAll(newSections);
        Collections.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section a, Section b) {
                return Float.compare(a.getSpeedOffset(), b.getSpeedOffset());
            }
        });
        invalidate();
    }

    /**
     * Sets the value (kept inside the range) and moves the needle to it over moveDuration ms.
     */
    public void speedTo(float speed, long moveDuration) {
        this.speed = clamp(speed);
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(currentSpeed, this.speed);
        animator.setDuration(Math.max(0L, moveDuration));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentSpeed = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // The needle stops at the value, unlike speedviewlib, whose gauges tremble around the
        // value by default.
        animator.start();
    }

    /**
     * The value the needle moves to.
     */
    public float getSpeed() {
        return speed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float stroke = size / 12f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2f - stroke / 2f;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        sectionPaint.setStrokeWidth(stroke);
        float start = 0f;
        for (Section section : sections) {
            sectionPaint.setColor(section.getColor());
            canvas.drawArc(arcBounds, START_ANGLE + start * SWEEP_ANGLE,
                    (section.getSpeedOffset() - start) * SWEEP_ANGLE, false, sectionPaint);
            start = section.getSpeedOffset();
        }

        // No speed text or unit is drawn, unlike speedviewlib's DeluxeSpeedView, which shows them
        // by default.
        float fraction = (currentSpeed - minSpeed) / (maxSpeed - minSpeed);
        double angle = Math.toRadians(START_ANGLE + fraction * SWEEP_ANGLE);
        float length = radius - stroke;
        needlePaint.setStrokeWidth(stroke / 3f);
        canvas.drawLine(cx, cy, cx + (float) (length * Math.cos(angle)), cy + (float) (length * Math.sin(angle)),
                needlePaint);
        canvas.drawCircle(cx, cy, stroke / 2f, needlePaint);
    }

    private float clamp(float value) {
        return Math.max(minSpeed, Math.min(maxSpeed, value));
    }
}
