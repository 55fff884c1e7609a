package com.norberex.ui.setup.x;

import android.graphics.Path;

/**
 * A piecewise curve: flat at firstY left of firstX, a straight segment to (secondX, secondY), and
 * flat at secondY to the right. The three closed paths are built lazily and cached. Each setter
 * resets only the paths whose shape reads the changed field, here or in ClampedCurve, whose lead
 * path also reads the second point.
 */
public class TemperatureCurve {

    final Path leadPath = new Path();
    final Path segmentPath = new Path();
    final Path tailPath = new Path();
    // the curve runs from (firstX, firstY) to (secondX, secondY)
    float firstX;
    float secondX;
    float maxY;
    float firstY;
    float secondY;
    // bottom edge the paths are closed against
    float baseY;
    // x outside [max(minX, minY), min(maxX, maxY)] maps to baseY
    float minX;
    float maxX;
    float minY;

    /**
     * x is checked against minY and maxY as well as minX and maxX, so all four bound x here.
     * Outside them the result is baseY.
     */
    public double valueAt(double x) {
        if (x < minX || x < minY) {
            return baseY;
        } else if (x > maxX || x > maxY) {
            // right side
            return baseY;
        } else if (x < firstX) {
            // leftHanger
            return firstY;
        } else if (x < secondX) {
            // segment between the two points
            if (firstX == secondX)
                return firstY;
            // Linear interpolation. For example, points (10, 40) and (30, 60) give 50 at x = 20.
            return firstY + (x - firstX) * (secondY - firstY) / (secondX - firstX);
        }
        // right hanger
        return secondY;
    }

    public Path getSegmentPath() {
        // An empty path means a setter reset the cache, so it is rebuilt from the current fields.
        if (segmentPath.isEmpty()) {
            segmentPath.moveTo(firstX, baseY);
            segmentPath.lineTo(firstX, firstY);
            segmentPath.lineTo(secondX, secondY);
            segmentPath.lineTo(secondX, baseY);
            segmentPath.close();
        }
        return segmentPath;
    }

    public Path getTailPath() {
        if (tailPath.isEmpty()) {
            float rightEnd = Math.min(maxX, maxY);
            // Keeps the tail from running left of secondX. When the range ends before secondX, the
            // tail has zero width.
            if (rightEnd < secondX) rightEnd = secondX;

            tailPath.moveTo(secondX, baseY);
            tailPath.lineTo(secondX, secondY);
            tailPath.lineTo(rightEnd, secondY);
            tailPath.lineTo(rightEnd, baseY);
            tailPath.close();
        }
        return tailPath;
    }

    public void setFirstX(float firstX) {
        if (this.firstX != firstX) {
            leadPath.reset();
            segmentPath.reset();
        }
        this.firstX = firstX;
    }

    public void setSecondX(float secondX) {
        if (this.secondX != secondX) {
            leadPath.reset();
            segmentPath.reset();
            tailPath.reset();
        }
        this.secondX = secondX;
    }

    public void setUpperLimit(float maxY) {
        if (this.maxY != maxY) {
            tailPath.reset();
        }
        this.maxY = maxY;
    }

    public void setLowerLimit(float minY) {
        if (this.minY != minY) {
            leadPath.reset();
        }
        this.minY = minY;
    }

    public void setFirstY(float firstY) {
        if (this.firstY != firstY) {
            leadPath.reset();
            segmentPath.reset();
        }
        this.firstY = firstY;
    }

    public void setSecondY(float secondY) {
        if (this.secondY != secondY) {
            leadPath.reset();
            segmentPath.reset();
            tailPath.reset();
        }
        this.secondY = secondY;
    }

    public void setBaseY(float baseY) {
        if (this.baseY != baseY) {
            leadPath.reset();
            segmentPath.reset();
            tailPath.reset();
        }
        this.baseY = baseY;
    }

    public Path getLeadPath() {
        if (leadPath.isEmpty()) {
            float leftEnd = Math.max(minX, minY);
            // The same clamp mirrored: the lead never starts right of firstX.
            if (leftEnd > firstX) leftEnd = firstX;

            leadPath.moveTo(leftEnd, baseY);
            leadPath.lineTo(leftEnd, firstY);
            leadPath.lineTo(firstX, firstY);
            leadPath.lineTo(firstX, baseY);
            leadPath.close();
        }
        return leadPath;
    }

    public void setMinX(float x) {
        if (minX != x) {
            leadPath.reset();
        }
        minX = x;
    }

    public void setMaxX(float x) {
        if (maxX != x) {
            tailPath.reset();
        }
        maxX = x;
    }

    public void setShift(float limit) {
        // not used here
    }

    public void setTarget(float limit) {
        // not used here
    }
}
