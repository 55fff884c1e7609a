/*
 * Checks that a ClampedCurve's lead path follows a second point moved after the path was already
 * read, comparing it with a curve built at the new height from the start.
 */
package com.norberex.ui.setup.x;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClampedCurveTest {

    @Test
    public void theLeadFollowsAMovedSecondPoint() {
        ClampedCurve moved = curve(100);
        // Reading the path here builds it at 100, so a stale path would still be seen after the
        // move.
        moved.getLeadPath();
        moved.setSecondY(20);

        assertEquals(bounds(curve(20)), bounds(moved));
    }

    /** A curve as OutdoorResetGraph sets one up, from (30, 150) to (70, secondY). */
    private static ClampedCurve curve(float secondY) {
        ClampedCurve curve = new ClampedCurve();
        curve.setMinX(0);
        curve.setMaxX(100);
        curve.setTarget(200);
        curve.setShift(10);
        curve.setFirstX(30);
        curve.setFirstY(150);
        curve.setSecondX(70);
        curve.setSecondY(secondY);
        return curve;
    }

    /**
     * Paths are compared through their bounding boxes, since RectF compares by value.
     */
    private static RectF bounds(ClampedCurve curve) {
        RectF bounds = new RectF();
        curve.getLeadPath().computeBounds(bounds, true);
        return bounds;
    }
}
