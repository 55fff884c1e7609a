/*
 * Tracks which integer identifiers are awaiting an update, each mapped to a Boolean flag, and
 * notifies registered listeners when an identifier is added or released. activate adds an id
 * flagged true, and setState can later change the flag of an id that is already present. purgeDone
 * then drops every id still flagged true and flags the survivors true again, so an id outlasts a
 * purge only if it was set false since the previous one. TimedRequest.send calls clearParameters
 * and activates id 101 before passing the set to BoilerController.createTask. The remaining
 * abstract accessors are left to subclasses, and the tracking methods here call none of them.
 */
package com.norberex.boiler;

import com.norberex.ayla.properties.BatchPushWriter;
import com.norberex.boiler.device.Disposable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Represents a set of identifiers which the observer is waiting for an update on.
 */
public abstract class ActiveIdSet {

    /**
     * Notified when an identifier is added to or released from the set.
     */
    public interface Listener {
        /**
         * Receives the identifier after the map has been changed, so a listener that calls
         * isActive sees the new state.
         */
        void onIdChanged(int identifier);
    }

    /**
     * A copy-on-write list means each notification loop walks a snapshot, so a listener can add or
     * remove listeners during a callback without a ConcurrentModificationException.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Presence of a key means the id is tracked; the Boolean is the flag that purgeDone tests and
     * isActive reports.
     */
    private final HashMap<Integer, Boolean> active = new HashMap<>();

    /**
     * Returns the live map rather than a copy, so changes made through it take effect without any
     * listener notification.
     */
    public HashMap<Integer, Boolean> getActive() {
        return active;
    }

    /**
     * Counts entries whatever their flag, so a set holding only ids flagged false still reports
     * true.
     */
    public boolean hasActive() {
        return active.size() > 0;
    }

    /**
     * Writes through the entry view into the map; an empty map is left unchanged.
     */
    public void markAllTrue() {
        for (HashMap.Entry<Integer, Boolean> entry : active.entrySet()) {
            entry.setValue(true);
        }
    }

    public void addListener(Listener listener) {
        // Ignores null and any listener already present by equals, so each listener is called at
        // most once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        // Removing a listener that was never added does nothing.
        listeners.remove(listener);
    }

    /**
     * Gets whether the specified identifier is in the active ID set.
     * @param identifier Identifier to test.
     * @return True if the identifier is in the set and is active.
     */
    public boolean isActive(Integer identifier) {
        // Returns false both for ids not in the map and for ids present but flagged false.
        return active.containsKey(identifier) ? active.get(identifier) : false;
    }

    /**
     * Removes the specified ID from the set and notifies listeners.
     * @param identifier Identifier to remove from the set.
     */
    public void release(Integer identifier) {
        if (active.containsKey(identifier)) {
            active.remove(identifier);
        }

        // Listeners are notified whether or not the id was present, so a release of an untracked
        // id still produces a change event.
        for (Listener l : listeners) {
            l.onIdChanged(identifier);
        }
    }

    /**
     * Adds the identifier as active and notifies listeners, unless it is already in the set.
     * @param identifier Identifier to use as a key in the active ID set.
     */
    public void activate(Integer identifier) {
        // An id already present keeps its current flag, even false, and no listener is notified;
        // only new ids are added, and they start as true.
        if (!active.containsKey(identifier)) {
            active.put(identifier, true);

            for (Listener l : listeners) {
                l.onIdChanged(identifier);
            }
        }
    }

    /**
     * Removes entries which are marked active, then marks all remaining entries active.
     */
    public void purgeDone() {
        // Drops entries through the iterator's own remove, which is what allows removal during the
        // loop. For example, {5: true, 7: false} becomes {7: true} after this call.
        Iterator<Map.Entry<Integer, Boolean>> iter = active.entrySet().iterator();
        Map.Entry<Integer, Boolean> entry = null;

        while (iter.hasNext()) {
            entry = iter.next();
            if (entry.getValue()) {
                iter.remove();
            }
        }

        // Flags the survivors true again, so each one needs a fresh setState(id, false) to outlast
        // the next purge.
        markAllTrue();
    }

    public void clearAll() {
        // Drops every id without notifying listeners, unlike release.
        active.clear();
    }

    public void setState(Integer pid, boolean state) {
        // Changes only ids already tracked; a pid not in the set is ignored rather than added.
        if (active.containsKey(pid)) {
            active.put(pid, state);
        }
    }

    /**
     * The abstract accessors follow in no grouping, and a getter and its setter can sit far apart,
     * such as getPumpAntiSeizeSystem here and setPumpAntiSeizeSystem further down; storage for
     * these values belongs entirely to the subclass.
     */
    public abstract Integer getPumpAntiSeizeSystem();

    public abstract void setPumpDiffDhwRecirc(Integer value);

    public abstract Integer getPumpDelaySystem();

    public abstract Measurement getBoilerPump();

    public abstract void setPumpOffsetDhwRecirc(Integer value);

    public abstract Integer getAlertTempSystemSupply();

    public abstract SequencingMode getCascadeType();

    public abstract void setFrostHys(Integer value);

