/*
 * Queues two CreateDatapointsAction writes on the shared ActionQueue and checks each callback's
 * ErrorCode and the property afterwards: a decimal string is written, while an empty string is
 * refused and leaves the old value.
 */
package com.norberex.ayla.action;

import static org.junit.Assert.assertEquals;

import com.aylanetworks.aylasdk.AylaProperty;
import com.norberex.ayla.AylaFixture;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.device.ActionQueue;
import com.norberex.serf.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateDatapointsActionTest {

    @Test
    public void writesADecimalAndFailsOnAValueThatIsNoNumber() {
        AylaFixture.connect("rwDecimal", 20.5, "rwCount", 3);
        AylaProperty decimal = AylaFixture.device().getProperty("rwDecimal");
        AylaProperty count = AylaFixture.device().getProperty("rwCount");
        // One slot per action, since the lambdas can only store into an effectively final array.
        final ErrorCode[] done = new ErrorCode[2];

        ActionQueue.getInstance().enqueue(new CreateDatapointsAction(decimal, "21.5", code -> done[0] = code));
        ActionQueue.getInstance().enqueue(new CreateDatapointsAction(count, "", code -> done[1] = code));
        // Both actions are queued first, so this one drain runs them both.
        AppFlow.idle();

        assertEquals(ErrorCode.SUCCESS, done[0]);
        // A delta of zero is fine because 21.5 is exact in binary.
        assertEquals(21.5, ((Number) decimal.getValue()).doubleValue(), 0);
        assertEquals(ErrorCode.INVALID_PARAMETERS, done[1]);
        assertEquals(3, count.getValue());
    }
}
