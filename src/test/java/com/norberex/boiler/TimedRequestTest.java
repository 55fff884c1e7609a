/*
 * Checks that a TimedRequest reports exactly one Outcome per send: Success when id 101
 * acknowledges, and otherwise Timeout once the main looper has moved past the waiting time. The
 * test advances the looper clock by hand with idleFor, so no real time passes.
 */
package com.norberex.boiler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norberex.ayla.AylaFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimedRequestTest {

    @Test
    public void eachSendResolvesOnceByAcknowledgementOrTimeout() {
        AylaFixture c = AylaFixture.connect("roBoilerOn", true, "rwPropertyPush", "");
        TimedRequest request = new TimedRequest(c.controller, c.registry);
        final List<TimedRequest.Outcome> outcomes = new ArrayList<>();
        request.setListener(new TimedRequest.ResultCallback() {
            @Override
            public void onResult(TimedRequest.Outcome outcome) {
                outcomes.add(outcome);
            }
        });

        // only id 101 acknowledges; a repeated acknowledgement and the later timeout are ignored
        request.send();
        // An acknowledgement for id 38 does not resolve the request.
        request.onResponse(38);
        request.onResponse(101);
        // The second 101 arrives after the send has already resolved, so it adds no outcome.
        request.onResponse(101);
        // 31 seconds is past the timeout window; the send that was already answered must not also
        // report Timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // With no acknowledgement this time, the send can resolve only by timing out.
        request.send();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(Arrays.asList(TimedRequest.Outcome.Success, TimedRequest.Outcome.Timeout), outcomes);
    }
}