    public abstract OperatingMode getPumpModeSystem();

    public abstract void setFrostBurner(Integer value);

    public abstract Integer getPumpAntiSeizeDhw();

    public abstract SensorLocation getControlSensor();

    public abstract void setFrostPump(Integer value);

    public abstract Integer getSetpointHw();

    public abstract void setHwgAntiCycleTemp(Integer value);

    public abstract Boolean getBmsActive();

    public abstract Integer getSetpointHwDiff();

    public abstract void setHwgAntiCycleTime(Integer value);

    public abstract Boolean getBmsEnable();

    public abstract ForceMode getPumpModeDhwSystem();

    public abstract void setHwgHwSwitchTime(Integer value);

    public abstract Boolean getCascadeRedundantLeader();

    public abstract Integer getSetpointHwOffset();

    public abstract void setHwgMaxFanSpeed(Integer value);

    public abstract Boolean getPumpModeDhw();

    public abstract Integer getSetpointSh1();

    public abstract void setHwgShSwitchTime(Integer value);

    public abstract Integer getBmsLowSetpoint();

    public abstract void setServiceNotificationCycles(Integer value);

    public abstract Integer getSetpointSh1Diff();

    public abstract void setServiceNotificationMonths(Integer value);

    public abstract Integer getBmsLowVoltage();

    public abstract void setServiceNotificationHours(Integer value);

    public abstract Integer getSetpointSh1Offset();

    public abstract void setSetbackHwTemp(Integer value);

    public abstract Integer getSetpointSh2();

    public abstract void setSetbackShTemp(Integer value);

    public abstract Integer getSetpointSh2Diff();

    public abstract void setSetpointArhl(Integer value);

    public abstract Integer getPumpAntiSeizeBoiler();

    public abstract void setSetpointHw(Integer value);

    public abstract Integer getSetpointSh2Offset();

    public abstract void setSetpointMrhl(Integer value);

    public abstract Integer getPumpDelayBoiler();

    public abstract void setSetpointSh1(Integer value);

    public abstract Integer getSetpointSh3();

    public abstract void setSetpointSh1Diff(Integer value);

    public abstract Integer getPumpSetpointBoiler();

    public abstract void setSetpointSh2(Integer value);

    public abstract InstallationInfo getInstallationInfo();

    public abstract void setSetpointSh2Diff(Integer value);

    public abstract Contact getServiceManagerContact();

    public abstract void setSetpointSh2Offset(Integer value);

    public abstract Boolean getPreHeatMode();

    public abstract void setSetpointSh3(Integer value);

    public abstract RampMode getRampDelayMode();

    public abstract void setSetpointSh3Diff(Integer value);

    public abstract Integer getSetpointSh3Diff();

    public abstract void setSetpointSh3Offset(Integer value);

    /**
     * The valid range of the position taken by this and the other indexed accessors is decided by
     * the subclass.
     */
    public abstract Measurement getBoilerPump(int index);

    /**
     * TimedRequest.send calls this before activating id 101, then hands the set to the controller.
     */
    public abstract void clearParameters();

    public abstract void setPumpModeDhwSystem(ForceMode value);

    public abstract void setPumpModeSystem(OperatingMode value);

    public abstract void setRampDelayMode(RampMode value);

    public abstract void setPrimarySchedule(TimeWindow value, int index);

    public abstract void updateFromDevice(Disposable value);

    public abstract void setBmsMode(SetpointSource value);

    public abstract void setBoilerPump(Measurement value);

    public abstract void setBoilerPump(Measurement value, int index);

    public abstract void setCascadeType(SequencingMode value);

    public abstract void setServiceManagerContact(Contact value);

    public abstract void setServiceContact(Contact value, int index);

    public abstract void setControlSensor(SensorLocation value);

    public abstract void setInstallationInfo(InstallationInfo value);

    public abstract void setPumpModeDhw(Boolean value);

    public abstract void setBmsLowPower(Float value);

    public abstract void setRampPower(Float value, int index);

    public abstract void setOutdoorHigh(Integer value, int index);

    public abstract boolean readPropertyAt(Disposable value, int index);

    public abstract Integer getOrBoostTemp();

    public abstract void setSetpointShMax(Integer value);

    public abstract TimeWindow getPrimarySchedule(int index);

    public abstract void setSecondarySchedule(TimeWindow value, int index);

    public abstract void setMaintainerContact(Contact value);

    public abstract void setVacationMode(Boolean value);

    public abstract void setBmsHighPower(Float value);

    public abstract void setOutdoorLow(Integer value, int index);

    public abstract Integer getSetpointSh3Offset();

    public abstract void setSetpointShMin(Integer value);

    public abstract Integer getShutdown(int index);

    public abstract void setBmsEnable(Boolean value);

    public abstract void setAntiCyclePower(Float value);

    public abstract void setSetpointLow(Integer value, int index);

    public abstract Integer getOrBoostTime();

    public abstract void setSetpointHwTankTemp(Integer value);

    public abstract Float getBmsLowPower();

    public abstract Integer getRampTime(int index);

    public abstract void setCascadeRedundantLeader(Boolean value);

