/*
 * Writes history datapoints into StandInCloud in the byte layout the boiler uses, then checks that
 * ParameterHistory decodes them into TableSeries keyed by curve id. record packs a header and
 * little-endian values into Base64. getHistory and getAverageHistory answer through a
 * GraphDataCallback that files every series it receives in the shared map. Each test idles the
 * main looper before reading the map, because the answers arrive asynchronously.
 */
package com.norberex.ayla;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.aylanetworks.aylasdk.StandInCloud;
import com.norberex.boiler.TableSeries;
import com.norberex.serf.AppFlow;
import com.norberex.ui.view.ViewGraphFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/** History datapoints as the boiler writes them, read back as the graph page asks for them. */
@RunWith(RobolectricTestRunner.class)
public class ParameterHistoryTest {
    /**
     * Filled by callback(); a later series with the same curve id replaces the earlier one.
     */
    private final Map<Integer, TableSeries> series = new HashMap<>();

    private ParameterHistory connect() {
        // Connects with the three history properties present, each holding an empty value until
        // record writes one.
        return (ParameterHistory) AylaFixture.connect("roHistoryAlertHwgTemp", "", "roHistoryAlertBooleans", "",
                "roHistoryAverage", "").controller.getInfo();
    }

    private ViewGraphFragment.GraphDataCallback callback() {
        // GraphDataCallback is an inner class, so it needs an enclosing ViewGraphFragment instance
        // to be created.
        return new ViewGraphFragment().new GraphDataCallback() {
            @Override
            public void onDataReceived(TableSeries[] data) {
                for (TableSeries s : data) {
                    series.put(s.getCurveId(), s);
                }
            }
        };
    }

    /** A datapoint: the header bytes (type byte and/or LE start time) then LE shorts or key/short entries. */
    private static void record(String property, byte[] header, int... values) {
        // 64 bytes is enough for every datapoint these tests write; only the bytes up to
        // position() are sent.
        ByteBuffer buffer = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN).put(header);
        for (int v : values) {
            // Average entries carry a key byte before each short: 6 << 16 | 140 writes key 6 and
            // then the short 140.
            if (property.equals("roHistoryAverage")) {
                buffer.put((byte) (v >> 16));
            }
            buffer.putShort((short) v);
        }
        // Encoding stops at position(), so the unused zero tail of the 64-byte buffer never
        // reaches the cloud.
        StandInCloud.setValue(AppFlow.DSN, property, Base64.encodeToString(buffer.array(), 0, buffer.position(), 0));
    }

    /**
     * Five bytes: the alert type byte, then the start time as a little-endian int.
     */
    private static byte[] alertHeader(int type, int start) {
        return ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) type).putInt(start).array();
    }

    @Test
    public void readsTheSeriesAroundAnAlert() {
        ParameterHistory history = connect();
        // Written first with type 4 so that a request for type 3 has to pass over it.
        record("roHistoryAlertHwgTemp", alertHeader(4, 900), 999, 0);      // another alert type: skipped
        // Read as value/offset pairs, (140, 0) and (145, 10), which gives two points; the offset
        // counts 100 ms steps from the start second.
        record("roHistoryAlertHwgTemp", alertHeader(3, 1000), 140, 0, 145, 10);
        record("roHistoryAlertBooleans", alertHeader(3, 1000), 0b1001, 0);
        history.getHistory(3, callback());
        AppFlow.idle();
        TableSeries hwg = series.get(336);
        assertEquals(2, hwg.getPointCount());
        assertEquals(145, hwg.getValueAt(1));
        // A start of 1000 s is 1,000,000 ms, and offset 10 adds 10 × 100 ms, giving 1,001,000.
        assertEquals(1000 * 1000L + 10 * 100, hwg.getTimeAt(1));
        // 0b1001 is 9, which sets bits 0 and 3 and leaves bit 4 clear, so curves 315 and 313 read
        // 1 and curve 314 reads 0.
        assertEquals(1, series.get(315).getValueAt(0));  // bit 0
        assertEquals(1, series.get(313).getValueAt(0));  // bit 3
        assertEquals(0, series.get(314).getValueAt(0));  // bit 4
    }

    @Test
    public void readsTheAverages() {
        ParameterHistory history = connect();
        byte[] start = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).array();
        byte[] later = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(1006).array();
        // Key 6 with 140 starting at 1000 s, then the same key with 142 starting at 1006 s, giving
        // two points on one curve.
        record("roHistoryAverage", start, 6 << 16 | 140);
        record("roHistoryAverage", later, 6 << 16 | 142);
        history.getAverageHistory(120, callback());
        AppFlow.idle();
        TableSeries hwg = series.get(336);
        assertEquals(2, hwg.getPointCount());
        assertEquals(142, hwg.getValueAt(1));
        // 1000 × 1000 + 60 × 100 is 1,006,000 ms, which is exactly the second datapoint's start of
        // 1006 s.
        assertEquals(1000 * 1000L + 60 * 100, hwg.getTimeAt(1));
    }

    @Test
    public void readsTheBmsVoltageAverage() {
        ParameterHistory history = connect();
        record("roHistoryAverage", ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).array(), 9 << 16 | 48);
        history.getAverageHistory(120, callback());
        AppFlow.idle();
        // A datapoint under key 9 becomes curve 261, and its single value of 48 is its first
        // point.
        assertEquals(48, series.get(261).getValueAt(0));
    }
}
