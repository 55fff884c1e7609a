/*
 * Replaces the base curve's straight segment and flat lead with a parabola of fixed curvature k
 * through the two points, capped at the first point's height, and a lead that can extend left of
 * the first point along the parabola's starting slope. setShift sets how far that lead reaches and
 * setTarget caps its height; both clear cached paths so the getters rebuild them. valueAt follows
 * the same geometry as getSegmentPath and getLeadPath, while the tail comes unchanged from the
 * base class.
 */
package com.norberex.ui.setup.x;

import android.graphics.Path;
import android.graphics.PointF;

import app.common.util.LimitUtil;

public class ClampedCurve extends TemperatureCurve {
    /**
     * With a zero shift and firstX not left of minX, curveBoundary returns the first point, so the
     * lead stays flat at firstY; MAX_VALUE means no height cap.
     */
    private float upperLimit = Float.MAX_VALUE;
    private float lowerLimit = 0;

    private static float curveY(float x1, float y1, float x2, float y2, float x) {
        final float k = -1.0f / LimitUtil.deltaToDisplay(200);
        final float dx = x2 - x1;
        if (dx == 0.0) {
            return y1;
        }
        // Quadratic y = k·t² + B·t + y1 with t = x − x1, where B makes the curve hit (x2, y2); the
        // result is then capped at y1. Example, if k were −0.1 with (0, 100) and (10, 50): B = −4,
        // x = 5 gives 77.5, x = 10 gives 50.
        final float y = (y2 - y1 - k * dx * dx) / dx * (x - x1) + k * (x - x1) * (x - x1) + y1;
        return y <= y1 ? y : y1;
    }

    @Override
    public Path getSegmentPath() {
        if (segmentPath.isEmpty()) {
            segmentPath.moveTo(firstX, baseY);
            // The step is one nineteenth of the span, so i = 0..19 samples 20 points landing on
            // firstX and secondX.
            final float sixth = (secondX - firstX) / 19;
            for (int i = 0; i < 20; i++) {
                final float x = firstX + i * sixth;
                final float y = curveY(firstX, firstY, secondX, secondY, x);
                segmentPath.lineTo(x, y);
            }
            segmentPath.lineTo(secondX, baseY);
            segmentPath.close();
        }
        return segmentPath;
    }

    @Override
    public void setTarget(float upperLimit) {
        this.upperLimit = upperLimit;
        leadPath.reset();
        segmentPath.reset();
    }

    /**
     * Find where the curve defined by two points and parameters of the curve function
     * crosses the boundaries of the drawing area, then clip to left boundary.
     *
     * @return (x1, y1) if the curve does not rise to the left, otherwise the clipped end point
     */
    private static PointF curveBoundary(float x1, float y1, float x2, float y2,
                                        float yLowerLimit, float yUpperLimit, float xLowerLimit) {
        final float k = -1.0f / LimitUtil.deltaToDisplay(200);
        final float dx = x2 - x1;
        if (dx == 0.0) {
            return new PointF(x1, y1);    // avoid division by zero
        }
        // B is the curve's slope at x1; when it is positive there is no leftward extension.
        final float B = (y2 - y1 - k * dx * dx) / dx;

        if (B > 0) {
            // x1 is the extreme point: return (x1, y1)
            return new PointF(x1, y1);
        }
        // The lead reaches left from x1 by yLowerLimit along the tangent line, but not past
        // xLowerLimit.
        float x_l = x1 - yLowerLimit;
        if (x_l < xLowerLimit) {
            x_l = xLowerLimit;
        }
        float y = y1 - B * (x1 - x_l);
        if (y <= yUpperLimit) {
            return new PointF(x_l, y);
        }
        // Too high, so solve the tangent for y = yUpperLimit. Example: x1 = 50, y1 = 100, B = −2,
        // shift 20, cap 130, xLowerLimit 0 give x_l = 30 and y = 140, so xb = 35 and y = 130.
        float xb = x1 - (y1 - yUpperLimit) / B;
        if (xb > x1) xb = x1;
        if (xb < xLowerLimit) xb = xLowerLimit;
        y = y1 - B * (x1 - xb);
        return new PointF(xb, y);
    }

    @Override
    public double valueAt(double x) {
        if (x < minX || x < minY) {
            return baseY;
        } else if (x > maxX || x > maxY) {
            // right side
            return baseY;
        } else if (x < firstX) {
            // leftHanger
            final PointF leadingLineEnd = curveBoundary(firstX, firstY, secondX, secondY, lowerLimit, upperLimit, minX);
            // Flat at the lead end's height further left, linear between it and the first point,
            // matching getLeadPath; when the end is firstX itself, returning its y avoids dividing
            // by zero.
            if (x < leadingLineEnd.x) {
                return leadingLineEnd.y;
            } else if (leadingLineEnd.x == firstX) {
                return leadingLineEnd.y;
            } else {
                return leadingLineEnd.y + (x - leadingLineEnd.x) * (firstY - leadingLineEnd.y) / (firstX - leadingLineEnd.x);
            }
        } else if (x < secondX) {
            // segment between the two points
            return curveY(firstX, firstY, secondX, secondY, (float) x);
        }
        // right hanger
        return secondY;
    }

    @Override
    public Path getLeadPath() {
        if (leadPath.isEmpty()) {
            PointF leadingLineEnd = curveBoundary(firstX, firstY, secondX, secondY, lowerLimit, upperLimit, minX);

            float leftEnd = Math.max(minX, minY);
            if (leftEnd > firstX) leftEnd = firstX;

            leadPath.moveTo(leftEnd, baseY);
            leadPath.lineTo(leftEnd, leadingLineEnd.y);
            leadPath.lineTo(leadingLineEnd.x, leadingLineEnd.y);
            leadPath.lineTo(firstX, firstY);
            leadPath.lineTo(firstX, baseY);
            leadPath.close();
        }
        return leadPath;
    }

    @Override
    public void setShift(float lowerLimit) {
        this.lowerLimit = lowerLimit;
        // Only the lead path reads lowerLimit, so the segment keeps its cache.
        leadPath.reset();
    }
}