    public abstract void setSetpointHwTankOffset(Integer value);

    public abstract void setShutdown(Integer value, int index);

    public abstract Integer getSetpointShMax();

    public abstract void setOrBoostTemp(Integer value);

    public abstract BatchPushWriter getTextParameter();

    public abstract Integer getShift(int index);

    public abstract void setPreHeatMode(Boolean value);

    public abstract void setCascadeMinNextOnTime(Integer value);

    public abstract void setRampTime(Integer value, int index);

    public abstract Integer getSetpointShMin();

    public abstract void setCascadeOffset(Integer value);

    public abstract Float getBmsHighPower();

    public abstract Integer getOutdoorLow(int index);

    public abstract void setBmsActive(Boolean value);

    public abstract void setPumpAntiSeizeDhw(Integer value);

    public abstract void setSetpointHigh(Integer value, int index);

    public abstract Integer getCascadeBlockingTime();

    public abstract void setPumpDelayDhw(Integer value);

    public abstract Integer getSetpointHwTankTemp();

    public abstract Integer getSetpointLow(int index);

    public abstract void setPumpAntiSeizeDhwRecirc(Integer value);

    public abstract void setShift(Integer value, int index);

    public abstract Integer getSetpointHwTankDiff();

    public abstract void setPumpDelayDhwRecirc(Integer value);

    public abstract Integer getSetpointHwMax();

    public abstract Integer getDiff(int index);

    public abstract void setSetpointSh1Offset(Integer value);

    public abstract void setDiff(Integer value, int index);

    public abstract Integer getSetpointHwMin();

    public abstract void setSetpointHwTankDiff(Integer value);

    public abstract Integer getSetpointHwTankOffset();

    public abstract Integer getOutdoorHigh(int index);

    public abstract void setSetpointHwMax(Integer value);

    public abstract Integer getCascadeOffset();

    public abstract void setSetpointHwMin(Integer value);

    public abstract Float getAntiCyclePower();

    public abstract Float getRampPower(int index);

    public abstract void setPumpAntiSeizeSystem(Integer value);

    public abstract Integer getPumpDelayDhw();

    public abstract void setPumpDelaySystem(Integer value);

    public abstract Integer getPumpAntiSeizeDhwRecirc();

    public abstract Integer getSetpointHigh(int index);

    public abstract void setAlertTempSystemSupply(Integer value);

    public abstract Integer getPumpDelayDhwRecirc();

    public abstract void setCascadeDiff(Integer value);

    public abstract Contact getServiceContact(int index);

    public abstract Integer getPumpDiffDhwRecirc();

    public abstract void setCascadeSetpointMaxCond(Integer value);

    public abstract Integer getFrostHys();

    public abstract void setCascadeSetpointMaxNonCond(Integer value);

    public abstract TimeWindow getSecondarySchedule(int index);

    public abstract SetpointSource getBmsMode();

    public abstract void setAlertTempHwTank(Integer value);

    public abstract Integer getFrostBurner();

    public abstract Integer getFrostPump();

    public abstract Object getValue(int index);

    public abstract void setOrBoostTime(Integer value);

    public abstract Integer getAlertTempHwTank();

    public abstract Integer getHwgAntiCycleTemp();

    public abstract void setCascadeAddress(Integer value);

    public abstract Integer getHwgAntiCycleTime();

    public abstract Integer getHwgHwSwitchTime();

    public abstract void setCascadeBlockingTime(Integer value);

    public abstract Integer getHwgMaxFanSpeed();

    public abstract Integer getHwgShSwitchTime();

    public abstract void setCascadeNumPumpsOn(Integer value);

    public abstract Integer getServiceNotificationCycles();

    public abstract Integer getServiceNotificationMonths();

    public abstract void setBmsOnThreshold(Integer value);

    public abstract Integer getServiceNotificationHours();

    public abstract Integer getSetbackHwTemp();

    public abstract void setPumpDelayBoiler(Integer value);

    public abstract Integer getSetbackShTemp();

    public abstract Integer getSetpointArhl();

    public abstract void setPumpAntiSeizeBoiler(Integer value);

    public abstract Integer getSetpointMrhl();

    public abstract Integer getCascadeDiff();

    public abstract void setPumpSetpointBoiler(Integer value);

    public abstract Integer getPumpOffsetDhwRecirc();

    public abstract Integer getCascadeAddress();

    public abstract void setBmsHighVoltage(Integer value);

    public abstract Integer getCascadeSetpointMaxCond();

    public abstract Integer getCascadeSetpointMaxNonCond();

    public abstract void setBmsHighSetpoint(Integer value);

    public abstract Integer getCascadeMinNextOnTime();

    public abstract Integer getCascadeNumPumpsOn();

    public abstract void setBmsLowSetpoint(Integer value);

    public abstract Integer getBmsOnThreshold();

    public abstract Integer getBmsHighVoltage();

    public abstract void setBmsLowVoltage(Integer value);

    public abstract Integer getBmsHighSetpoint();

    public abstract Integer getBmsOnHysteresis();

    public abstract void setBmsOnHysteresis(Integer value);

    public abstract Contact getMaintainerContact();

}
