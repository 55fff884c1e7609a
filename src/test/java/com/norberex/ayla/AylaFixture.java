/*
 * Loads the cloud through AppFlow, signs in with LogInAction and connects with ConnectionCreator,
 * collecting results through its own callbacks so tests get a connected AylaDevice2 and its
 * ParameterRegistry. Each step is queued on the shared ActionQueue, and AppFlow.idle() drains the
 * queue before returning, so the callback fields are filled when logIn and open return. pushed()
 * reads back what the app last wrote to rwPropertyPush.
 */
package com.norberex.ayla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.util.Base64;

import com.aylanetworks.aylasdk.AylaDatapoint;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaSystemSettings;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.StandInCloud;
import com.norberex.ayla.action.LogInAction;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.ayla.boiler.AylaDevice2;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.device.ActionQueue;
import com.norberex.boiler.device.BoilerController;
import com.norberex.serf.AppFlow;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fixture of the ayla layer tests: the cloud of AppFlow (user EMAIL owning device DSN with the
 * given properties), sign-in through LogInAction and a connection through ConnectionCreator, joined
 * as LogInActivity and SelectDeviceActivity join them, without the activities.
 */
public final class AylaFixture implements LogInAction.LogInCallback, ConnectionCreator.ConnectionListener {
    /**
     * Holds the last error from sign-in or connection; a connection failure overwrites the sign-in
     * result.
     */
    public ErrorCode error;
    public AylaUser user;
    public AylaDevice2 controller;
    public ParameterRegistry registry;

    /** Signs in on the queue as LogInActivity does (the SDK initialized as in its onCreate). */
    public static AylaFixture logIn(String email, String password) {
        AylaNetworks.initialize(new AylaSystemSettings());
        AylaFixture result = new AylaFixture();
        ActionQueue.getInstance().enqueue(new LogInAction(email, password, result));
        // Without draining the queue here, onComplete would not yet have run, and error and user
        // would still be null.
        AppFlow.idle();
        return result;
    }

    /** Loads AppFlow's cloud with these properties, signs in and connects to DSN. */
    public static AylaFixture connect(Object... properties) {
        AppFlow.load(properties);
        return open();
    }

    /** Signs in again and opens a new connection to DSN on the cloud as it is now. */
    public static AylaFixture open() {
        AylaFixture fixture = logIn(AppFlow.EMAIL, AppFlow.PASSWORD);
        // Stops at once if sign-in failed, since the connection needs the signed-in user.
        assertEquals(ErrorCode.SUCCESS, fixture.error);
        ConnectionCreator creator = new ConnectionCreator(ActionQueue.getInstance(), 1);
        creator.addListener(fixture);
        // The fixture is registered before start so that onConnected and onFailed reach it.
        creator.start(device(), fixture.user);
        AppFlow.idle();
        // Null here means onConnected never ran, for example because onFailed reported an error
        // instead.
        assertNotNull("no connection", fixture.controller);
        return fixture;
    }

    public static AylaDevice device() {
        return StandInCloud.getDevice(AppFlow.DSN);
    }

    /** The code/value pairs of the last rwPropertyPush datapoint on DSN (LE: count, code, short). */
    public static Map<Integer, Integer> pushed() {
        List<AylaDatapoint> points = StandInCloud.getDatapoints(AppFlow.DSN, "rwPropertyPush");
        // Only the newest datapoint is read, and with no datapoints points.get(-1) throws
        // IndexOutOfBoundsException.
        ByteBuffer bytes = ByteBuffer.wrap(Base64.decode((String) points.get(points.size() - 1).getValue(),
                Base64.DEFAULT)).order(ByteOrder.LITTLE_ENDIAN);
        Map<Integer, Integer> values = new HashMap<>();
        // The masks read the count and code as unsigned bytes and the value as an unsigned
        // little-endian short, so bytes 01 05 2C 01 give {5: 300}.
        for (int n = bytes.get() & 0xFF; n > 0; n--) {
            // A repeated code keeps the later value.
            values.put(bytes.get() & 0xFF, bytes.getShort() & 0xFFFF);
        }
        return values;
    }

    public AylaBoilerProperties view() {
        return (AylaBoilerProperties) controller.getView();
    }

    @Override
    public void onComplete(ErrorCode error, AylaUser user) {
        this.error = error;
        this.user = user;
    }

    @Override
    public void onConnected(BoilerController controller, ActiveIdSet[] connections, AylaDevice device) {
        // The casts throw ClassCastException if the creator hands over other types, and only the
        // first connection is kept.
        this.controller = (AylaDevice2) controller;
        this.registry = (ParameterRegistry) connections[0];
    }

    @Override
    public void onFailed(ErrorCode errorCode) {
        this.error = errorCode;
    }
}
