package com.norberex.boiler;

import com.norberex.ayla.properties.BatchPushWriter;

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
         * Receives the identifier that was added or released.
         */
        void onIdChanged(int identifier);
    }

    /**
     * Copy-on-write means each notification loop iterates a snapshot. A listener may add or remove
     * listeners while being notified without breaking the loop.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Maps each identifier to a flag. activate stores true, setState can change it, and purgeDone
     * removes entries that are true.
     */
    private final HashMap<Integer, Boolean> active = new HashMap<>();

    /**
     * Returns the live map, so changes made through it skip listener notification.
     */
    public HashMap<Integer, Boolean> getActive() {
        return active;
    }

    /**
     * True while any identifier is present, whatever its flag. It can be true while isActive
     * returns false for every ID.
     */
    public boolean hasActive() {
        return active.size() > 0;
    }

    /**
     * Sets every present entry to true and adds no entries.
     */
    public void markAllTrue() {
        for (HashMap.Entry<Integer, Boolean> entry : active.entrySet()) {
            entry.setValue(true);
        }
    }

    /**
     * Null and duplicate listeners are ignored, so each registered listener is notified once per
     * change.
     */
    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Gets whether the specified identifier is in the active ID set.
     * @param identifier Identifier to test.
     * @return True if the identifier is in the set and is active.
     */
    public boolean isActive(Integer identifier) {
        // An absent identifier reads as false. A present one returns its stored flag, which is
        // never null because only booleans are stored.
        return active.containsKey(identifier) ? active.get(identifier) : false;
    }

    /**
     * Removes the specified ID from the set and notifies listeners.
     * @param identifier Identifier to remove from the set.
     */
    public void release(Integer identifier) {
        // Listeners are notified even when the identifier was not present.
        if (active.containsKey(identifier)) {
            active.remove(identifier);
        }

        for (Listener l : listeners) {
            l.onIdChanged(identifier);
        }
    }

    /**
     * Adds the identifier as active and notifies listeners, unless it is already in the set.
     * @param identifier Identifier to use as a key in the active ID set.
     */
    public void activate(Integer identifier) {
        // Activating an identifier that is already present neither resets its flag nor notifies
        // listeners. Example: after setState(101, false), activate(101) leaves it false.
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
        Iterator<Map.Entry<Integer, Boolean>> iter = active.entrySet().iterator();
        Map.Entry<Integer, Boolean> entry = null;

        while (iter.hasNext()) {
            entry = iter.next();
            // Removal goes through the iterator. Removing from the map directly inside this loop
            // would throw ConcurrentModificationException.
            if (entry.getValue()) {
                iter.remove();
            }
        }

        // The surviving entries were false and now become true, so a second call with no changes
        // in between empties the set. Example: {1: true, 2: false} becomes {2: true}.
        markAllTrue();
    }

    /**
     * Drops every entry without notifying listeners.
     */
    public void clearAll() {
        active.clear();
    }

    /**
     * Only updates identifiers already present. An absent pid is ignored, not added.
     */
    public void setState(Integer pid, boolean state) {
        if (active.containsKey(pid)) {
            active.put(pid, state);
        }
    }

    /**
     * The abstract accessors below are implemented by subclasses, which define what each one reads
     * or writes.
     */
    public abstract Integer getSetting1();

    public abstract void setSetting1(Integer value);

    public abstract Integer getSetting2();

    public abstract Measurement getSetting3();

    public abstract void setSetting4(Integer value);

    public abstract Integer getSetting5();

    public abstract SequencingMode getSetting6();

    public abstract void setSetting7(Integer value);

    public abstract OperatingMode getSetting8();

    public abstract void setSetting9(Integer value);

    public abstract Integer getSetting10();

    public abstract SensorLocation getSetting11();

    public abstract void setSetting12(Integer value);

    public abstract Integer getSetting13();

    public abstract void setSetting14(Integer value);

    public abstract Boolean getSetting15();

    public abstract Integer getSetting16();

    public abstract void setSetting17(Integer value);

    public abstract Boolean getSetting18();

    public abstract ForceMode getSetting19();

    public abstract void setSetting20(Integer value);

    public abstract Boolean getSetting21();

    public abstract Integer getSetting22();

    public abstract void setSetting23(Integer value);

    public abstract Boolean getSetting24();

    public abstract Integer getSetting25();

    public abstract void setSetting26(Integer value);

    public abstract Integer getSetting27();

    public abstract void setSetting28(Integer value);

    public abstract Integer getSetting29();

    public abstract void setSetting30(Integer value);

    public abstract Integer getSetting31();

    public abstract void setSetting32(Integer value);

    public abstract Integer getSetting33();

    public abstract void setSetting34(Integer value);

    public abstract Integer getSetting35();

    public abstract void setSetting36(Integer value);

    public abstract Integer getSetting37();

    public abstract void setSetting38(Integer value);

    public abstract Integer getSetting39();

    public abstract void setSetting40(Integer value);

    public abstract Integer getSetting41();

    public abstract void setSetting42(Integer value);

    public abstract Integer getSetting43();

    public abstract void setSetting44(Integer value);

    public abstract Integer getSetting45();

    public abstract void setSetting46(Integer value);

    public abstract Integer getSetting47();

    public abstract void setSetting48(Integer value);

    public abstract SiteInfo getSetting49();

    public abstract void setSetting50(Integer value);

    public abstract Contact getSetting51();

    public abstract void setSetting52(Integer value);

    public abstract Boolean getSetting53();

    public abstract void setSetting54(Integer value);

    public abstract RampMode getSetting55();

    public abstract void setSetting56(Integer value);

    public abstract Integer getSetting57();

    public abstract void setSetting58(Integer value);

    public abstract Measurement getSetting59(int index);

    /**
     * TimedRequest.send calls this before activating its request ID.
     */
    public abstract void refresh();

    public abstract void setSetting61(ForceMode value);

    public abstract void setSetting62(OperatingMode value);

    public abstract void setSetting63(RampMode value);

    public abstract void setSetting64(TimeWindow value, int index);

    public abstract void setSetting65(Device.Disposable value);

    public abstract void setSetting66(SetpointSource value);

    public abstract void setSetting67(Measurement value);

    public abstract void setSetting68(Measurement value, int index);

    public abstract void setSetting69(SequencingMode value);

    public abstract void setSetting70(Contact value);

    public abstract void setSetting71(Contact value, int index);

    public abstract void setSetting72(SensorLocation value);

    public abstract void setSetting73(SiteInfo value);

    public abstract void setSetting74(Boolean value);

    public abstract void setSetting75(Float value);

    public abstract void setSetting76(Float value, int index);

    public abstract void setSetting77(Integer value, int index);

    /**
     * The only setter that returns a result. Subclasses decide what the boolean means.
     */
    public abstract boolean setSetting78(Device.Disposable value, int index);

    public abstract Integer getSetting79();

    public abstract void setSetting80(Integer value);

    public abstract TimeWindow getSetting81(int index);

    public abstract void setSetting82(TimeWindow value, int index);

    public abstract void setSetting83(Contact value);

    public abstract void setSetting84(Boolean value);

    public abstract void setSetting85(Float value);

    public abstract void setSetting86(Integer value, int index);

    public abstract Integer getSetting87();

    public abstract void setSetting88(Integer value);

    public abstract Integer getSetting89(int index);

    public abstract void setSetting90(Boolean value);

    public abstract void setSetting91(Float value);

    public abstract void setSetting92(Integer value, int index);

    public abstract Integer getSetting93();

    public abstract void setSetting94(Integer value);

    public abstract Float getSetting95();

    public abstract Integer getSetting96(int index);

    public abstract void setSetting97(Boolean value);

    public abstract void setSetting98(Integer value);

    public abstract void setSetting99(Integer value, int index);

    public abstract Integer getSetting100();

    public abstract void setSetting101(Integer value);

    public abstract BatchPushWriter getSetting102();

    public abstract Integer getSetting103(int index);

    public abstract void setSetting104(Boolean value);

    public abstract void setSetting105(Integer value);

    public abstract void setSetting106(Integer value, int index);

    public abstract Integer getSetting107();

    public abstract void setSetting108(Integer value);

    public abstract Float getSetting109();

    public abstract Integer getSetting110(int index);

    public abstract void setSetting111(Boolean value);

    public abstract void setSetting112(Integer value);

    public abstract void setSetting113(Integer value, int index);

    public abstract Integer getSetting114();

    public abstract void setSetting115(Integer value);

    public abstract Integer getSetting116();

    public abstract Integer getSetting117(int index);

    public abstract void setSetting118(Integer value);

    public abstract void setSetting119(Integer value, int index);

    public abstract Integer getSetting120();

    public abstract void setSetting121(Integer value);

    public abstract Integer getSetting122();

    public abstract Integer getSetting123(int index);

    public abstract void setSetting124(Integer value);

    public abstract void setSetting125(Integer value, int index);

    public abstract Integer getSetting126();

    public abstract void setSetting127(Integer value);

    public abstract Integer getSetting128();

    public abstract Integer getSetting129(int index);

    public abstract void setSetting130(Integer value);

    public abstract Integer getSetting131();

    public abstract void setSetting132(Integer value);

    public abstract Float getSetting133();

    public abstract Float getSetting134(int index);

    public abstract void setSetting135(Integer value);

    public abstract Integer getSetting136();

    public abstract void setSetting137(Integer value);

    public abstract Integer getSetting138();

    public abstract Integer getSetting139(int index);

    public abstract void setSetting140(Integer value);

    public abstract Integer getSetting141();

    public abstract void setSetting142(Integer value);

    public abstract Contact getSetting143(int index);

    public abstract Integer getSetting144();

    public abstract void setSetting145(Integer value);

    public abstract Integer getSetting146();

    public abstract void setSetting147(Integer value);

    public abstract TimeWindow getSetting148(int index);

    public abstract SetpointSource getSetting149();

    public abstract void setSetting150(Integer value);

    public abstract Integer getSetting151();

    public abstract Integer getSetting152();

    public abstract Object getSetting153(int index);

    public abstract void setSetting154(Integer value);

    public abstract Integer getSetting155();

    public abstract Integer getSetting156();

    public abstract void setSetting157(Integer value);

    public abstract Integer getSetting158();

    public abstract Integer getSetting159();

    public abstract void setSetting160(Integer value);

    public abstract Integer getSetting161();

    public abstract Integer getSetting162();

    public abstract void setSetting163(Integer value);

    public abstract Integer getSetting164();

    public abstract Integer getSetting165();

    public abstract void setSetting166(Integer value);

    public abstract Integer getSetting167();

    public abstract Integer getSetting168();

    public abstract void setSetting169(Integer value);

    public abstract Integer getSetting170();

    public abstract Integer getSetting171();

    public abstract void setSetting172(Integer value);

    public abstract Integer getSetting173();

    public abstract Integer getSetting174();

    public abstract void setSetting175(Integer value);

    public abstract Integer getSetting176();

    public abstract Integer getSetting177();

    public abstract void setSetting178(Integer value);

    public abstract Integer getSetting179();

    public abstract Integer getSetting180();

    public abstract void setSetting181(Integer value);

    public abstract Integer getSetting182();

    public abstract Integer getSetting183();

    public abstract void setSetting184(Integer value);

    public abstract Integer getSetting185();

    public abstract Integer getSetting186();

    public abstract void setSetting187(Integer value);

    public abstract Integer getSetting188();

    public abstract Integer getSetting189();

    public abstract void setSetting190(Integer value);

    public abstract Contact getSetting191();

}
