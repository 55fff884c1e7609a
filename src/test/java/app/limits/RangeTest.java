package app.limits;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RangeTest {

    @Test
    public void containsBothEndsAndNothingOutside() {
        RangeProvider.Range range = new RangeProvider.Range(32, 199);
        assertTrue(range.contains(32));
        assertTrue(range.contains(199));
        assertFalse(range.contains(31));
        assertFalse(range.contains(200));
        assertFalse(range.contains(null));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesBoundsGivenHighFirst() {
        new RangeProvider.Range(199, 32);
    }
}
